package de.ralbevia.connections.adminui.shared.command;

import de.ralbevia.base.gwt.command.shared.CommandReturnValue;

/**
 * Result of CheckLoginStatusCommand. It carries no data: an answer at all means the session is
 * still logged in.
 */
public class PopupReturnValue implements CommandReturnValue {

	private static final long serialVersionUID = 1L;

}
