/*
 * Applies mime-type changes to a stored configuration file. The file is "mime-files-config.xml"
 * when the command targets Files and "mime-wikis-config.xml" otherwise. The deletions, additions
 * and update are passed to the configuration service, which returns an error string. The change is
 * logged only when that error is empty.
 */
package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationFile;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.files.UpdateFilesConfigureMimeTypesCommand;
import de.ralbevia.connections.adminui.shared.command.files.UpdateFilesConfigureMimeTypesCommandReturnValue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class UpdateFilesConfigureMimeTypesCommandImpl implements Procedure<UpdateFilesConfigureMimeTypesCommand, UpdateFilesConfigureMimeTypesCommandReturnValue> {

	@Autowired
	private ConfigurationService configurationService;
	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	@Autowired
	private ApplicationModelService applicationModelService;

	@Override
	public UpdateFilesConfigureMimeTypesCommandReturnValue execute(UpdateFilesConfigureMimeTypesCommand command) throws SharedException {
		UpdateFilesConfigureMimeTypesCommandReturnValue result = new UpdateFilesConfigureMimeTypesCommandReturnValue();
		try {
			String configFileName = (command.isFiles() ? "mime-files-config.xml" : "mime-wikis-config.xml");
			ConfigurationFile file = applicationModelService.getFileByName(configFileName);
			// The returned string is the error to report; an empty string means the update
			// succeeded.
			String error = configurationService
					.updateMimeTypes(command.getDeletedMimeTypes(), command.getNewMimeTypes(), command.getUpdatedMimeType(), file);
			result.setError(error);
		} catch (Exception e) {
			// An exception is printed to stderr and reported through the result's error.
			e.printStackTrace(System.err);
			// toString gives the exception class name followed by its message, which is non-empty,
			// so the change log is skipped.
			result.setError(e.toString());
		}
		// Logging happens only when neither the service nor an exception reported an error.
		if (result.getError().isEmpty()) // no error
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), command.getApplicationLogDate(),
			                       command.getComment(), command.getApplicationChanges());
		return result;
	}

}
