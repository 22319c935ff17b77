/*
 * Carries the outcome of a file report request as JSON: an error message and a BackgroundProcessTO
 * for the report's process state. getJSONMap writes both plus ___className, and initializeFromJson
 * reads both back under the same keys.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class CheckFileReportCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 8421021128424010936L;

	@Override
	public void initializeFromJson(JSONObject json) {
		errorMessage = json.getProperty("errorMessage").getString();
		// Parsing of the nested state object is left to BackgroundProcessTO.initializeFromJSON,
		// which receives the raw JSON property.
		fileReportState = BackgroundProcessTO.initializeFromJSON(json.getProperty("fileReportState"));
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		ret.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
		ret.addProperty("fileReportState", JSONSerializer.parseObjectToJSON(fileReportState, false));
		return ret;
	}
	
	public void setFileReportState(BackgroundProcessTO fileReportState) {
		this.fileReportState = fileReportState;
	}
	
	public BackgroundProcessTO getFileReportState() {
		return fileReportState;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	private String errorMessage = "";
	/**
	 * Has no initial value, so the state is null until set or read from JSON. errorMessage, by
	 * contrast, starts as an empty string.
	 */
	private BackgroundProcessTO fileReportState;
}
