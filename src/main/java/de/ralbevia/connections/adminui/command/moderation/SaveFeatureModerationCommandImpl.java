package de.ralbevia.connections.adminui.command.moderation;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.moderation.SaveFeatureModerationCommand;
import de.ralbevia.connections.adminui.shared.command.moderation.SaveFeatureModerationCommandReturnValue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service()
@Scope("prototype")
public class SaveFeatureModerationCommandImpl implements Procedure<SaveFeatureModerationCommand,SaveFeatureModerationCommandReturnValue> {

	@Autowired
	private ConfigurationService configurationService;
	 
	@Autowired
	private ApplicationLoggingService appLogService;
	
	/**
	 * The save's return value is handed back as the error field. Any exception, including one from
	 * change logging, is passed on to the caller.
	 */
	public SaveFeatureModerationCommandReturnValue execute( SaveFeatureModerationCommand command) throws SharedException {
		
		try {
			SaveFeatureModerationCommandReturnValue ret = new SaveFeatureModerationCommandReturnValue();
			ret.setError(configurationService.saveFeatureModerationGroups(command.getConfigPropertiesToSave(),command.getFeature()));
			// Runs after the save. If logging throws, the save has already gone through but the
			// caller still receives the exception.
			appLogService.logChanges(command.getLoggingDescription(), command.getLoggingUser(), command.getLoggingDate(), command.getLoggingComment(), command.getLoggingInfo());
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof SharedException) {
				throw (SharedException) e;
			}
			throw new SharedException("", e.getMessage());
		}
	}

		
	}
