/*
 * Carries a file report request as JSON. A mode byte picks one of five actions numbered 0 to 4,
 * three log strings travel with it, and reportDetails holds optional string pairs. getJSONMap
 * writes ___className and the five fields, and initializeFromJson reads the five back by the same
 * keys. getCommandReturnValueInstance pairs the command with CheckFileReportCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.HashMap;

@CommandBean(value = "checkFileReportCommandImpl")
public class CheckFileReportCommand implements JSONCommand<CheckFileReportCommandReturnValue> {
	
	
	private static final long serialVersionUID = 7432847203668724308L;
	
	/**
	 * These numbers differ from the like-named modes of CheckBrokenProfilesCommand, where
	 * MODE_GET_STATUS is 3 and MODE_STOP is 5. Constants must therefore be taken from the matching
	 * command class.
	 */
	public static final byte MODE_GET_STATUS = 0;
	public static final byte MODE_STOP = 1;
	public static final byte MODE_RESUME = 2;
	public static final byte MODE_LAST_CHECK_DETAILS = 3;
	public static final byte MODE_START_REPORT = 4;
	
	
	
	
	
	@Override
	public void initializeFromJson(JSONObject json) {
		mode = json.getProperty("mode").getByte();
		logUser = json.getProperty("logUser").getString();
		logComment= json.getProperty("logComment").getString();
		logDescription = json.getProperty("logDescription").getString();
		JSON reportDetailsJson = json.getProperty("reportDetails");
		// reportDetails is replaced only when the property is a JSON object. Because the field
		// starts as null here, a command read from JSON without such an object keeps a null map.
		if (reportDetailsJson instanceof JSONObject) 
			reportDetails = reportDetailsJson.getStringHashMap();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
		ret.addProperty("reportDetails", JSONSerializer.parseObjectToJSON(reportDetails, false));
		ret.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, false));
		ret.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, false));
		ret.addProperty("logDescription", JSONSerializer.parseObjectToJSON(logDescription, false));
		return ret;
	}

	/**
	 * Does nothing, so merging another command leaves this one unchanged.
	 */
	public void merge(Command command) {
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}
	
	public byte getMode() {
		return mode;
	}
	
	public void setLogUser(String logUser) {
		this.logUser= logUser;
	}
	
	public String getLogUser() {
		return logUser;
	}
	
	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}
	
	public String getLogComment() {
		return logComment;
	}
	
	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}
	
	public String getLogDescription() {
		return logDescription;
	}
	
	public void setReportDetails(HashMap<String, String> reportDetails) {
		this.reportDetails = reportDetails;
	}
	
	public HashMap<String, String> getReportDetails() {
		return reportDetails;
	}
	
	/**
	 * Starts at -1, outside the 0 to 4 range of the MODE_ constants, until setMode or
	 * initializeFromJson assigns it.
	 */
	private byte mode = -1;
	private String logUser = "";
	private String logComment = "";
	private String logDescription = "";
	private HashMap<String, String> reportDetails;
	
	@Override
	public CheckFileReportCommandReturnValue getCommandReturnValueInstance() {
		return new CheckFileReportCommandReturnValue();
	}

}
