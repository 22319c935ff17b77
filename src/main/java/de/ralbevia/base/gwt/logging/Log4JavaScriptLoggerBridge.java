package de.ralbevia.base.gwt.logging;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Bridge to the client API of the log4javascript library.
 * 
 */
public class Log4JavaScriptLoggerBridge extends JavaScriptObject {
	/**
	 * GWT overlay types need this protected empty constructor. Instances come only from
	 * JavaScript, here log4javascript.getLogger.
	 */
	protected Log4JavaScriptLoggerBridge() {
	}

	/**
	 * Each method calls the method of the same name on the wrapped JavaScript logger. The
	 * two-argument forms pass the exception text as the second argument.
	 */
	public final native void debug(String message) /*-{
		this.debug(message);
	}-*/;

	public final native void debug(String message, String e) /*-{
		this.debug(message, e);
	}-*/;

	public final native void error(String message) /*-{
		this.error(message);
	}-*/;

	public final native void error(String message, String e) /*-{
		this.error(message, e);
	}-*/;

	public final native void info(String message) /*-{
		this.info(message);
	}-*/;

	public final native void info(String message, String e) /*-{
		this.info(message, e);
	}-*/;

	public final native boolean isDebugEnabled() /*-{
		return this.isDebugEnabled();
	}-*/;

	public final native boolean isErrorEnabled() /*-{
		return this.isErrorEnabled();
	}-*/;

	public final native boolean isInfoEnabled() /*-{
		return this.isInfoEnabled();
	}-*/;

	public final native boolean isWarnEnabled() /*-{
		return this.isWarnEnabled();
	}-*/;

	public final native void warn(String message) /*-{
		this.warn(message);
	}-*/;

	public final native void warn(String message, String e) /*-{
		this.warn(message, e);
	}-*/;

}
