/*
 * A GWT-serializable shared exception that pairs a message with an identifier code, normally one
 * of the two ID_ constants. The code is readable through getIdentifier. The no-argument
 * constructor, which GWT serialization needs, leaves the code empty.
 */
package de.ralbevia.connections.adminui.service.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;

@SuppressWarnings("serial")
public class ConfigurationDocumentException extends SharedException implements
		IsSerializable {

	private static final long serialVersionUID = -7563069419601000085L;
	public final static String ID_LOC_INFO_MISSING = "CATCONF002";
	public final static String ID_DOC_MODIFIED = "CATCONF003";

	private String identifier = "";

	public ConfigurationDocumentException() {
		super();
	}

	/**
	 * Each instance built this way prints its stack trace to standard error at construction,
	 * whether or not it is later thrown or caught.
	 */
	public ConfigurationDocumentException(String identifier, String message) {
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
