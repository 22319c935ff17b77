/*
 * Abstract base for copy-command results that serializes an error message to and from the
 * project's JSON map. Any other fields go through subclass hooks, which run after the shared field
 * in both directions. The errorMessage key must match on both sides.
 */
package de.ralbevia.connections.adminui.shared;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * This can be used as return value for copy commands and contains all basic
 * config parameters for copy processes
 * 
 * 
 */
public abstract class CopyCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = -476214060500115685L;
	/**
	 * Defaults to empty, so a result with no error still serializes a string value.
	 */
	private String errorMessage = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		errorMessage = json.getProperty("errorMessage").getString();
		initializeAdditionalJson(json);
	}

	protected abstract void initializeAdditionalJson(JSONObject json);

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject(this.getClass());
		// Always passes false for includechildren, whatever the caller asked; only the subclass
		// hook receives the caller's flag.
		ret.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
		getJsonMapAddAditionalProperties(ret, includechildren);
		return ret;
	}

	protected abstract void getJsonMapAddAditionalProperties(JSONObject ret,
                                                             boolean includechildren) throws SharedException;

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(String error) {
		this.errorMessage = error;
	}

}
