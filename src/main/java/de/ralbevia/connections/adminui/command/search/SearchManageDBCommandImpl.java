/*
 * Handles a search admin command in one of two modes: it either loads the manage-task list from
 * the homepage model for the command's filter, or collects the search nodes from the WebSphere
 * service together with the node the homepage model reports as active. Results and errors travel
 * back in a single return value. Any exception is logged and turned into an error text rather than
 * thrown to the caller.
 */
package de.ralbevia.connections.adminui.command.search;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.service.WebsphereService;
import de.ralbevia.connections.adminui.shared.command.search.SearchManageDBCommand;
import de.ralbevia.connections.adminui.shared.command.search.SearchManageDBCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ManageTaskTO;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SearchManageDBCommandImpl implements Procedure<SearchManageDBCommand, SearchManageDBCommandReturnValue> {
	private final static Log log = LogFactory.getLog(SearchManageDBCommandImpl.class);

    @Autowired
    private HomepageModelService homepageModelService;
    @Autowired
    private WebsphereService websphereService;

    public SearchManageDBCommandImpl() {
    }

	@Override
	public SearchManageDBCommandReturnValue execute(SearchManageDBCommand command) throws SharedException {
		log.trace("entering");

			SearchManageDBCommandReturnValue result = new SearchManageDBCommandReturnValue();
			// The filter is read before the switch, but only the task-list mode uses it.
			String filter = command.getFilter();

			try {
				
				switch(command.getMode()){
				
				// load the list of manage tasks
				case SearchManageDBCommand.MODE_LOAD_SEARCHTASKS:
					
					List<ManageTaskTO> file = homepageModelService.getManageTasksDB(filter);
					result.setFile(file);
					break;
				// load the search nodes
				case SearchManageDBCommand.MODE_LOAD_SEARCHNODES:
					
					loadSearchNodes(result);
					break;
				default:
					// An unknown mode is thrown here so that the catch below reports it like any
					// failed load, as "Could not load the required properties: Unknown command
					// mode " followed by the mode.
					throw new Exception("Unknown command mode " + command.getMode());
			}

			} catch (Exception e) {
				log.error(e.getMessage(), e);
				result.setError("Could not load the required properties: " + e.getMessage());
			}

			log.trace("leaving");
			return result;
	}
	
    /**
     * Fills both node fields of the same result. If the second service call fails, the exception
     * reaches the catch in execute, and the node list already set stays in the result next to the
     * error text.
     */
    private void loadSearchNodes(SearchManageDBCommandReturnValue result) throws Exception{log.trace("entering");
    	
    	result.setSearchNodes(websphereService.getSearchNodes());
    	result.setCurrentlyActiveSearchNode(homepageModelService.getCurrentlyActiveSearchNode());
    	
    	log.trace("leaving");
    }

}//end SearchManageDBCommandImpl
