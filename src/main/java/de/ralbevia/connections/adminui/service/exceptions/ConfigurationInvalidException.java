/*
 * A GWT-serializable shared exception carrying a message and an identifier code;
 * ID_PARSING_EXCEPTION is the one code it defines.
 */
package de.ralbevia.connections.adminui.service.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;

@SuppressWarnings("serial")
public class ConfigurationInvalidException extends SharedException implements
		IsSerializable {

	public final static String ID_PARSING_EXCEPTION = "CATCONF001";
	/**
	 * Starts empty rather than null, so getIdentifier still returns a string after the no-argument
	 * constructor is used.
	 */
	private String identifier = "";

	private static final long serialVersionUID = -2324979298008991805L;

	public ConfigurationInvalidException() {
		super();
	}

	/**
	 * Hands both arguments to the superclass, then prints the stack trace at once.
	 */
	public ConfigurationInvalidException(String identifier, String message) {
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
