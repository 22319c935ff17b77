/*
 * Session-scoped Spring service that runs the complete-inactive-activity command through the
 * Procedure interface; execute takes the command but does no work with it.
 */
package de.ralbevia.connections.adminui.command.activities;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.activities.CompleteInactiveActivityCommand;
import de.ralbevia.connections.adminui.shared.command.activities.CompleteInactiveActivityCommandReturnValue;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * "Complete" activity.
 *
 */
@Service
@Scope( "session" )
public class CompleteInactiveActivityCommandImpl implements
		Procedure<CompleteInactiveActivityCommand, CompleteInactiveActivityCommandReturnValue> {

	@Override
	public CompleteInactiveActivityCommandReturnValue execute(
			CompleteInactiveActivityCommand command) throws SharedException {
		// Nothing is read from the command or sent to any service, so callers always receive null.
		return null;
	}

}
