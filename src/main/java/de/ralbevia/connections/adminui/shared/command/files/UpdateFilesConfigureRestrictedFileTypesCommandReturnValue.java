/*
 * Returns the outcome of a restricted file types update as one error text, written to and read
 * from JSON under "errorMessage" next to the ___className tag.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Result of UpdateFilesConfigureRestrictedFileTypesCommand; "" means the restrictions were saved.
 */
public class UpdateFilesConfigureRestrictedFileTypesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to "". initializeFromJson overwrites it with whatever the JSON holds, so a null
	 * there replaces the default.
	 */
	private String errorMessage = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		errorMessage = json.getProperty("errorMessage").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
		return object;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
