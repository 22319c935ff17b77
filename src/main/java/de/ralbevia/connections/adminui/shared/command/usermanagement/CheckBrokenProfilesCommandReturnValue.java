/*
 * Holds the result of a broken-profile check for the JSON transport: an error message, a count of
 * active profiles and a BackgroundProcessTO describing the check process. getJSONMap writes these
 * three under fixed keys plus ___className, and initializeFromJson reads the same three keys back,
 * so both methods must change together.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class CheckBrokenProfilesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 2066840532483103068L;

	@Override
	public void initializeFromJson(JSONObject json) {
		errorMessage = json.getProperty("errorMessage").getString();
		// The count is read with getLong to match the long field. It stays -1 until set or read,
		// which keeps an unset count apart from a real count of 0.
		activeProfilesCount = json.getProperty("activeProfilesCount").getLong();
		// Parsing of the nested process object is handed to
		// BackgroundProcessTO.initializeFromJSON. The field itself is null until set or read.
		brokenProfilesProcess = BackgroundProcessTO.initializeFromJSON(json.getProperty("brokenProfilesProcess"));
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		ret.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
		ret.addProperty("activeProfilesCount", JSONSerializer.parseObjectToJSON(activeProfilesCount, false));
		ret.addProperty("brokenProfilesProcess", JSONSerializer.parseObjectToJSON(brokenProfilesProcess, false));
		return ret;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setBrokenProfilesProcess(BackgroundProcessTO brokenProfilesProcess) {
		this.brokenProfilesProcess = brokenProfilesProcess;
	}
	
	public BackgroundProcessTO getBrokenProfilesProcess() {
		return brokenProfilesProcess;
	}
	
	public long getActiveProfilesCount() {
		return activeProfilesCount;
	}
	
	public void setActiveProfilesCount(long activeProfilesCount) {
		this.activeProfilesCount = activeProfilesCount;
	}
	
	private String errorMessage = "";
	private BackgroundProcessTO brokenProfilesProcess = null;
	private long activeProfilesCount = -1;
}
