/*
 * Carries a single success flag for a trash purge and converts it to and from the project's
 * JSONObject. getJSONMap stores ___className with the runtime class name and success with the
 * flag; initializeFromJson reads success back as a boolean.
 */
package de.ralbevia.connections.adminui.shared.command.trash;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class PurgeTrashCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = -5899227012458343169L;
	/**
	 * A primitive, so it is false until setSuccess or initializeFromJson sets it.
	 */
	private boolean success;

	@Override
	public void initializeFromJson(JSONObject json) {
		success = json.getProperty("success").getBoolean();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren)
			throws SharedException {

		JSONObject object = new JSONObject();
		object.addProperty("___className",
				parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("success", parseObjectToJSON(success, false));

		return object;
	}

	/**
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * @param success
	 *            the success to set
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

}
