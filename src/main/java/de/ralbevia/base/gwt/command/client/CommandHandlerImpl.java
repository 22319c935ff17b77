/*
 * Sends commands to the server through the injected async command service, either at once or
 * collected in a queue and later sent as one bundled list command. The execute methods forward
 * results to an optional callback, redirect the page to the login page on HTTP 401, and pass
 * SharedException failures on. enqueue stores command and callback pairs; executeEnqueued takes
 * the queue, merges equal commands so each is sent once, and on success hands each queued callback
 * the return value found at its command's position in the sent list.
 */
package de.ralbevia.base.gwt.command.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.StatusCodeException;
import com.google.inject.Inject;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.base.gwt.command.shared.CommandServiceAsync;
import de.ralbevia.base.gwt.command.shared.DoCommandListCommand;
import de.ralbevia.base.gwt.command.shared.DoCommandListCommandReturnValue;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.base.gwt.command.shared.VoidCommandReturnValue;
import de.ralbevia.base.gwt.logging.Logger;
import de.ralbevia.base.gwt.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class CommandHandlerImpl implements CommandHandler
{
	private final CommandServiceAsync commandService;

	private static class CommandWrapper
	{
		private Command command;
		private CommandCallback callback;

		public CommandWrapper(Command command, CommandCallback callback)
		{
			this.command = command;
			this.callback = callback;
		}

		public Command getCommand()
		{
			return command;
		}

		public CommandCallback getCallback()
		{
			return callback;
		}
	}

	/**
	 * Pending commands with their callbacks, in enqueue order; executeEnqueued swaps in a fresh
	 * list, so commands enqueued while a bundle is in flight go into the next bundle.
	 */
	private List<CommandWrapper> queue = new ArrayList<CommandWrapper>();

	@Inject
	public CommandHandlerImpl(final CommandServiceAsync commandService)
	{
		super();
		this.commandService = commandService;
	}

	private static final Logger logger = LoggerFactory.getLogger(CommandHandlerImpl.class);

	public <P extends Command<R>, R extends CommandReturnValue> void execute(final P call, final CommandCallback<R> callback)
	{
		logger.debug("Send Request to Server");
		this.commandService.execute(call, new AsyncCallback<R>()
		{
			@Override
			public void onFailure(Throwable caught)
			{
				logger.error("Command Handling Failure", caught);
				if (caught instanceof StatusCodeException)
				{
					int statusCode = ((StatusCodeException) caught).getStatusCode();
					// After the redirect the method continues, so a callback may still receive a
					// SharedException cause.
					if (statusCode == 401)
					{
						redirect("../../login?login_error=2");
					}
					if (callback != null && ((StatusCodeException) caught).getCause() instanceof SharedException)
					{
						callback.onFailure((SharedException) ((StatusCodeException) caught).getCause());
					}
				}

				// A SharedException can arrive directly or as the cause of a StatusCodeException;
				// any other failure is only logged.
				if (callback != null && caught instanceof SharedException)
				{
					callback.onFailure((SharedException) caught);
				}

			}

			public void onSuccess(R result)
			{
				logger.debug("Return answer from Server");
				if (callback != null)
				{
					callback.onSuccess(result);
				}
			}
		});
	}

	@Override
	public <P extends Command<R>, R extends CommandReturnValue> void enqueue(P command, CommandCallback<R> callback)
	{
		this.queue.add(new CommandWrapper(command, callback));
	}

	@Override
	public void executeEnqueued(final PageLoadingCallback pageLoading)
	{
		final List<CommandWrapper> queuedCommands = this.queue;
		this.queue = new ArrayList<CommandWrapper>();

		// equal commands are merged and sent only once
		final List<Command> toSendCommands = new ArrayList<Command>();
		for (CommandWrapper wrapper : queuedCommands)
		{
			// Matching uses Command.equals: queuing A, B, A2 where A2 equals A sends [A, B], after
			// A.merge(A2).
			if (toSendCommands.contains(wrapper.command))
			{
				for (Command currentCommand : toSendCommands)
				{
					if (currentCommand.equals(wrapper.command))
					{
						currentCommand.merge(wrapper.command);
					}
				}
			}
			else
			{
				toSendCommands.add(wrapper.command);
			}
		}

		DoCommandListCommand bundledCommand = new DoCommandListCommand();
		bundledCommand.setCommandList(toSendCommands);

		this.execute(bundledCommand, new CommandCallback<DoCommandListCommandReturnValue>()
		{
			@Override
			public void onSuccess(DoCommandListCommandReturnValue result)
			{
				// Page loading is signalled before any queued callback runs.
				pageLoading.onSuccess();
				for (CommandWrapper command : queuedCommands)
				{
					// Equal commands share one index, so in the example above the callbacks of A
					// and A2 both get return value 0.
					int ergIdx = toSendCommands.indexOf(command.command);
					CommandReturnValue returnValue = result.getReturnValues().get(ergIdx);
					command.callback.onSuccess(returnValue);
				}
			}

			@Override
			public void onFailure(SharedException e)
			{
			}
		});

	}

	@Override
	public <P extends Command<VoidCommandReturnValue>> void execute(P command)
	{
		// With a null callback, results and failures are only logged.
		this.execute(command, null);
	}

	/**
	 * location.replace swaps the current page without adding a browser history entry.
	 */
	private static native void redirect(String url)
	/*-{
		$wnd.location.replace(url);
	}-*/;

}
