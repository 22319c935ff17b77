/*
 * Defines a payload-free command routed to the "checkLoginStatusCommandImpl" bean, whose result is
 * a PopupReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.connections.adminui.shared.NoSerialization;

@CommandBean("checkLoginStatusCommandImpl")
@NoSerialization
public class CheckLoginStatusCommand implements Command<PopupReturnValue> {

	private static final long serialVersionUID = 1L;

	/**
	 * Merging is a no-op because the command carries no state.
	 */
	public void merge(Command command) {
	}

}
