/*
 * Manages system control values and external system connection settings in the cat persistence
 * unit, with every public method running in a transaction of the txManager transaction manager
 * declared on the class. Control values are read and written through ApplicationModelService, and
 * writes to reserved keys are refused. External system configurations are mapped between JPA
 * entities and transfer objects, with passwords encoded by PasswordCoder when written and decoded
 * when read. The remaining public methods forward directly to ApplicationModelService.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.openjpa.model.ExternalSystemConfiguration;
import de.ralbevia.connections.adminui.security.PasswordCoder;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.PermissionDeniedException;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.ExternalSystemConfigTO;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional(value = "txManager")
@Service("systemControlService")
@Scope("singleton")
public class SystemControlServiceImpl implements SystemControlService {

	@Autowired
	protected ApplicationModelService appModelService;
	@PersistenceContext(unitName = "cat")
	protected EntityManager em;

	protected Log log = LogFactory.getLog(this.getClass());

	public String getSystemControlValue(String key) {
		return appModelService.getSystemControlValue(key);
	}

	public void setSystemControlValue(String key, String value) throws PermissionDeniedException {
		// A key found in any of the five reserved key collections is refused with
		// PermissionDeniedException; any other key is written.
		if (SYSTEM_CONTROL_KEYS.contains(key) || SYSTEM_INFO_KEYS.contains(key) || SYSTEM_INFO_CONTEXT_ROOTS.contains(key) ||
				SYSTEM_INFO_KEY_CONNECTIONS_MODULES.contains(key) || SYSTEM_INFO_CONTENTDIR.contains(key)) {
			throw new PermissionDeniedException(key);
		} else {
			appModelService.setSystemControlKeyValue(key, value);
		}
	}

	/**
	 * Returns an empty list when no rows exist but null when the query or the mapping of any row
	 * fails, since the whole loop sits inside the catch.
	 */
	public List<ExternalSystemConfigTO> getExternalSystemConfigurations() {
		log.trace("entering");
		String sqlString = "SELECT s FROM ExternalSystemConfiguration s";
		try {
			List<ExternalSystemConfiguration> result = em.createQuery(sqlString).getResultList();
			if (result == null) {
				throw new Exception("Returned null.");
			}
			List<ExternalSystemConfigTO> ret = new ArrayList<ExternalSystemConfigTO>();
			for (ExternalSystemConfiguration e : result) {
				ExternalSystemConfigTO r = parseExternalSystemConfig(e);
				ret.add(r);
			}
			return ret;
		} catch (Exception e) {
			log.error("JPQL query failed: " + sqlString, e);
			return null;
		}
	}

	/**
	 * The numeric id becomes the string uid, and the stored password is decoded with the
	 * "externalCommandPassword" argument, the same one used to encode it on write, so the transfer
	 * object carries the decoded value.
	 */
	private static ExternalSystemConfigTO parseExternalSystemConfig(ExternalSystemConfiguration e) throws Exception {
		ExternalSystemConfigTO r = new ExternalSystemConfigTO();
		r.setUid(e.getId() + "");
		r.setContextRoot(e.getContextRoot());
		r.setDescription(e.getDescription());
		r.setName(e.getName());
		r.setServerName(e.getServerName());
		r.setUserName(e.getUserName());
		String password = e.getUserPassword();
		password = PasswordCoder.decode(password, "externalCommandPassword");
		r.setPassword(password);
		return r;
	}

	/**
	 * assertValid runs first; after that, context root, server name, user name and password must
	 * be non-null, while name and description may be null. The entity is built fresh from the
	 * transfer object each time.
	 */
	public void setExternalSystemConfiguration(ExternalSystemConfigTO configuration, boolean update) throws Exception {
		log.trace("entering(" + configuration + ", update?" + update + ")");
		configuration.assertValid();
		ExternalSystemConfiguration config = new ExternalSystemConfiguration();
		// The id is set only for an update with a uid, and the uid must parse as a short (-32768
		// to 32767) or Short.parseShort throws NumberFormatException.
		if (update && configuration.getUid() != null)
			config.setId(Short.parseShort(configuration.getUid()));
		String contextRoot = configuration.getContextRoot();
		if (contextRoot == null)
			throw new Exception("Context root is null.");
		config.setContextRoot(contextRoot);
		config.setDescription(configuration.getDescription());
		config.setName(configuration.getName());
		String servername = configuration.getServerName();
		if (servername == null)
			throw new Exception("Server name is null.");
		config.setServerName(servername);
		String username = configuration.getUserName();
		if (username == null)
			throw new Exception("Username is null.");
		config.setUserName(username);
		String password = configuration.getPassword();
		if (password == null)
			throw new Exception("Password is null");
		password = PasswordCoder.encode(password, "externalCommandPassword");
		config.setUserPassword(password);
		try {
			// update chooses merge, otherwise persist; any persistence failure is logged and
			// rethrown as InvalidObjectException naming the configuration.
			if (update) {
				em.merge(config);
			} else {
				em.persist(config);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new InvalidObjectException("Could not write configuration '" + configuration + "' to database.");
		}
		log.trace("leaving");
	}

	public ExternalSystemConfigTO getExternalSystemConfiguration(int configId) throws Exception {
		log.trace("entering(" + configId + ")");
		// Under JPA, getSingleResult throws when no row matches or when several do, instead of
		// returning null.
		ExternalSystemConfiguration config = (ExternalSystemConfiguration) em.createQuery("SELECT s FROM ExternalSystemConfiguration s WHERE s.id=" + configId).getSingleResult();
		if (config == null)
			throw new Exception("Could not find an element for '" + configId + "'.");
		return parseExternalSystemConfig(config);
	}

	public String[] getRestRunAsCredentialsFromDB() throws Exception {
		return this.appModelService.getRestRunAsCredentialsFromDB();
	}

	public String getUrlBase() throws Exception {
		return this.appModelService.getUrlBase();
	}

	public String getHomeblogHandle() throws Exception {
		return this.appModelService.getHomeblogHandle();
	}

	public CloudInstanceTO getCloudInstance(String instanceName) throws Exception {
		return this.appModelService.getCloudInstance(instanceName);
	}

	public String getSslProtocol(String defaultProtocol) {
		return this.appModelService.getSslProtocol(defaultProtocol);
	}
}
