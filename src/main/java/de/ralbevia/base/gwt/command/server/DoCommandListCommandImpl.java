/*
 * Runs a batch command. Each command in the list goes through the shared dispatcher in list order,
 * so each one reaches its own handler bean. The results are gathered into a single
 * DoCommandListCommandReturnValue.
 */
package de.ralbevia.base.gwt.command.server;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.base.gwt.command.shared.DoCommandListCommand;
import de.ralbevia.base.gwt.command.shared.DoCommandListCommandReturnValue;
import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("session")
public class DoCommandListCommandImpl
	implements Procedure < DoCommandListCommand
						     , DoCommandListCommandReturnValue
						     >
{

	private CommandDispatcherService dispatcher;


	@Autowired
	public DoCommandListCommandImpl( final CommandDispatcherService dispatcher )
	{
		this.dispatcher = dispatcher;
	}

	@Override
	public DoCommandListCommandReturnValue execute
	(
			final DoCommandListCommand command
)	throws SharedException
{
		List<CommandReturnValue> rets = new ArrayList<CommandReturnValue>();
		for( Command c : command.getCommandList() )
		{
			// Results keep the order of the command list, so the i-th return value belongs to the
			// i-th command. The first SharedException stops the loop, and no partial result list
			// is returned.
			rets.add( dispatcher.execute( c ) );
		}

		// An empty command list yields a return value holding an empty list.
		DoCommandListCommandReturnValue ret = new DoCommandListCommandReturnValue();
		ret.setReturnValues( rets );

		return ret ;
	}
}
