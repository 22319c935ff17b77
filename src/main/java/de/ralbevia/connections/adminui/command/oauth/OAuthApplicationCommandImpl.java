/*
 * Lists, adds, edits or deletes registered OAuth applications through the registration MBean
 * service, selected by the command's mode. execute stores the command in a field before
 * dispatching, because the add, edit and delete helpers read the change-log description, user,
 * comment and info from it, so they work only after execute has set it. Each successful change is
 * recorded through the application logging service. Exceptions are not rethrown: each helper
 * catches its own, the dispatcher catches the rest, and both turn them into an error message on
 * the returned value.
 */
package de.ralbevia.connections.adminui.command.oauth;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.oauth.OAuthApplicationRegistrationMBeanService;
import de.ralbevia.connections.adminui.shared.command.oauth.OAuthApplicationCommand;
import de.ralbevia.connections.adminui.shared.command.oauth.OAuthApplicationCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class OAuthApplicationCommandImpl implements Procedure<OAuthApplicationCommand, OAuthApplicationCommandReturnValue> {

	private static final Log log = LogFactory.getLog(OAuthApplicationCommandImpl.class);

	@Autowired
	private OAuthApplicationRegistrationMBeanService oauthApplicationRegistrationMBeanService;
	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	/**
	 * Set at the start of each execute call and read by the add, edit and delete helpers for their
	 * change-log fields.
	 */
	private OAuthApplicationCommand command;

	@Override
	public OAuthApplicationCommandReturnValue execute(OAuthApplicationCommand command) throws SharedException {
		log.trace("entering");
		OAuthApplicationCommandReturnValue ret = new OAuthApplicationCommandReturnValue();

		this.command = command;
		try {
			switch(command.getMode()) {
			case OAuthApplicationCommand.MODE_SUBMIT_FILTERFIELDS: submitFilterFields(ret); break;
			case OAuthApplicationCommand.MODE_ADD_APPLICATION: addApplication(command.getApplication(), ret); break;
			case OAuthApplicationCommand.MODE_EDIT_APPLICATION: editApplication(command.getApplication(), ret); break;
			case OAuthApplicationCommand.MODE_DELETE_APPLICATION:
				// Each application is deleted with its own fresh return value, so one failed
				// deletion does not stop the remaining ones.
				for(OAuthTO app : command.getApplications()) {
					OAuthApplicationCommandReturnValue ret1 = new OAuthApplicationCommandReturnValue();
					deleteApplication(app.getClient_id(), ret1);
					// Only non-empty errors are appended, each after a "<br>"; failed deletions of
					// ids a and b add "<br>Could not delete application a..." and then "<br>Could
					// not delete application b..." to whatever ret already held.
					if(!ret1.getErrorMessage().isEmpty()) {
						ret.setErrorMessage(ret.getErrorMessage() + "<br>" + ret1.getErrorMessage());
					}
				}
				break;
			default: ret.setErrorMessage("Cannot perform mode " + command.getMode()); break;
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("An unexpected exception happened while processing your request. Reason: " + e.getMessage());
		}

		log.trace("leaving");
		return ret;
	}

	private void submitFilterFields(OAuthApplicationCommandReturnValue ret) {
		log.trace("entering");
		try {
			List<Map<String, String>> apps = oauthApplicationRegistrationMBeanService.browse();
			// A null result from browse is treated like an empty list, leaving no applications in
			// the return value.
			for(int i = 0; apps != null && i < apps.size(); i++) {
				OAuthTO app = new OAuthTO();
				Map<String, String> map = apps.get(i);
				app.setClient_id(map.get("client_id"));
				// No separate name key is read from the map; the display name in the list is the
				// client id itself.
				app.setName(app.getClient_id());
				app.setDisplay_name(map.get("display_name"));
				app.setRedirect_uri(map.get("redirect_uri"));
				app.setClient_secret(map.get("client_secret"));
				ret.getApplications().add(app);
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not fetch the applications. Reason: " + e.getMessage());
		}
		log.trace("leaving: " + ret.getApplications().size());
	}

	private void addApplication(OAuthTO app, OAuthApplicationCommandReturnValue ret) {
		log.trace("entering(" + app + ")");
		String appId;

		try {
			// The service returns the id it actually assigned, which is compared with the proposed
			// client id.
			appId = oauthApplicationRegistrationMBeanService.add(app.getClient_id(), app.getDisplay_name(), app.getRedirect_uri());
			if(!appId.equals(app.getClient_id())) {
				// A mismatch only sets an error message; the change-log entry below is still
				// written, because logging does not depend on this check.
				ret.setErrorMessage("The returned application id of " + appId + " does not equal the proposed application id of " + app.getClient_id());
			}
			// Add and edit log the command's own info text, while delete builds its own message
			// containing the id.
			applicationLoggingService.logChanges(
					command.getLogDescription(),
					command.getLogUser(),
					new Date(),
					command.getLogComment(),
					command.getLogInfo()
				);
		}
		catch (Exception e) {
			// Only the exception object is passed as the log message, so no separate throwable
			// argument reaches the logger, unlike the listing and dispatch handlers.
			log.error(e);
			ret.setErrorMessage("Could not add application " + app + ". Reason: " + e.getMessage());
		}
		log.trace("leaving");
	}

	private void editApplication(OAuthTO app, OAuthApplicationCommandReturnValue ret) {
		log.trace("entering(" + app + ")");
		try {
			// The application is identified by its client id, and only the display name and
			// redirect URI are sent as new values.
			oauthApplicationRegistrationMBeanService.edit(app.getClient_id(), app.getDisplay_name(), app.getRedirect_uri());
			applicationLoggingService.logChanges(
					command.getLogDescription(),
					command.getLogUser(),
					new Date(),
					command.getLogComment(),
					command.getLogInfo()
				);
		}
		catch (Exception e) {
			log.error(e);
			ret.setErrorMessage("Could not edit application " + app + ". Reason: " + e.getMessage());
		}
		log.trace("leaving");
	}

	private void deleteApplication(String appId, OAuthApplicationCommandReturnValue ret) {
		log.trace("entering(" + appId + ")");
		try {
			// The change-log entry is written only after the service call returns without an
			// exception.
			oauthApplicationRegistrationMBeanService.delete(appId);
			applicationLoggingService.logChanges(
					command.getLogDescription(),
					command.getLogUser(),
					new Date(),
					command.getLogComment(),
					"Successfully deleted application " + appId + "."
				);
		}
		catch (Exception e) {
			log.error(e);
			ret.setErrorMessage("Could not delete application " + appId + ". Reason: " + e.getMessage());
		}
		log.trace("leaving");
	}

}
