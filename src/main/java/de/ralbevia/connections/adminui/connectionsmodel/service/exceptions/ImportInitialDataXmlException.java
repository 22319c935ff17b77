/*
 * Checked exception that GWT can serialize; the constructor hands identifier and message to
 * SharedException.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.exceptions;

import de.ralbevia.base.gwt.command.shared.SharedException;

@SuppressWarnings("serial")
public class ImportInitialDataXmlException extends SharedException {

	public ImportInitialDataXmlException(String identifier, String message) {
		super(identifier, message);
	}

}
