/*
 * Carries a single error message as the reply to EditLibraryCommand and converts it to and from
 * the shared JSON object form. The class name goes under "___className" and the text under
 * "errorMessage", and initializeFromJson reads that key back.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class EditLibraryCommandReturnValue implements
		JSONCommandReturnValue {

	private static final long serialVersionUID = 1853134061056160235L;

	/**
	 * Starts as an empty string, so a reply built without setErrorMessage serializes an empty
	 * message rather than null.
	 */
	private String errorMessage = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		this.errorMessage = json.getProperty("errorMessage").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer
				.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(
				errorMessage, false));

		return object;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
