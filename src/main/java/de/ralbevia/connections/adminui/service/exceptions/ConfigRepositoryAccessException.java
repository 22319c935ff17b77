/*
 * A GWT-serializable shared exception that carries a string identifier code next to its message.
 * The code is kept in its own field and can be read back or replaced through getIdentifier and
 * setIdentifier.
 */
package de.ralbevia.connections.adminui.service.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;

@SuppressWarnings("serial")
public class ConfigRepositoryAccessException extends SharedException implements
		IsSerializable {

	private static final long serialVersionUID = 2883030131786545220L;
	public final static String ID_PARSING_EXCEPTION = "CONFIGREPOACCESS";
	private String identifier = "";

	public ConfigRepositoryAccessException() {
		super();
	}

	/**
	 * Passes both values to the superclass and also keeps the identifier locally. It then prints
	 * the stack trace to standard error as soon as the object is built, even if it is never
	 * thrown.
	 */
	public ConfigRepositoryAccessException(String identifier, String message) {
		super(identifier, message);
		this.identifier = identifier;
		this.printStackTrace();
	}

	public String getIdentifier() {
		return this.identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

}
