/*
 * Holds a command result as a success flag and an error text, and turns itself into and back from
 * the shared JSONObject form. getJSONMap writes the keys "error" and "success", and
 * initializeFromJson reads exactly those keys, so renaming one side means renaming the other.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class EditCommunityCommandReturnValue implements
		JSONCommandReturnValue {

	private static final long serialVersionUID = -3506701642765835203L;

	/**
	 * The defaults make a fresh instance unsuccessful with an empty error text until the setters
	 * run.
	 */
	private boolean success = false;

	private String error = "";

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		this.error = json.getProperty("error").getString();
		this.success = json.getProperty("success").getBoolean();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject(getClass());
		ret.addProperty("error", JSONSerializer.parseObjectToJSON(error,includechildren));
		ret.addProperty("success", JSONSerializer.parseObjectToJSON(success,includechildren));
		return ret;
	}

}
