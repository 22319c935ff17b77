package de.ralbevia.base.gwt.logging;

/**
 * Logger implementation connecting to the log4javascript client API.
 * 
 */
public class Log4JavaScriptLogger implements Logger {
	
	/**
	 * Every call is passed straight to this bridge, so it must be non-null.
	 */
	private final Log4JavaScriptLoggerBridge loggerBridge;

	/**
	 * @param loggerBridge The log4javascript logger this implementation should
	 *            interact with.
	 */
	public Log4JavaScriptLogger(final Log4JavaScriptLoggerBridge loggerBridge) {
		this.loggerBridge = loggerBridge;
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#debug(java.lang.String)
	 */
	public final void debug(final String message) {
		loggerBridge.debug(message);
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#debug(java.lang.String, java.lang.Throwable)
	 */
	public final void debug(final String message, final Throwable e) {
		// The bridge only accepts strings, so the throwable is sent as its toString() text and its
		// stack trace is dropped. e must not be null here.
		loggerBridge.debug(message, e.toString());
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#error(java.lang.String)
	 */
	public final void error(final String message) {
		loggerBridge.error(message);
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#error(java.lang.String, java.lang.Throwable)
	 */
	public final void error(final String message, final Throwable e) {
		// Same conversion as debug: e must be non-null and only its toString() text reaches
		// log4javascript.
		loggerBridge.error(message, e.toString());
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#info(java.lang.String)
	 */
	public final void info(final String message) {
		loggerBridge.info(message);
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#info(java.lang.String, java.lang.Throwable)
	 */
	public final void info(final String message, final Throwable e) {
		loggerBridge.info(message, e.toString());
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#isDebugEnabled()
	 */
	public final boolean isDebugEnabled() {
		// Level checks are answered by the log4javascript logger itself, so they follow its
		// configured level rather than anything held in Java.
		return loggerBridge.isDebugEnabled();
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#isErrorEnabled()
	 */
	public final boolean isErrorEnabled() {
		return loggerBridge.isErrorEnabled();
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#isInfoEnabled()
	 */
	public final boolean isInfoEnabled() {
		return loggerBridge.isInfoEnabled();
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#isWarnEnabled()
	 */
	public final boolean isWarnEnabled() {
		return loggerBridge.isWarnEnabled();
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#warn(java.lang.String)
	 */
	public final void warn(final String message) {
		loggerBridge.warn(message);
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.base.gwt.logging.Logger#warn(java.lang.String, java.lang.Throwable)
	 */
	public final void warn(final String message, final Throwable e) {
		loggerBridge.warn(message, e.toString());
	}
}
