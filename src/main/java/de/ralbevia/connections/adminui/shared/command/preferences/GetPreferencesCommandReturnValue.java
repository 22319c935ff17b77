/*
 * Carries the answer to a preferences read: a success flag, a message, three flags saying whether
 * the REST, MBean and mail user passwords are set, and a string map of preference values.
 * initializeFromJson reads the same property names that getJSONMap writes. A key renamed on only
 * one side is lost on the way back.
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.HashMap;

public class GetPreferencesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = -3879786306404561862L;
	
	/**
	 * The three password flags default to false and only report whether a password exists; no
	 * password text is held in any field here.
	 */
	private boolean restUserPasswordSet = false;
	private boolean mbeanUserPasswordSet = false;
	private boolean mailUserPasswordSet = false;
	private boolean success;
	/**
	 * Starts as an empty map, so getValues does not return null unless setValues passes null.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();

	private String message = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		message = json.getProperty("message").getString();
		restUserPasswordSet = json.getProperty("restUserPasswordSet").getBoolean();
		mbeanUserPasswordSet = json.getProperty("mbeanUserPasswordSet").getBoolean();
		mailUserPasswordSet = json.getProperty("mailUserPasswordSet").getBoolean();
		success = json.getProperty("success").getBoolean();
		
		JSON valueMapJson = json.getProperty("values");
		// Only a JSON object replaces the map. If the values property is anything else, the map
		// from before the call is kept, for example the empty default on a fresh instance.
		if (valueMapJson instanceof JSONObject) {
			values = valueMapJson.getStringHashMap();
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// The ___className entry holds the fully qualified class name. includechildren is not
		// consulted, and every value is converted with the flag false.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("values", JSONSerializer.parseObjectToJSON(values, false));
		object.addProperty("success", JSONSerializer.parseObjectToJSON(success, false));
		object.addProperty("mbeanUserPasswordSet", JSONSerializer.parseObjectToJSON(mbeanUserPasswordSet, false));
		object.addProperty("mailUserPasswordSet", JSONSerializer.parseObjectToJSON(mailUserPasswordSet, false));
		object.addProperty("restUserPasswordSet", JSONSerializer.parseObjectToJSON(restUserPasswordSet, false));
		object.addProperty("message", JSONSerializer.parseObjectToJSON(message, false));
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

	public void setRestUserPasswordSet(boolean restUserPasswordSet) {
		this.restUserPasswordSet = restUserPasswordSet;
	}

	public boolean isRestUserPasswordSet() {
		return restUserPasswordSet;
	}

	public void setMbeanUserPasswordSet(boolean mbeanUserPasswordSet) {
		this.mbeanUserPasswordSet = mbeanUserPasswordSet;
	}

	public boolean isMbeanUserPasswordSet() {
		return mbeanUserPasswordSet;
	}

	public void setMailUserPasswordSet(boolean mailUserPasswordSet) {
		this.mailUserPasswordSet = mailUserPasswordSet;
	}

	public boolean isMailUserPasswordSet() {
		return mailUserPasswordSet;
	}

	public HashMap<String, String> getValues() {
		return values;
	}

	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}

}
