/*
 * Result holding one error string, converted to and from JSON under the key "error" next to the
 * class name.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Result of UpdateMetricsFilesCommand; the error of the configuration update, "" when none.
 */
public class UpdateMetricsFilesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as "", so a result the handler leaves untouched reports no error.
	 */
	private String error = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		// Replaces the default with whatever the JSON holds under "error", so the key must match
		// the one written in getJSONMap.
		error = json.getProperty("error").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		// The class name and the error are the only entries written.
		object.addProperty("error", JSONSerializer.parseObjectToJSON(error, false));
		return object;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
