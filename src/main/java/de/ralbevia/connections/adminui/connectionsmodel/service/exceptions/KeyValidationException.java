/*
 * Checked exception that GWT can serialize; its constructor hands identifier and message to
 * SharedException.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.exceptions;

import de.ralbevia.base.gwt.command.shared.SharedException;

@SuppressWarnings("serial")
public class KeyValidationException extends SharedException {

	public KeyValidationException(String identifier, String message) {
		super(identifier, message);
	}

}
