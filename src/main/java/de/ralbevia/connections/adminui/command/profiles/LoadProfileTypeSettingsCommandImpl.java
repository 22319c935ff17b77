/*
 * Loads or saves the profile type settings for an application view. Which one happens depends on
 * whether the command carries groups. An empty group list means load: the view's configuration
 * groups are completed from the "profiles-policy.xml" file and the profile type settings of the
 * profiles model. A non-empty list is written back to that file and the change is logged. Any
 * exception is returned as the result's error text instead of being thrown.
 */
package de.ralbevia.connections.adminui.command.profiles;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationGroup;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.profiles.LoadProfileTypeSettingsCommand;
import de.ralbevia.connections.adminui.shared.command.profiles.LoadProfileTypeSettingsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class LoadProfileTypeSettingsCommandImpl implements
	Procedure<LoadProfileTypeSettingsCommand, LoadProfileTypeSettingsCommandReturnValue> {

    @Autowired
    private ConfigurationService configurationService;

    @Autowired
    private ApplicationModelService applicationModelService;

    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    @Autowired
    private ProfilesModelService profilesModelService;

    @Override
    public LoadProfileTypeSettingsCommandReturnValue execute(final LoadProfileTypeSettingsCommand command)
	    throws SharedException {
	final LoadProfileTypeSettingsCommandReturnValue result = new LoadProfileTypeSettingsCommandReturnValue();

	try {
	    // The group list is used as the mode switch. A save request that carries no groups is
	    // therefore treated as a load request.
	    if (command.getGroups().isEmpty()) {
		final List<ConfigurationGroup> groups = applicationModelService.getApplicationViewById(
			command.getApplicationViewTO().getViewID()).getGroups();

		// The groups come from the stored application view whose ID the command supplies. They are
		// combined with the policy file and the profiles model's type settings to build the
		// filled-in transfer objects the client shows.
		final List<ConfigurationGroupTO> groupsCompleted = configurationService.getProfileTypeSettings(groups,
			applicationModelService.getFileByName("profiles-policy.xml"),
			profilesModelService.getProfileTypesSetting());

		result.setGroups(groupsCompleted);
	    } else {
		// The service returns an error string instead of throwing for problems it handles itself.
		// That string is passed on to the client unchanged.
		final String error = configurationService.setProfileTypeSettings(command.getGroups(),
			applicationModelService.getFileByName("profiles-policy.xml"));

		// The change is logged after setProfileTypeSettings returns, even when it returned an
		// error string. Date, user, description and comment all come from the command, not from
		// the server.
		applicationLoggingService.logChanges(command.getApplicationLogDescription(),
			command.getApplicationLogUser(), command.getApplicationLogDate(), command.getComment(),
			command.getApplicationChanges());

		result.setError(error);

	    }
	} catch (final Exception e) {
	    // Exceptions are printed here. The client receives the result as far as it was
	    // filled, with the exception set as its error text.
	    e.printStackTrace();
	    // The exception's toString includes its class name as well as its message, which gives the
	    // client more detail than getMessage alone.
	    result.setError(e.toString());
	}

	return result;
    }

}
