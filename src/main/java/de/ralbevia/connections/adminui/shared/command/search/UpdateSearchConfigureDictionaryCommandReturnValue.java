/*
 * Returns an error string from a dictionary-configuration update and converts it to and from the
 * project's JSONObject. The serialized object holds ___className, set to the runtime class name,
 * and error; initializeFromJson reads the error key back.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class UpdateSearchConfigureDictionaryCommandReturnValue implements
		JSONCommandReturnValue {

	private static final long serialVersionUID = -2446161669947051805L;
	/**
	 * Starts as the empty string, so a result with no error still carries a string, not null.
	 */
	private String error = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		error = json.getProperty("error").getString();

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {

		JSONObject object = new JSONObject();
		object.addProperty("___className",
				parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("error", parseObjectToJSON(error, false));

		return object;
	}

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	/**
	 * @param error
	 *            the error to set
	 */
	public void setError(String error) {
		this.error = error;
	}

}
