/*
 * A SharedException subtype that only passes an identifier and message on to its superclass.
 */
package de.ralbevia.connections.adminui.security;

import de.ralbevia.base.gwt.command.shared.SharedException;

public class DecodeKeyException extends SharedException {

	/**
	 * Fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public DecodeKeyException() {
		super();
	}

	public DecodeKeyException(String identifier, String message) {
		super(identifier, message);
	}

}
