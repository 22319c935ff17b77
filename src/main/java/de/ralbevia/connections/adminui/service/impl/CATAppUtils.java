package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.DataSourceAccessException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CATAppUtils {
	private Log log = LogFactory.getLog(getClass());

	private ApplicationModelService appModelService;

	public CATAppUtils() {
	}

	/**
	 * Gets a datasource connection for the database
	 * 
	 * @return Connection
	 * @throws MalformedURLException
	 */
	public Connection getJDBCConnection() throws NamingException, SQLException,
			MalformedURLException, DataSourceAccessException {

		// getBootstrapPort may already have replaced an invalid stored port with the default from
		// portdef.props before the first lookup.
		String dmgrURL = getDmgrURL();
		String bootstrapPort = getBootstrapPort();
		String dsName = getDSName();

		DataSource dataSource = null;
		try {
			dataSource = getDataSource("iiop://" + dmgrURL + ":"
					+ bootstrapPort, dsName);
		} catch (Exception e) {
			log.trace("Couldn't create connection with old SystemControl.");
			try {
				// The fallback values overwrite the variables, so the log line and the write-back
				// below report the address that actually worked.
				dmgrURL = "localhost";
				bootstrapPort = "9809";
				dataSource = getDataSource("iiop://" + dmgrURL + ":"
						+ bootstrapPort, dsName);
			} catch (Exception e2) {
				log.trace("Couldn't create default datasource.");
				throw new DataSourceAccessException("",
						"Could not create Datasource from new or old SystemControl table, or from default values.");
			}
		}

		log.trace("Created connection with dmgrUrl: " + dmgrURL
				+ ", bootstrap Port: " + bootstrapPort + ", dsName: " + dsName);
		if (dataSource != null) {
			// The values are written back before the access test, so the stored host and port
			// change even when the test then fails.
			updateConnectionProperties(dmgrURL, bootstrapPort);
			Connection conn = dataSource.getConnection();
			try {
				appModelService.testOpenJPAAccess();
				return conn;
			} catch (Exception e) {
				// The connection is closed before the error is raised, so a failed test leaves no
				// open connection behind.
				conn.close();
				throw new DataSourceAccessException("", e.getMessage());
			}
		}

		// Reached only when the lookup returned null instead of throwing.
		return null;
	}

	private void updateConnectionProperties(String dmgrURL, String bootstrapPort) {
		log.trace("entering");
		String dmgrUrlOld = appModelService.getSystemControlValue("dmgrUrl");
		String bootstrapOld = appModelService
				.getSystemControlValue("dmgrBootstrapPort");

		// Only values that differ from the stored ones are written.
		if (!dmgrURL.equals(dmgrUrlOld)) {
			log.trace("Update dmgrURL");
			appModelService.setSystemControlKeyValue("dmgrUrl", dmgrURL);
		}

		if (!bootstrapPort.equals(bootstrapOld)) {
			log.trace("Update bootstrap port");
			appModelService.setSystemControlKeyValue("dmgrBootstrapPort",
					bootstrapPort);
		}

		log.trace("leaving");

	}

	/**
	 * Method that creates a DataSource
	 * 
	 * @return DataSource
	 * @throws NamingException
	 */
	private DataSource getDataSource(String providerURL, String jndiName)
			throws NamingException {
		InitialContext ctx = getInitialContext(providerURL);
		try {
			return (DataSource) ctx.lookup(jndiName);
		} finally {
			// The naming context is closed after the lookup, whether the lookup succeeded or
			// threw.
			ctx.close();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private InitialContext getInitialContext(String providerURL)
			throws NamingException {
		Hashtable props = new Hashtable(20);
		// Only the initial context factory and the provider URL are set on the naming environment.
		props.put("java.naming.factory.initial",
				"com.ibm.websphere.naming.WsnInitialContextFactory");
		props.put("java.naming.provider.url", providerURL);
		return new InitialContext(props);
	}

	/**
	 * @return String
	 */
	private String getBootstrapPort() throws DataSourceAccessException {
		int port = 0;
		String bootstrapPort = appModelService
				.getSystemControlValue("dmgrBootstrapPort");

		// A stored port that is not a number or lies outside 0–65535 gives -1; "70000" and "abc"
		// both switch to the BOOTSTRAP_ADDRESS entry below.
		port = getValidPort(bootstrapPort);

		// if that is not the right port, we use the default port
		if (port < 0) {
			port = getPort("BOOTSTRAP_ADDRESS");
		}

		bootstrapPort = String.valueOf(port);
		return bootstrapPort;
	}

	/**
	 * @return String
	 */
	private String getDmgrURL() {
		String dmgrURL = appModelService.getSystemControlValue("dmgrUrl");

		// no dmgr url ? defult value will be localhost
		if (dmgrURL.equals("")) {
			dmgrURL = "localhost";
		}

		return dmgrURL;
	}

	private String getDSName() {
		return "jdbc/cat";
	}

	/**
	 * Checks if the given string is a valid port number.
	 * 
	 * @param bootstrap
	 *            The string that should be interpreted as port number.
	 * @return If valid, the port number as integer, else -1.
	 */
	private int getValidPort(String bootstrap) {
		try {
			int port = Integer.parseInt(bootstrap);
			if (port >= 0 && port <= 65535) {
				return port;
			} else {
				// not too big or small.
				return -1;
			}
		} catch (NumberFormatException e) {
			// not a valid number.
			return -1;
		}
	}

	/**
	 * Returns a default port from the portdef.props file
	 * 
	 * @param port
	 * @return int
	 */
	private int getPort(String port) {

		int resPort = 0;
		Properties PortDef = new Properties();
		try {

			// portdef.props is read from the classpath through the class loader of
			// AdminServiceImpl.
			try (InputStream in = AdminServiceImpl.class.getClassLoader()
					.getResourceAsStream("portdef.props")) {
				PortDef.load(in);
			}
			String portString = PortDef.getProperty(port);
			resPort = Integer.parseInt(portString);

		} catch (IOException e1) {
			// On an IOException the stack trace is printed and 0 is returned as the port.
			e1.printStackTrace();
		}

		return resPort;
	}

	public void setAppModelService(ApplicationModelService appModelService) {
		this.appModelService = appModelService;
	}

}
