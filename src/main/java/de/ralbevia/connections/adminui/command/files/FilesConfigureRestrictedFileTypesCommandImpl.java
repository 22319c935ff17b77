package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.files.FilesConfigureRestrictedFileTypesCommand;
import de.ralbevia.connections.adminui.shared.command.files.FilesConfigureRestrictedFileTypesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.RestrictedFileTypesTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Loads restricted file type settings for the feature named in the command.
 */
@Service
@Scope("prototype")
public class FilesConfigureRestrictedFileTypesCommandImpl implements
		Procedure<FilesConfigureRestrictedFileTypesCommand,FilesConfigureRestrictedFileTypesCommandReturnValue> {

	@Autowired
	private ConfigurationService configurationService;

	@Override
	public FilesConfigureRestrictedFileTypesCommandReturnValue execute(
			FilesConfigureRestrictedFileTypesCommand command)
			throws SharedException {

		FilesConfigureRestrictedFileTypesCommandReturnValue result = new FilesConfigureRestrictedFileTypesCommandReturnValue();

		// Setup an empty object
		RestrictedFileTypesTO file = null;

		// Try to read the restricted file types properties
		try{

            // Dependent on the feature incoming through the command we load the restrictions
            if(command.getFeature().equals("files")){
                // Load the IBM Connections files restrictions
                file = this.configurationService.getRestrictedFileTypes();
            }else if(command.getFeature().equals("wikis")){
                // Load the IBM Connections wikis restrictions
                file = this.configurationService.getWikisRestrivtedFileTypes();
            }else{
                // Any feature other than "files" or "wikis" is passed through as the activities
                // lookup key. A null feature throws at the first equals and ends in the catch
                // below.
                file = this.configurationService.getActivitiesRestrictedFileTypes(command.getFeature());
            }

			// A null result still reaches setFile, so the caller gets both the error text and a
			// null file.
			if(file == null){
				result.setError("Could not load the configuration properties of " + command.getFeature() + " restrictions. See the log detail for further information.");
			}

	    	// Setup the result object with the restrictions
			result.setFile(file);
		}catch(Exception e){
			// Only the exception message reaches the caller; no log entry is written here.
			result.setError(e.getMessage());
		}
		// Return the result to the GUI
		return result;
	}
}
