/*
 * Command with no fields that asks for inactive activities to be completed; its @CommandBean value
 * gives the bean name, and merge ignores its argument.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;

/**
 * Complete inactive activities
 *
 */
@CommandBean("completeInactiveActivityCommandImpl")
public class CompleteInactiveActivityCommand implements Command<CompleteInactiveActivityCommandReturnValue>{
 

	private static final long serialVersionUID = 5066236594573454835L;

@Override
	public void merge(Command retVal) {
		// nothing to merge
	}

}
