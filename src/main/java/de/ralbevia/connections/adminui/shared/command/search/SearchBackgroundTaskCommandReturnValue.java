/*
 * Wraps a single error-message string returned for a background search task and converts it to and
 * from the project's JSONObject. Serializing emits ___className with the runtime class name and
 * errorMessage with the string; initializeFromJson restores only errorMessage.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class SearchBackgroundTaskCommandReturnValue implements
		JSONCommandReturnValue {

	private static final long serialVersionUID = -8638181248763142351L;
	/**
	 * Defaults to the empty string, so getJSONMap has a string to write even when no error was
	 * set.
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
