/*
 * Passes the command's reviewers and feature to the configuration service's reviewer management,
 * then writes a change-log entry. When the reviewers are null, nothing is saved or logged and an
 * empty result is returned. Any exception is caught and its message is placed in the result, so
 * callers learn of a failure only through the message field.
 */
package de.ralbevia.connections.adminui.command.moderation;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.moderation.SaveFeatureModerationReviewersCommand;
import de.ralbevia.connections.adminui.shared.command.moderation.SaveFeatureModerationReviewersCommandReturnValue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service()
@Scope("prototype")
public class SaveFeatureModerationReviewersCommandImpl implements Procedure<SaveFeatureModerationReviewersCommand,SaveFeatureModerationReviewersCommandReturnValue> {

	@Autowired
	ConfigurationService configurationService;
	
	@Autowired
	ApplicationLoggingService appLogService;

	public SaveFeatureModerationReviewersCommandReturnValue execute(SaveFeatureModerationReviewersCommand command) throws SharedException {
		SaveFeatureModerationReviewersCommandReturnValue result = new	SaveFeatureModerationReviewersCommandReturnValue();
		try {
			if(command.getReviewers() !=null){
			configurationService.manageReviewers(command.getReviewers(), command.getFeature());
			// Logging runs after the save. If it throws, the reviewers have already been changed,
			// but the result still carries the error message.
			appLogService.logChanges(command.getLoggingDetails(), command.getLoggingUser(), command.getLoggingDate(), command.getLoggingComment(), command.getLoggingInfo());
			}
		}catch (Exception exception){
			result.setMessage(exception.getMessage());
		}
		return result;
		
	}

		
}
