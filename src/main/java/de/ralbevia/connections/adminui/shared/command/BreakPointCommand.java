/*
 * Defines a command with no payload, dispatched to the "breakPointCommandImpl" bean and answered
 * with a VoidCommandReturnValue. The class is annotated with NoSerialization.
 */
package de.ralbevia.connections.adminui.shared.command;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.VoidCommandReturnValue;
import de.ralbevia.connections.adminui.shared.NoSerialization;

@CommandBean("breakPointCommandImpl")
@NoSerialization
public class BreakPointCommand implements Command<VoidCommandReturnValue> {

	private static final long serialVersionUID = -7134306278450674001L;

	/**
	 * This does nothing because the command has no fields to merge.
	 */
	public void merge(Command command) {
	}

}
