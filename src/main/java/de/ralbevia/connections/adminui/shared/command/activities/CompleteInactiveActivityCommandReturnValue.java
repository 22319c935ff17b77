/*
 * Serializable result type for completing inactive activities; it holds nothing beyond its serial
 * version id.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.CommandReturnValue;

/**
 * Return value of completing inactive activities
 * 
 */
public class CompleteInactiveActivityCommandReturnValue implements
		CommandReturnValue {

	private static final long serialVersionUID = -8121407154840680387L;

}
