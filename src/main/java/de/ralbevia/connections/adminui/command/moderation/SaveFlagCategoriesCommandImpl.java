/*
 * Sends the command's flag categories to the configuration service for update and returns the
 * string that call yields as the debug string. It then writes a change-log entry. Any exception is
 * caught, its message is stored as the result's error and its stack trace is printed, so the
 * caller receives a result rather than an exception.
 */
package de.ralbevia.connections.adminui.command.moderation;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.moderation.SaveFlagCategoriesCommand;
import de.ralbevia.connections.adminui.shared.command.moderation.SaveFlagCategoriesCommandReturnValue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service()
@Scope("prototype")
public class SaveFlagCategoriesCommandImpl implements Procedure<SaveFlagCategoriesCommand,SaveFlagCategoriesCommandReturnValue> {

    @Autowired
    private ApplicationLoggingService appLogService;

	@Autowired
    private ConfigurationService configurationService;
	
	public SaveFlagCategoriesCommandReturnValue execute(SaveFlagCategoriesCommand command) throws SharedException {
		
 		SaveFlagCategoriesCommandReturnValue result = new SaveFlagCategoriesCommandReturnValue();
		try {
   
        String debug = configurationService.updateContentModerationFlagCategories(command.getFlagCategories());
		        result.setDebugString(debug);
        // Runs only after the update has succeeded. If logging throws, the categories are already
        // updated and the debug string is already set, yet the error field is also filled.
        appLogService.logChanges(command.getLogDescription(),
                command.getLogUser(),
                command.getLogDate(),
                command.getLogComment(),
                command.getLogInfo());

        }catch (Exception e) {
		          result.setError( e.getMessage() );
				  e.printStackTrace();
		        }
		   
		return result;
		
	}

	
}
