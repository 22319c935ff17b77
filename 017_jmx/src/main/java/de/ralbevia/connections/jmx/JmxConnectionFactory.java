package de.ralbevia.connections.jmx;

import de.ralbevia.connections.jmx.was.exceptions.AmbiguousConnectionException;

public interface JmxConnectionFactory {

	/**
	 * Declared to throw AmbiguousConnectionException when more than one server instance matches.
	 */
	public JmxConnection getInstance(String host, String port, String username,
			String password, int timeout)
					throws AmbiguousConnectionException;

}
