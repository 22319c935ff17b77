/*
 * Declares the server-side entry point that runs a command and returns the return value type that
 * the command is parameterized with.
 */
package de.ralbevia.base.gwt.command.server;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.base.gwt.command.shared.SharedException;

public interface CommandDispatcherService {

	<P extends Command<R>,R extends CommandReturnValue>
	R execute(P procedure) throws SharedException;
}
