/*
 * Reports the progress message ProgressState keeps for the logged-in user and, when the command
 * asks, requests that this user's server progress be aborted.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.shared.command.ProgressCommand;
import de.ralbevia.connections.adminui.shared.command.ProgressCommandReturnValue;

import org.springframework.stereotype.Service;

@Service
public class ProgressCommandImpl implements
		Procedure<ProgressCommand, ProgressCommandReturnValue> {
	@Override
	public ProgressCommandReturnValue execute(ProgressCommand command)
			throws SharedException {
		ProgressCommandReturnValue ret = new ProgressCommandReturnValue();
		// The message is read before any abort, so the reply shows the state as it was before this
		// abort request.
		ret.setProgressMessage(ProgressState.getProgressMessage(command.getLoggedInUser()));
		if (command.isAbort())
			ProgressState.abortServerProgress(command.getLoggedInUser());
		return ret;
	}
}
