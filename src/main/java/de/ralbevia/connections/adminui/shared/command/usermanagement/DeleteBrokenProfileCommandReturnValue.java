/*
 * Carries only an error message back from a broken-profile deletion, through the
 * IDeleteCommandReturnValue interface. The message makes a JSON round trip under the errorMessage
 * key.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.IDeleteCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class DeleteBrokenProfileCommandReturnValue implements IDeleteCommandReturnValue {

	private static final long serialVersionUID = 1L;

	@Override
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	private String errorMessage = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		errorMessage = json.getProperty("errorMessage").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		// Here the class is handed to the JSONObject constructor, whereas the sibling return
		// values add a ___className property themselves.
		JSONObject ret = new JSONObject(this.getClass());
		ret.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
		return ret;
	}

}
