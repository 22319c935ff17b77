/*
 * Carries a failed string for a user deletion and converts it to and from the project's
 * JSONObject. getJSONMap writes ___className, the runtime class name, and failed;
 * initializeFromJson reads failed back from that key.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class DeleteUserCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = -5534649247165751201L;
	/**
	 * Defaults to the empty string until setFailed or initializeFromJson assigns a value.
	 */
	private String failed = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		// Overwrites the default with the string stored under failed.
		failed = json.getProperty("failed").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren)
			throws SharedException {

		JSONObject object = new JSONObject();
		object.addProperty("___className",
				parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("failed", parseObjectToJSON(failed, false));

		return object;
	}

	/**
	 * @return the failed
	 */
	public String getFailed() {
		return failed;
	}

	/**
	 * @param failed
	 *            the failed to set
	 */
	public void setFailed(String failed) {
		this.failed = failed;
	}

}
