/*
 * Result holding one success flag, written to JSON next to the class name and read back under the
 * same key.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Result of RemoveAllCommunitiesCommand.
 */
public class RemoveAllCommunitiesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so a result never set by the handler reports failure.
	 */
	private boolean success = false;

	@Override
	public void initializeFromJson(JSONObject json) {
		// The key must match the one written in getJSONMap.
		success = json.getProperty("success").getBoolean();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		// The class name and the flag are the only entries written.
		object.addProperty("success", JSONSerializer.parseObjectToJSON(success, false));
		return object;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
