package com.ibm.openactivities.exception;

/**
 * Checked exception whose constructors only forward a message, a cause or both to Exception. No
 * serialVersionUID is declared, so one is computed from the class shape at runtime.
 */
public class OpenActivitiesException extends Exception {
    /**
     *<p>
     * Creates a new instance of <code>OpenActivitiesException</code> without
     * detail message.
     *</p>
     */
    public OpenActivitiesException()
    {
        super();
    }

    /**
     *<p>
     * Constructs an instance of <code>OpenActivitiesException</code> with the
     * specified detail message.
     *</p>
     * @param msg
     *          exception message
     * @param e cause
     */
    public OpenActivitiesException(String msg,Throwable e) {
        super(msg,e);
    }

    /**
     *<p>
     * Constructs an instance of <code>OpenActivitiesException</code> with the
     * specified detail message.
     *</p>
     * @param msg
     *          exception message
     */
    public OpenActivitiesException(String msg) {
        super(msg);
    }

    /**
     *<p>
     * Constructs an instance of <code>OpenActivitiesException</code> with the
     * specified cause.
     *</p>
     * @param e
     *          cause exception
     */
    public OpenActivitiesException(Throwable e) {
        super(e);
    }

}
