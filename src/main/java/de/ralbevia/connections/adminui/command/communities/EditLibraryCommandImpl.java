/*
 * Assigns one policy to a set of files or wiki libraries, chosen by the command's mode. execute
 * folds the single library of the command into its library list. It then hands everything to
 * setPolicyForMultipleLibs, which converts ids to dashed form and calls the matching MBean service
 * for each library. Each library succeeds or fails on its own: successes are logged, failures are
 * appended to the result's error message.
 */
package de.ralbevia.connections.adminui.command.communities;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.files.FilesLibraryMBeanService;
import de.ralbevia.connections.adminui.service.wikis.WikisLibrariesMBeanService;
import de.ralbevia.connections.adminui.shared.command.communities.EditLibraryCommand;
import de.ralbevia.connections.adminui.shared.command.communities.EditLibraryCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each Spring lookup a new instance.
 */
@Service
@Scope("prototype")
public class EditLibraryCommandImpl implements Procedure<EditLibraryCommand, EditLibraryCommandReturnValue> {

    @Autowired
    private FilesLibraryMBeanService filesLibraryMBeanService;
    
    @Autowired
    private ApplicationLoggingService applicationLoggingService;
    
    @Autowired
    private WikisLibrariesMBeanService wikisLibraryMBeanService;

    private Log log = LogFactory.getLog(this.getClass());
    
	/**
	 * Any exception, including the one for an unknown mode, becomes the error message, with a
	 * pointer to the server logs.
	 */
	@Override
	public EditLibraryCommandReturnValue execute(EditLibraryCommand command) throws SharedException {
        
		EditLibraryCommandReturnValue result = new EditLibraryCommandReturnValue();
		
		try {
			switch (command.getMode()) {                

			case EditLibraryCommand.MODE_SET_POLICY_COMMUNITIES:
			case EditLibraryCommand.MODE_SET_POLICY_USER:
			case EditLibraryCommand.MODE_SET_POLICY_WIKI:
				// mode 3 assigns the policy to wiki libraries, the others to files libraries
				boolean wikis = command.getMode() == EditLibraryCommand.MODE_SET_POLICY_WIKI;
				// The single library is added to the command's own list, so that list is changed
				// in place.
				if (command.getLibrary() != null) {
					command.getLibraries().add(command.getLibrary());
				}
				setPolicyForMultipleLibs(wikis, 
							  command.getLibraries(), 
							  command.getPolicy(), 
							  command.getApplicationLogDescription(),
							  command.getApplicationLogUser(), 
							  command.getComment(),
							  result);
				break;

			default:
				// Any other mode is rejected and reported through the catch block.
				throw new Exception("Unknown command mode " + command.getMode());
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			result.setErrorMessage(e.getMessage() + " - for more information see the server logs.");
		}
		return result;
	}
	
	// turns a 32 character id without dashes into the 8-4-4-4-12 form
	private String reformID(String id) {
		// Ids of any other length, such as already dashed 36-character ones, are returned
		// unchanged; for example, "aaaaaaaabbbbccccddddeeeeeeeeeeee" becomes
		// "aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee".
		if (id.length() == 32) {
			return id.substring(0, 8) + "-" + 
				   id.substring(8, 12) + "-" + 
				   id.substring(12, 16) + "-" +
				   id.substring(16, 20) + "-" + 
				   id.substring(20);
		}
		return id;
	} 

	private void setPolicyForMultipleLibs(boolean wikis, 
			List<LibraryTO> libraries,
			PolicyTO policy, 
			String logDesc, 
			String logUser,
			String logComment,
			EditLibraryCommandReturnValue ret) {
		
		// The policy id is converted once, outside the loop, since it is the same for every
		// library.
		String pid = reformID(policy.getUid()); 

		log.trace("entering(" + wikis + ", " + policy + ")");
		for (LibraryTO l : libraries) {
			// Each library has its own try, so a failed assignment is recorded and the remaining
			// libraries are still processed.
			try {
				String libID = reformID(l.getUid());
				log.trace("setting policy for library " + l);
				if (wikis) {
					wikisLibraryMBeanService.assignPolicy(libID, pid);
				} else {
					filesLibraryMBeanService.assignPolicy(libID, pid);
				}
				// A log entry is written for each library whose assignment returned without an
				// exception.
				applicationLoggingService.logChanges(logDesc, logUser, new Date(), logComment,
						"Policy  \"" + policy + "\" has been assigned to library \"" + l + "\"");
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				// Error text accumulates across libraries, each part preceded by "<br>".
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not set policy for library " + l);
			}
		}
		log.trace("leaving");
	}

}
