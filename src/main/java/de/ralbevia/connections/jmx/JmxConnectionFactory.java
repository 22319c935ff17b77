/*
 * Creates a JmxConnection from instance name, credentials, host and port, or throws
 * AmbiguousConnectionException.
 */
package de.ralbevia.connections.jmx;

import de.ralbevia.connections.jmx.was.exceptions.AmbiguousConnectionException;

public interface JmxConnectionFactory {

	public JmxConnection getInstance(String instance, String user, String password,
			String host, int port)
					throws AmbiguousConnectionException;

}
