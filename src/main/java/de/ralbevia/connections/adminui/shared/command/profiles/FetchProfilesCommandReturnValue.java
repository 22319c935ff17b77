/*
 * Carries the outcome of a profile fetch as a success flag and a message, converted to and from
 * JSON under the keys success and message.
 */
package de.ralbevia.connections.adminui.shared.command.profiles;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class FetchProfilesCommandReturnValue implements JSONCommandReturnValue {


	private static final long serialVersionUID = -2645338833604885965L;

	/**
	 * Unlike the other result types here, message has no empty-string default and is null on a
	 * fresh instance.
	 */
	private String message;
	/**
	 * Starts false, so isSuccess reports false on a result that was never filled.
	 */
	private boolean success = false;

	@Override
	public void initializeFromJson(JSONObject json) {
		message = json.getProperty("message").getString();
		success = json.getProperty("success").getBoolean();

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("message", JSONSerializer.parseObjectToJSON(message, false));
		object.addProperty("success", JSONSerializer.parseObjectToJSON(success, false));
		return object;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
