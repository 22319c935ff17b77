package de.ralbevia.connections.adminui.shared.command;

import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;

/**
 * Error contract for deletion results: an empty string means success, and any text describes a
 * failure.
 */
public interface IDeleteCommandReturnValue extends JSONCommandReturnValue
{
    /**
     * Delivers a error message in case of a deletion failue.
     * @return descriptive error message, or empty string if no error occured
     */
    public abstract String getErrorMessage();

    /**
     * Sets the error message.
     * @param errorMessage error message, or empty string
     */
    public abstract void setErrorMessage(final String errorMessage);

}
