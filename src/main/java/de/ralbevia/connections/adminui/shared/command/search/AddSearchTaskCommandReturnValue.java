/*
 * Holds one error-message string as the result of a command and moves it to and from the project's
 * JSON object type. getJSONMap writes the runtime class name under ___className plus the message
 * under errorMessage, and initializeFromJson reads the same errorMessage key back, so the two keys
 * must stay identical.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class AddSearchTaskCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 643928955215738385L;
	/**
	 * Empty rather than null until a message is set or read.
	 */
	private String errorMessage = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		errorMessage = json.getProperty("errorMessage").getString();

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {

		JSONObject object = new JSONObject();
		object.addProperty("___className",
				parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("errorMessage",
				parseObjectToJSON(errorMessage, false));

		return object;
	}

	/**
	 * @param errorMessage
	 *            the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
