/*
 * Result that carries no state: its JSON form contains only the class name, and reading JSON back
 * leaves it unchanged.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Result of DuplicateMemberActivitiesCommand; carries no data.
 */
public class DuplicateMemberActivitiesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 1L;

	/**
	 * There is nothing to read, so any input, including an empty object, is ignored.
	 */
	@Override
	public void initializeFromJson(JSONObject json) {
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// The class name is the only entry written.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		return object;
	}
}
