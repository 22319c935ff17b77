/*
 * Reads the manage-task names from the homepage model and returns them in the command's return
 * value, copied into a new ArrayList. Any exception is printed and reported as an error text
 * rather than thrown.
 */
package de.ralbevia.connections.adminui.command.search;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.shared.command.search.SearchManageTaskNameDBCommand;
import de.ralbevia.connections.adminui.shared.command.search.SearchManageTaskNameDBCommandReturnValue;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SearchManageTaskNameDBCommandImpl implements Procedure<SearchManageTaskNameDBCommand, SearchManageTaskNameDBCommandReturnValue> {

    @Autowired
    private HomepageModelService homepageModelService;

    public SearchManageTaskNameDBCommandImpl() {

    }

	@Override
	public SearchManageTaskNameDBCommandReturnValue execute(SearchManageTaskNameDBCommand command) throws SharedException {
		SearchManageTaskNameDBCommandReturnValue result = new SearchManageTaskNameDBCommandReturnValue();

		try {
			
            // copy the task names into a plain ArrayList
            List<String> taskNamen = new ArrayList<String>(homepageModelService.getManageTaskNameDB());

            // This line runs only when both the read and the copy succeed, so after a failure the
            // result carries the error text and no task-name list.
            result.setTaskNamen(taskNamen);
	        
		} catch (Exception e) {
	        e.printStackTrace();
			// The exception message follows a fixed prefix, so a failure with message "timeout"
			// yields "Could not execute command: timeout".
			result.setError("Could not execute command: " + e.getMessage());
		}

		return result;
	}

}//end SearchManageTaskNameDBCommandImpl
