/*
 * Deletes the given users one after another through the profiles REST service and returns all
 * failures as one HTML string. Each successful deletion writes its own application log entry. Each
 * failure adds the user, a colon, the error text and a line break. A busy loop spaces the calls
 * about two seconds apart.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.rest.ProfilesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.command.usermanagement.DeleteUserCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.DeleteUserCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DeleteUserCommandImpl implements Procedure<DeleteUserCommand, DeleteUserCommandReturnValue> {

    @Autowired
    private ApplicationModelService applicationModelService;
    @Autowired
    private ConfigurationService configurationService; 
    @Autowired
    private ProfilesModelService profilesModelService;
    @Autowired
    private ApplicationLoggingService applicationLoggingService;
    
    private Log log = LogFactory.getLog(getClass());
    
    @Autowired
    @Qualifier("restServiceFactory")
    private RestServiceFactory rsf;
    
    @Override
    public DeleteUserCommandReturnValue execute(DeleteUserCommand command) throws SharedException {

        // The failed text stays empty when every user was deleted.
        DeleteUserCommandReturnValue result = new DeleteUserCommandReturnValue();
        String failedUsers = "";
        
        // An exception stops the loop. Users handled before it stay deleted, and the failures
        // collected so far are returned together with a note that the remaining users were not
        // processed; the exception text is not included.
        try {
        	ProfilesRestService ps = rsf.createProfilesRestService();
	        for (MemberTO user: command.getUsers()) {
	        	// The REST call returns an empty string on success and an error text otherwise.
	        	String error = ps.deleteUser(user.getMemberId());
	        	if (error.isEmpty()) {
	        		applicationLoggingService.logChanges("UserManagement - Delete Users", command.getApplicationLogUser(), new Date(), command.getApplicationLogComment(), "Delete user " + user.toString());
	        	} else {
	        		failedUsers += user + ": " + error + "<br/>";
	        	}
	        	
	        	// wait 2 seconds
	        	final long current = System.currentTimeMillis();
	        	// Spins for 2000 ms after every user, failed or not, including the last one, and
	        	// keeps the thread busy meanwhile.
	        	while (System.currentTimeMillis() < current + 2000) {}
	        }
        } catch (Exception e) {
        	log.error(e.getMessage(), e);
        	failedUsers += "Deletion aborted due to an error; the remaining users were not processed.<br/>";
        }
        
        result.setFailed(failedUsers);
        return result;
    }
    
    
}
