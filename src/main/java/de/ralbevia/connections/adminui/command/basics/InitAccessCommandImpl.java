/*
 * Runs application initialization through AdminService. It hands over the command, the return
 * value to fill, and the version, release date and skip-drop-tables flag that ReadManifest
 * supplies. A failure is logged and appended to the return value's error message instead of being
 * thrown.
 */
package de.ralbevia.connections.adminui.command.basics;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.AdminService;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommand;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommandReturnValue;
import de.ralbevia.connections.adminui.utils.ReadManifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InitAccessCommandImpl implements Procedure<InitAccessCommand, InitAccessCommandReturnValue> {

	@Autowired
	protected AdminService adminService;

	private Log log = LogFactory.getLog(getClass());

	@Override
	public InitAccessCommandReturnValue execute(InitAccessCommand c)
			throws SharedException {
		log.trace("entering");
		InitAccessCommandReturnValue returnValue = new InitAccessCommandReturnValue();
		try {
			adminService.initializeApplication(c, returnValue,
					ReadManifest.getVersion(), ReadManifest.releaseDate(), ReadManifest.isSkipDropTables());
		} catch (Exception e) {
			String errorMessage = "Initialization of application was unsuccessful: " + e.getMessage();
			log.error(errorMessage, e);
			// Appends a paragraph rather than replacing the text, so any message already set on
			// returnValue during initialization is kept in front of the failure text.
			returnValue.setErrorMessage(returnValue.getErrorMessage() + "<p>" + errorMessage + "</p>");
		}
		log.trace("leaving");
		return returnValue;
	}

}
