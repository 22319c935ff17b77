/*
 * Handles license-key administration commands from the admin UI, choosing a branch from the
 * command's action string. One branch reads the current license information and adds the stored
 * warning settings and an external user count. Another branch stores and activates a new license
 * key. Every other action stores one of three warning settings and writes an audit entry. Results
 * and errors go back only through the returned value object, and most exceptions become a message
 * or a log entry rather than being rethrown.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.CATLicenseKeyController;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.shared.command.preferences.ValidateLicenseKeyCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.ValidateLicenseKeyCommandReturnValue;
import de.ralbevia.connections.adminui.utils.ReadManifest;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each lookup; no per-call state is kept in
 * fields.
 */
@Scope(value = "prototype")
@Service
public class ValidateLicenseKeyCommandImpl implements Procedure<ValidateLicenseKeyCommand, ValidateLicenseKeyCommandReturnValue> {
	
	@Autowired
	private ApplicationModelService applicationModelService;
	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	@Autowired
	private ProfilesModelService profilesModelService;
	
	private final Log log = LogFactory.getLog(getClass());
	
	@Override
    public ValidateLicenseKeyCommandReturnValue execute(final ValidateLicenseKeyCommand command) throws SharedException {
		ValidateLicenseKeyCommandReturnValue result = new ValidateLicenseKeyCommandReturnValue();
		// Any action other than getInfo and saveKey is treated as a warning setting, with the
		// command's key field carrying the warning value.
		if (command.getAction().equals("getInfo")) {
			getInfo(result);
		} else if (command.getAction().equals("saveKey")) {
			setLicenseKey(command, result);
		} else {
			setLicenseKeyWarning(command.getAction(), command.getKey(), command, result);
		}
		return result;
	}
	
	private void setLicenseKeyWarning(String action, String value, ValidateLicenseKeyCommand command, ValidateLicenseKeyCommandReturnValue result) {
		log.trace("enter(" + action + ")");
		try {
			// Each warning action maps to its own system control key, and these key names must
			// match the ones getInfo reads back.
			if ("license_warning".equals(action)) {
				applicationModelService.setSystemControlKeyValue("sysdataEndWarning", value);
			} else if ("swm_warning".equals(action)) {
				applicationModelService.setSystemControlKeyValue("sysdataSWMWarning", value);
			} else if ("user_warning".equals(action)) {
				applicationModelService.setSystemControlKeyValue("sysdataUSerWarning", value);
			} else {
				log.error("Unknown command: " + action);
				// An unknown action returns before the audit entry is written, leaving the result
				// message unset.
				return;
			}
			// The audit entry is written only after the value has been stored without an
			// exception.
			applicationLoggingService.logChanges(
					command.getLogDescription(), 
					command.getLogUser(), 
					new Date(), 
					command.getLogComment(), 
					"Changed " + action + " to " + value);
			
		} catch (Exception e) {
			log.error("Could not set license key warning " + action, e);
			result.setMessage("Error while saving the license key warning "+action+": " + e.getMessage());
		}
		log.trace("leaving");
	}

	private void setLicenseKey(final ValidateLicenseKeyCommand command, ValidateLicenseKeyCommandReturnValue result) {
		log.trace("enter()");
		String validationMessage = "";
		try {
			// A null or empty key is rejected before anything is stored.
			if (command.getKey() == null || command.getKey().isEmpty()) {
				result.setMessage("This is an empty license key. Please enter a valid license key.");
				return;
			} else {
				// The key is persisted first, then the controller is initialized with it, the
				// current user count and the release date; any exception message becomes the
				// result message.
				applicationModelService.setSystemControlKeyValue("sysdata", command.getKey());
				CATLicenseKeyController.init(command.getKey(), applicationModelService.getLCUserCount(), ReadManifest.releaseDate());
				validationMessage = CATLicenseKeyController.getDemoKeyMessage();
				result.setMessage(validationMessage);
			}
		} catch (Exception e) {
			result.setMessage(e.getMessage());
		}
		log.trace("Leaving ");
	}

	private void getInfo(ValidateLicenseKeyCommandReturnValue result) {
		// The controller's map is the base, and the warning settings are added under the same
		// action names the UI sends back when saving them.
		HashMap<String,String> info = CATLicenseKeyController.getLicenseKeyInformation();
		
		try {
			info.put("license_warning", applicationModelService.getSystemControlValue("sysdataEndWarning"));
			info.put("swm_warning", applicationModelService.getSystemControlValue("sysdataSWMWarning"));
			info.put("user_warning", applicationModelService.getSystemControlValue("sysdataUSerWarning"));
			int activeInternalUsers  = profilesModelService.getPeopleDBUserCount(false);
			int activeAllUsers = profilesModelService.getPeopleDBUserCount(true);
			// The count with false is subtracted from the count with true, e.g. 120 and 100 give
			// "20".
			info.put("numberActiveExternalUseres", (activeAllUsers - activeInternalUsers)+"");
		} catch (Exception e) {
			// On failure, the entries added so far stay in the map, and the map is still returned.
			log.error("Retrieve license key warning settings", e);
		}
		
		result.setInfo(info);
	}
}
