/*
 * Loads or saves the mobile navigation groups through the configuration service, choosing by the
 * command's mode, and returns the groups or an error message in one return value. The execute
 * method dispatches to a load helper or a save helper, and both fill the same return value object.
 * Each helper catches its own exceptions and records them as an error message. So execute's catch
 * only sees failures outside the helpers' try blocks, such as in reading the mode or the groups
 * from the command. A save also writes a change-log entry stamped with the current server time.
 */
package de.ralbevia.connections.adminui.command.mobile;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.mobile.MobileNavigationGroupsCommand;
import de.ralbevia.connections.adminui.shared.command.mobile.MobileNavigationGroupsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MobileNavigationGroupTO;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class MobileNavigationGroupsCommandImpl implements Procedure<MobileNavigationGroupsCommand, MobileNavigationGroupsCommandReturnValue> {

    private static final Log log = LogFactory.getLog(MobileNavigationGroupsCommandImpl.class);

    @Autowired
    private ConfigurationService configurationService;

    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    @Override
	public MobileNavigationGroupsCommandReturnValue execute(MobileNavigationGroupsCommand command) throws SharedException {
		
    	MobileNavigationGroupsCommandReturnValue ret = new MobileNavigationGroupsCommandReturnValue();
    	
    	try {
			// mode 0 loads, mode 1 saves
			switch (command.getMode()) {  
				case MobileNavigationGroupsCommand.MODE_LOAD :
					loadNavigationGroups(ret);
					break;
				case MobileNavigationGroupsCommand.MODE_SAVE :
					saveNavigationGroups(command.getGroups(), command, ret);
					break;
				// An unknown mode, for example 2, leaves the groups unset and only sets an error
				// message naming this class and the mode. No exception is thrown.
				default : 
					ret.setErrorMessage(this.getClass().getSimpleName() + " mode " + command.getMode() + " is unknown.");
					break;
			}
    	} catch (Exception e) {
    		log.error(e.getMessage(), e);
    		// Exceptions that reach this point are rethrown as a SharedException with an empty
    		// first argument and the original message appended to a fixed prefix.
    		throw new SharedException("", "Could not execute command: " + e.getMessage());
    	}
    	
    	return ret;
    	
	}

    @SuppressWarnings("unchecked")
	private void saveNavigationGroups(List<MobileNavigationGroupTO> groups, MobileNavigationGroupsCommand command, MobileNavigationGroupsCommandReturnValue ret) {
		
		log.trace("entering(" + groups + ")");
		
		// The change-log entry is written only after saveMobileNavigationGroups returns. If
		// logging fails, the groups are already saved, yet the caller still gets an error message.
		try {
			configurationService.saveMobileNavigationGroups(groups);
            applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(), command.getLogComment(), command.getLogInformation());
			log.trace("leaving");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not save the Mobile navigation groups: " + e.getMessage());
		}
	}

	private void loadNavigationGroups(MobileNavigationGroupsCommandReturnValue ret) {
		
		log.trace("entering");
		
		try {
			List<MobileNavigationGroupTO> groups = configurationService.loadMobileNavigationGroups();
			ret.setGroups(groups);
			log.trace("leaving " + groups.size());
		} catch (Exception e) {
			ret.setErrorMessage("Could not load the navigation groups: " + e.getMessage());
			log.error(e.getMessage(), e);
		}
		
	}

}
