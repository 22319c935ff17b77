/*
 * A result with no content: its JSON holds only the class name under ___className, and
 * initializeFromJson reads nothing back.
 */
package de.ralbevia.connections.adminui.shared.command.trash;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class SetTrashScheduleCommandReturnValue implements JSONCommandReturnValue {
	private static final long serialVersionUID = -2375419983906436260L;

	/**
	 * The class has no fields, so the incoming object is not read.
	 */
	@Override
	public void initializeFromJson(JSONObject json) {

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		return object;
	}

}
