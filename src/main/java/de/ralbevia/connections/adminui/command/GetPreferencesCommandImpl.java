/*
 * Reads and writes admin UI preferences that are stored as system-control key/value pairs. execute
 * picks a path from the command's mode: "edit" saves changed preferences, two named modes load or
 * save the form-based authentication settings, and any other mode loads all preferences. A static
 * table translates UI control keys into stored keys; it is filled once and shared by every
 * instance. Passwords are not returned in clear text on these paths: they are masked or reduced to
 * a set/not-set flag, and a masked value sent back is ignored on save.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.connections.adminui.CATLicenseKeyController;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.utils.VMMClient;
import de.ralbevia.connections.adminui.shared.command.preferences.GetPreferencesCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.GetPreferencesCommandReturnValue;
import de.ralbevia.connections.adminui.utils.impersonation.AbstractImpersonationHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GetPreferencesCommandImpl implements
		Procedure<GetPreferencesCommand, GetPreferencesCommandReturnValue> {

	@Autowired
    private ApplicationModelService appModelService; 
    
    @Autowired
    private ApplicationLoggingService appLogService;

    @Autowired
    @Qualifier("restServiceFactory")
    private RestServiceFactory rsf;

	private Log log = LogFactory.getLog(this.getClass());

	// Map that stores correspondence between stored preferences and control
	// keys
	private static final HashMap<String, String> keyMap = new HashMap<String, String>();

	@Override
	public GetPreferencesCommandReturnValue execute(
			GetPreferencesCommand command) {
		GetPreferencesCommandReturnValue result = new GetPreferencesCommandReturnValue();
		try {
			initializeKeyMap();
			// The command's mode is dereferenced here, so a null mode throws at this point and is
			// reported through the message.
			if (command.getMode().equals("edit")) {
				editPreferences(command, result);
			} else if ("loadFormbasedAuthentication".equals(command.getMode())) {
				loadAuthenticationSettings(result);
			} else if ("saveFormbasedAuthentication".equals(command.getMode())) {
				saveAuthenticationSettings(command, result);
			} else {
				loadPreferences(result);
			}
		} catch (Exception e) {
			result.setMessage(e.getMessage());
			log.error(e.getMessage(), e);
		}
		return result;
	}
	
	private void saveAuthenticationSettings(GetPreferencesCommand command,
			GetPreferencesCommandReturnValue result) {
		log.trace("entering(" + command.getValuesMap().keySet() + ")");
		List<String> props = getFormbasedAuthProperties();
		// The auth type is saved along with the three properties.
		props.add("formbasedAuthType");
		for (String prop : props) {
			String propValue = command.getValuesMap().get(prop);
			// "*********" is what loadAuthenticationSettings sends out for a stored password, so
			// receiving it back means the password was not changed and the stored one stays.
			if ("formbasedAuthPassword".equals(prop) && propValue != null
					&& propValue.contains("*********"))
				continue;
			appModelService.setSystemControlKeyValue(prop, propValue);
		}
		appLogService.logChanges(command.getGetApplicationLogDescription(),
				command.getGetApplicationLogUser(), new Date(),
				command.getGetApplicationLogComment(),
				"Saved formbased authentication properties "
						+ command.getValuesMap().keySet());
		log.trace("leaving");

	}

	/**
	 * Builds a new mutable list on each call, which lets saveAuthenticationSettings append the
	 * type key without affecting later loads.
	 */
	private static List<String> getFormbasedAuthProperties() {
		List<String> properties = new ArrayList<String>();
		properties.add("formbasedAuthUrl");
		properties.add("formbasedAuthPassword");
		properties.add("formbasedAuthUsername");
		return properties;
	}

	private void loadAuthenticationSettings(
			GetPreferencesCommandReturnValue result) {
		log.trace("entering");
		String trype = appModelService.getSystemControlValue("formbasedAuthType");

		// Any stored type other than the individual one, including a missing value, is reported as
		// the standard type.
		if (!"formbasedAuthTypeIndividual".equals(trype))
			trype = "formbasedAuthTypeStandard";

		HashMap<String, String> values = new HashMap<String, String>();
		result.setValues(values);
		values.put("formbasedAuthType", trype);

		List<String> properties = getFormbasedAuthProperties();
		for (String prop : properties) {
			values.put(prop,
					appModelService.getSystemControlValue(prop));
		}
		String authPass = values.get("formbasedAuthPassword");
		// Only a non-empty stored password is masked; an empty or missing one is passed through
		// unchanged.
		if (authPass != null && !authPass.isEmpty())
			values.put("formbasedAuthPassword", "*********");
		log.trace("leaving " + result.getValues().keySet());
	}

	/**
	 * Synchronized and guarded by isEmpty so concurrent first calls fill the shared static map
	 * only once.
	 */
	private static synchronized void initializeKeyMap() {
		if (keyMap.isEmpty()) {
			keyMap.put("restRunasUser", "restRunAsUser");
			keyMap.put("restRunasUserPass", "restRunAsUserPass");
			keyMap.put("restAuthenticationType", "restAuthenticationType");
			keyMap.put("restTimeout", "rest_timeout_seconds");
			keyMap.put("restSslProtocol", "restSslProtocol");

			keyMap.put("mbeanUser", "mBeanRunAsUser");
			keyMap.put("mbeanUserPass", "mBeanRunAsUserPass");

			keyMap.put("mailserver", "mailServer");
			keyMap.put("mailrequiresauthentication", "authReq");
			keyMap.put("mailUser", "mailUser");
			keyMap.put("mailUserPass", "mailUserPass");
			keyMap.put("sendermailaddress", "senderEmail");
			keyMap.put("catMAilAddress", "catSupportEmail");
			keyMap.put("dmgrSoapPort", "dmgrSoapPort");
			keyMap.put("catFileDirectory", "contentTransferDirectory");
			keyMap.put("dmgrBootstrapPort", "dmgrBootstrapPort");
			keyMap.put("dmgrUrl", "dmgrUrl");
			keyMap.put("writeDb", "allowWriteDB");
			keyMap.put("restHostname", "restHostnameAndProtocol");

			keyMap.put("ldapMail", "ldapEmail");
			keyMap.put("ldapLoginId", "ldapLoginId");
			keyMap.put("ldapUid", "LdapUid");

			keyMap.put("cat_title", "cat_title");

			keyMap.put("originallyPostedByInactive",
					"originallyPostedByInactive");
		}
	}

	/**
	 * Reads every mapped key from storage into the result under its UI name, then removes the
	 * three passwords again so only whether each is non-empty is reported.
	 */
	private void loadPreferences(GetPreferencesCommandReturnValue result)
			throws Exception {
		// get values from db
		for (String key : keyMap.keySet())
			result.getValues().put(key,
					appModelService.getSystemControlValue(keyMap.get(key)));

		// Remove passwords from context, notify if they are set
		String mBeanPass = result.getValues().remove("mbeanUserPass");
		result.setMbeanUserPasswordSet(mBeanPass != null && !mBeanPass.isEmpty());

		String restUserPass = result.getValues().remove("restRunasUserPass");
		result.setRestUserPasswordSet(restUserPass != null
				&& !restUserPass.isEmpty());

		String mailUserPass = result.getValues().remove("mailUserPass");
		result.setMailUserPasswordSet(mailUserPass != null
				&& !mailUserPass.isEmpty());

	}

	/**
	 * Saves each non-empty value from the command; null or empty values are skipped, so a setting
	 * cannot be cleared through this path. Several keys also update static runtime state at once.
	 * Keys handled before an exception stay stored, and success is set only after the whole loop.
	 */
	private void editPreferences(GetPreferencesCommand command,
			GetPreferencesCommandReturnValue result) throws Exception {
		String value;
		for (String key : command.getValuesMap().keySet()) {
			value = command.getValuesMap().get(key);
			if (value == null || value.isEmpty())
				continue;

			if ("mbeanUser".equals(key)
					|| "mbeanUserPass".equals(key)) {
				// Changing the MBean user or password raises the VMMClient.USERNAME_HAS_CHANGED
				// flag.
				VMMClient.USERNAME_HAS_CHANGED = true;
			}
			// handle password keys with encode
			if ("mbeanUserPass".equals(key)
					|| "mailUserPass".equals(key)
					|| "restRunasUserPass".equals(key)) {
				// A masked value means the password field was left untouched, so the stored
				// password is kept; a new password is encoded before storage.
				if (value.contains("*********")) 
					continue;
				value = CATLicenseKeyController.Encoder.encodePassword(value);
			}
			if ("restAuthenticationType".equals(key)) {
				boolean formbased = Boolean.parseBoolean(value);
				rsf.setUseFormBased(formbased);
				// The UI sends boolean text: "true" in any case stores "form" and switches the
				// REST factory to form-based use, anything else stores "basic".
				value = formbased ? "form" : "basic";
			}
			if ("originallyPostedByInactive".equals(key)) {
				AbstractImpersonationHelper.USE_ORIGINALLY_POSTED_BY = Boolean.parseBoolean(value);
			}
			if ("writeDb".equals(key)) {
				SystemInfo.setWriteToDatabase(Boolean.parseBoolean(value));
			}
			if ("catFileDirectory".equals(key)) {
				SystemInfo.setCatDirectory(value);
			}

			// LDAP server keys also need to be mapped to TDI mapping
			String systemControlKey = keyMap.get(key);
			// When the stored key appears in SYSTEM_CONTROL_KEY_LDAP, its index chooses which TDI
			// mapping entry receives the value.
			int ldapIndex = SystemControlService.SYSTEM_CONTROL_KEY_LDAP
					.indexOf(systemControlKey);
			if (ldapIndex > -1) {
				SystemInfo.setLdapTdiMapping(ldapIndex, value);
				VMMClient.USERNAME_HAS_CHANGED = true;
			}

			// Store in database
			appModelService.setSystemControlKeyValue(systemControlKey, value);

			// Update RestService Protocol
			if ("restSslProtocol".equals(key))
				RestService.setSslProtocol(value);
		}
		// The log entry uses the date and info supplied by the command, whereas the form-based
		// auth save stamps the current time.
		result.setSuccess(true);
		// Write changes in application log
		appLogService.logChanges(
				command.getGetApplicationLogDescription(),
				command.getGetApplicationLogUser(),
				command.getGetApplicationLogDate(),
				command.getGetApplicationLogComment(),
				command.getGetApplicationLogInfo());
	}
}
