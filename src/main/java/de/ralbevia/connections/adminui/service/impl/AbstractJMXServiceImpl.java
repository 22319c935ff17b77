/*
 * Base class for services that reach the deployment manager over JMX. getConnection first runs
 * initRunAsUser, which loads the run-as credentials from system control values into the shared
 * user and pass fields. It then passes those credentials, the host from getServer and the port
 * from getSoapPort to the injected connection factory.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.CATLicenseKeyController;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.jmx.JmxConnection;
import de.ralbevia.connections.jmx.JmxConnectionFactory;
import de.ralbevia.connections.jmx.was.exceptions.AmbiguousConnectionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractJMXServiceImpl {

	private final Log log = LogFactory.getLog(getClass());

	@Autowired
	private JmxConnectionFactory jmxFactory;

	@Autowired
	private ApplicationModelService applicationModelService;

	/**
	 * These credentials persist between calls and start empty. They are only replaced when both
	 * stored values are non-empty, so a failed read keeps the last credentials that were loaded.
	 */
	private String user = "";
	private String pass = "";

	protected JmxConnection getConnection() throws AmbiguousConnectionException {
		JmxConnection connection = null;

		initRunAsUser();
		connection = jmxFactory.getInstance(null, user, pass, getServer(), getSoapPort());
		return connection;
	}

	public String getServer() {
		try {
			return applicationModelService.getSystemControlValue("dmgrUrl");
		} catch (Exception e) {
			log.error("Could not find DMGR url: " + e.getMessage(), e);
			// Any lookup error falls back to the local host instead of propagating.
			return "localhost";
		}
	}

	public int getSoapPort() {

		// The port stays 0 if the lookup or parsing throws, for example on a non-numeric value,
		// while an empty value stores and returns 8879.
		int port = 0;
		try {
			String sysValue = applicationModelService.getSystemControlValue("dmgrSoapPort");
			if (!sysValue.equals("")) {
				port = Integer.parseInt(sysValue);
			} else {
				// no port configured yet: store the default
				port = 8879;
				applicationModelService.setSystemControlKeyValue("dmgrSoapPort", String.valueOf(port));
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return port;

	}

	public void initRunAsUser() {
		String mBeanRunAsUser = "";
		String mBeanRunAsUserPass = "";
		try {
			mBeanRunAsUser = applicationModelService.getSystemControlValue("mBeanRunAsUser");
			mBeanRunAsUserPass = applicationModelService.getSystemControlValue("mBeanRunAsUserPass");
		} catch (Exception e) {
			log.error("Could not read the MBean RunAs user!", e);
			return;
		}
		try {
			if (!mBeanRunAsUser.isEmpty() && !mBeanRunAsUserPass.isEmpty()) {
				user = mBeanRunAsUser;
				// The stored password is kept encoded and is decoded before use, while the user
				// name is used as stored.
				pass = CATLicenseKeyController.Decoder.decodePassword(mBeanRunAsUserPass);
			} else {
				log.error("MBean user and/or password are empty!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
