/*
 * Reply to a bookmark delete command, holding only an error message, which defaults to an empty
 * string. getJSONMap writes it together with the class name under "___className", and
 * initializeFromJson reads it back from "errorMessage".
 */
package de.ralbevia.connections.adminui.shared.command.bookmarks;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.IDeleteCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class BookmarkManageCommandReturnValue implements IDeleteCommandReturnValue {
	private static final long serialVersionUID = 1L;
	private String errorMessage = "";

	@Override
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;		
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// The key must match the one written in getJSONMap; no presence check is made before
		// reading.
		errorMessage = json.getProperty("errorMessage").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		ret.addProperty("errorMessage",
				JSONSerializer.parseObjectToJSON(errorMessage, false));
		return ret;
	}
}
