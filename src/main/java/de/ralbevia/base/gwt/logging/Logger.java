/*
 * Declares level checks and message logging, optionally with a throwable; LoggerFactory returns a
 * log4javascript-backed implementation or a DefaultLogger that discards everything.
 */
package de.ralbevia.base.gwt.logging;

/**
 * Basic log interface
 * 
 */
public interface Logger {

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	boolean isErrorEnabled();

	void debug(String message);

	void info(String message);

	void warn(String message);

	void error(String message);

	/**
	 * Log4JavaScriptLogger passes e.toString() to log4javascript, so a null throwable throws
	 * NullPointerException there.
	 */
	void debug(String message, Throwable e);

	void info(String message, Throwable e);

	void warn(String message, Throwable e);

	void error(String message, Throwable e);

}
