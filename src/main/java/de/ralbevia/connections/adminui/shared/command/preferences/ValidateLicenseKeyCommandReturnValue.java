/*
 * Carries the result of a license key check as a message and an optional string map named info.
 * Both travel to and from JSON under the keys message and info, with the class name under
 * ___className.
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.HashMap;

public class ValidateLicenseKeyCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 3581914817770543454L;
	private String message = "";
	/**
	 * Has no default, so info stays null on a fresh instance until setInfo or a JSON object fills
	 * it, and getJSONMap then hands null to the serializer.
	 */
	private HashMap<String, String> info;

	@Override
	public void initializeFromJson(JSONObject json) {
		message = json.getProperty("message").getString();

		JSON featureMapJson = json.getProperty("info");
		// A non-object info value leaves the field as it was rather than clearing it.
		if (featureMapJson instanceof JSONObject) {
			info = featureMapJson.getStringHashMap();
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("message", JSONSerializer.parseObjectToJSON(message, false));
		object.addProperty("info", JSONSerializer.parseObjectToJSON(info, false));
		return object;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setInfo(HashMap<String, String> info) {
		this.info = info;
	}

	public HashMap<String, String> getInfo() {
		return info;
	}

}
