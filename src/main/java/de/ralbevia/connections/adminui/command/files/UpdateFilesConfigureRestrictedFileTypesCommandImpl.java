/*
 * Updates the restricted file types for one feature's configuration file. The feature name is
 * matched case-insensitively to one of four stored files. The configuration service applies the
 * updated list and returns a message that becomes the result's error message. The change is logged
 * once the update call returns without throwing.
 */
package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationFile;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.files.UpdateFilesConfigureRestrictedFileTypesCommand;
import de.ralbevia.connections.adminui.shared.command.files.UpdateFilesConfigureRestrictedFileTypesCommandReturnValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class UpdateFilesConfigureRestrictedFileTypesCommandImpl
		implements Procedure<UpdateFilesConfigureRestrictedFileTypesCommand, UpdateFilesConfigureRestrictedFileTypesCommandReturnValue> {

	@Autowired
	private ConfigurationService configurationService;
	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	@Autowired
	private ApplicationModelService applicationModelService;

	private Log log = LogFactory.getLog(getClass());

	@Override
	public UpdateFilesConfigureRestrictedFileTypesCommandReturnValue execute(UpdateFilesConfigureRestrictedFileTypesCommand command) throws SharedException {
		UpdateFilesConfigureRestrictedFileTypesCommandReturnValue result = new UpdateFilesConfigureRestrictedFileTypesCommandReturnValue();
		try {
			ConfigurationFile file = null;
			// Matching ignores case, so "FILES" selects "files-config.xml". The feature string is
			// still passed on below exactly as the client sent it.
			if (command.getFeature().equalsIgnoreCase("files"))
				file = applicationModelService.getFileByName("files-config.xml");
			else if (command.getFeature().equalsIgnoreCase("wikis"))
				file = applicationModelService.getFileByName("wikis-config.xml");
			else if (command.getFeature().equalsIgnoreCase("activities"))
				file = applicationModelService.getFileByName("oa-config.xml");
			else if (command.getFeature().equalsIgnoreCase("forums"))
				file = applicationModelService.getFileByName("forum-config.xml");
			else
				throw new Exception("Unknown feature '" + command.getFeature() + "'");
			result.setErrorMessage(configurationService.updateRestrictedFileTypes(command.getFeature(), command.getUpdatedFiles(), file));
			// This log entry is reached whenever updateRestrictedFileTypes returns, whatever
			// message it returned.
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), command.getApplicationLogDate(),
			                       command.getComment(), command.getApplicationChanges());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Any failure, including a null feature reaching equalsIgnoreCase, is logged, and its
			// message is reported after a fixed prefix.
			result.setErrorMessage("Could not execute command: " + e.getMessage());
		}
		return result;
	}

}
