/*
 * Asks the profiles MBean service to reload the full reports into its cache and reports the
 * outcome as a success flag plus, on failure, the exception message.
 */
package de.ralbevia.connections.adminui.command.profiles;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.profiles.ProfilesServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.profiles.FetchProfilesCommand;
import de.ralbevia.connections.adminui.shared.command.profiles.FetchProfilesCommandReturnValue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class FetchProfilesCommandImpl implements Procedure<FetchProfilesCommand, FetchProfilesCommandReturnValue> {

    @Autowired
    ProfilesServiceMBeanService profilesServiceMBeanService;

    @Override
    public FetchProfilesCommandReturnValue execute(FetchProfilesCommand command) throws SharedException {

	FetchProfilesCommandReturnValue fetchProfilesCommandReturnValue = new FetchProfilesCommandReturnValue();

	// Any exception is turned into success false with its message, so this method never throws
	// SharedException itself.
	try {
	    profilesServiceMBeanService.reloadFullReportsToCache();
	    fetchProfilesCommandReturnValue.setSuccess(true);

	} catch (Exception e) {
	    fetchProfilesCommandReturnValue.setSuccess(false);
	    fetchProfilesCommandReturnValue.setMessage(e.getMessage());
	}

	return fetchProfilesCommandReturnValue;
    }

}
