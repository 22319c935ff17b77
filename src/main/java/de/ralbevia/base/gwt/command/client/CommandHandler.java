package de.ralbevia.base.gwt.command.client;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.base.gwt.command.shared.VoidCommandReturnValue;

public interface CommandHandler
{
	/**
	 * the command is executed asynchronously on the server. Nothing is returned to the client.
	 */
	<P extends Command<VoidCommandReturnValue>> void execute(P command);

	/**
	 * the command is executed asynchronously on the server. If there is a callback then it might
	 * call a callbackmethod on the client with the return value of the command.
	 * 
	 */
	<P extends Command<R>, R extends CommandReturnValue> void execute(P command, CommandCallback<R> callback);

	<P extends Command<R>, R extends CommandReturnValue> void enqueue(P command, CommandCallback<R> callback);

	/**
	 * Sends every command queued by enqueue in one request and starts a new queue; pageLoading is
	 * notified only when that request succeeds.
	 */
	void executeEnqueued(PageLoadingCallback pageLoading);
}
