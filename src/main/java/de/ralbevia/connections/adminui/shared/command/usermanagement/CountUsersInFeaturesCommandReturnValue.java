/*
 * Carries a user count and an error message back as JSON. getJSONMap writes both plus
 * ___className, and initializeFromJson reads both back under the same keys.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class CountUsersInFeaturesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = -7561813862286935861L;

	@Override
	public void initializeFromJson(JSONObject json) {
		errorMessage = json.getProperty("errorMessage").getString();
		// Read with getInt to match the int field that getJSONMap writes, whereas the profile
		// count in CheckBrokenProfilesCommandReturnValue is a long.
		numberUsers  = json.getProperty("numberUsers").getInt();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		ret.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
		ret.addProperty("numberUsers", JSONSerializer.parseObjectToJSON(numberUsers, false));
		return ret;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setNumberUsers(int numberUsers) {
		this.numberUsers = numberUsers;
	}
	
	public int getNumberUsers() {
		return numberUsers;
	}
	
	private String errorMessage = "";
	/**
	 * Starts at -1, so an unset count stays distinct from a real count of zero. The error message
	 * defaults to empty.
	 */
	private int numberUsers = -1;
}
