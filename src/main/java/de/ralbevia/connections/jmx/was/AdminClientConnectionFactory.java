/*
 * Caches one connection and returns it for as long as each call passes the same instance, user,
 * password, host and port as the last call that built one. When any of these differ, the new
 * values are stored and a fresh AdminClientConnectionImpl replaces the cached one.
 */
package de.ralbevia.connections.jmx.was;

import de.ralbevia.connections.jmx.JmxConnection;
import de.ralbevia.connections.jmx.JmxConnectionFactory;
import de.ralbevia.connections.jmx.was.exceptions.AmbiguousConnectionException;

import javax.inject.Named;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Named
public class AdminClientConnectionFactory implements JmxConnectionFactory {

	private String instance;
	private String user;
	private String password;
	private String host;
	private int port;
	/**
	 * Stays null until some call differs from the unset fields (null strings, port 0), so a first
	 * call with all-null strings and port 0 returns null.
	 */
	private JmxConnection connection;
	private static final Log log = LogFactory
			.getLog(AdminClientConnectionFactory.class);

	public JmxConnection getInstance(final String instance, final String user,
			final String password, final String host, final int port)
			throws AmbiguousConnectionException {
		// Two nulls count as equal; otherwise equals compares the text, so separate String objects
		// with the same content still match.
		final boolean sameInstance = this.instance == instance
				|| (this.instance != null && this.instance.equals(instance));
		final boolean sameUser = this.user == user
				|| (this.user != null && this.user.equals(user));
		final boolean samePassword = this.password == password
				|| (this.password != null && this.password.equals(password));
		final boolean sameHost = this.host == host
				|| (this.host != null && this.host.equals(host));
		final boolean samePort = this.port == port;
		// Reuse the cached connection unless any connection parameter changed
		if (!sameInstance || !sameUser || !samePassword || !sameHost
				|| !samePort) {
			this.instance = instance;
			this.host = host;
			this.user = user;
			this.password = password;
			this.port = port;
			this.connection = new AdminClientConnectionImpl(instance, user,
					password, host, port);
			log.trace("New instance");
		}
		return this.connection;
	}
}
