package de.ralbevia.connections.cat.client.shared.utils;

import de.ralbevia.base.gwt.logging.Logger;
import de.ralbevia.base.gwt.logging.LoggerFactory;

/**
 * Logs "method: message" lines of one class through the base logging. Trace goes to debug.
 */
public class ClientLog {

	private final Logger logger;

	public ClientLog(Class<?> clazz) {
		logger = LoggerFactory.getLogger(clazz);
	}

	public void trace(String method, String message) {
		debug(method, message);
	}

	public void debug(String method, String message) {
		if (logger.isDebugEnabled())
			logger.debug(method + ": " + message);
	}

	public void info(String method, String message) {
		if (logger.isInfoEnabled())
			logger.info(method + ": " + message);
	}

	public void error(String method, String message) {
		logger.error(method + ": " + message);
	}
}
