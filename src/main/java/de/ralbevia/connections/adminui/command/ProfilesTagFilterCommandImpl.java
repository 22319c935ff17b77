/*
 * Loads the profile tags for the tag filter by calling the profiles model service with an empty
 * string and false. The command's contents are ignored, and the tags are returned in the result.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.command.usermanagement.ProfilesTagFilterCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.ProfilesTagFilterCommandReturnValue;


import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProfilesTagFilterCommandImpl implements
		Procedure<ProfilesTagFilterCommand, ProfilesTagFilterCommandReturnValue> {

	@Autowired
	private ProfilesModelService profilesModelService;

	private Log log = LogFactory.getLog(this.getClass());

	@Override
	public ProfilesTagFilterCommandReturnValue execute(ProfilesTagFilterCommand command) throws SharedException {
		ProfilesTagFilterCommandReturnValue result = new ProfilesTagFilterCommandReturnValue();
		// Any failure is logged and rethrown as a SharedException carrying the same message, so
		// the caller gets an error instead of an empty tag list.
		try {
			result.setTags(profilesModelService.getTags("", false));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new SharedException("", e.getMessage());
		}
		return result;
	}
}
