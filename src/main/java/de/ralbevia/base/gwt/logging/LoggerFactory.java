package de.ralbevia.base.gwt.logging;

/**
 * Factory for obtaining {@link Logger} instances.
 * 
 */
public class LoggerFactory {
	/**
	 * Allow or disallow the usage of the log4javascript logging library.
	 */
	private static boolean log4JavaScript = false;

	static {
		// Runs once, when the class is loaded, so the configuration is read and pushed to the
		// window before any logger is created.
		initLog4JavaScript();
	}

	public static Logger getLogger(String name) {
		Logger logger = null;
		// The native lookup returns undefined, seen as null in Java, when log4javascript or its
		// getLogger is not on the page; the default logger is used then.
		Log4JavaScriptLoggerBridge bridge = log4JavaScript ? getLog4JavaScriptLoggerBridge(name) : null;
		if (bridge != null) {
			logger = new Log4JavaScriptLogger(bridge);
		} else {
			logger = new DefaultLogger();
		}
		return logger;
	}

	public static Logger getLogger(Class<? extends Object> clazz) {
		// The fully qualified class name becomes the logger name.
		return getLogger(clazz.getName());
	}

	/**
	 * Initialize access to the log4JavaScriptConfig dictionary. <br />
	 * This method transfers all properies to the JavaScript backend library
	 * log4javascript. <br />
	 */
	private static void initLog4JavaScript() {
		Log4JavaScriptConfigurationProvider log4JavaScriptConfigurationProvider = Log4JavaScriptConfigurationProvider
				.getInstances();
		if (log4JavaScriptConfigurationProvider != null) {
			for (String property : log4JavaScriptConfigurationProvider.propertyKeys()) {
				setLog4JavaScriptProperty(property, log4JavaScriptConfigurationProvider.getProperty(property));
			}
			// Set whenever the dictionary exists, even if it holds no keys.
			log4JavaScript = true;
		}
	}

	/**
	 * Creates window.log4JavaScriptProperties on the first call. A repeated key overwrites the
	 * earlier value.
	 */
	private static native void setLog4JavaScriptProperty(String key, String value)/*-{
		$wnd.log4JavaScriptProperties = $wnd.log4JavaScriptProperties || {};
		$wnd.log4JavaScriptProperties[key] = value;
	}-*/;

	private static native Log4JavaScriptLoggerBridge getLog4JavaScriptLoggerBridge(String name) /*-{
		if ($wnd.log4javascript && $wnd.log4javascript.getLogger) {
			return $wnd.log4javascript.getLogger(name);
		}
	}-*/;
	
	/**
	 * Default logger used when log4javascript is not configured; it discards
	 * all messages.
	 */
	public static class DefaultLogger implements Logger {

		public void debug(String message) {

		}

		public void debug(String message, Throwable e) {

		}

		public void error(String message) {

		}

		public void error(String message, Throwable e) {

		}

		public void info(String message) {

		}

		public void info(String message, Throwable e) {

		}

		public boolean isDebugEnabled() {
			return false;
		}

		public boolean isErrorEnabled() {
			return false;
		}

		public boolean isInfoEnabled() {
			return false;
		}

		public boolean isWarnEnabled() {
			return false;
		}

		public void warn(String message) {

		}

		public void warn(String message, Throwable e) {

		}

	}
}
