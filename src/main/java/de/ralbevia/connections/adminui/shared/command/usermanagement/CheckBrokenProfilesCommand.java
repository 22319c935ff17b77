/*
 * Carries a broken-profile check request between client and server as JSON. getJSONMap writes a
 * ___className entry plus checkDetails, logComment, logUser, logDescription and mode.
 * initializeFromJson reads the same keys back, except ___className, so a key renamed in one method
 * must be renamed in the other. The mode byte selects one of the MODE_ constants, the three log
 * strings travel alongside it, and getCommandReturnValueInstance pairs the command with
 * CheckBrokenProfilesCommandReturnValue.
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

@CommandBean(value="checkBrokenProfilesCommandImpl")
public class CheckBrokenProfilesCommand implements JSONCommand<CheckBrokenProfilesCommandReturnValue> {

	/**
	 * The mode values run from 0 to 6 across this group and the one below. The default mode of -1
	 * matches none of them, so a command whose mode was never set or read from JSON carries no
	 * valid mode.
	 */
	public static final byte MODE_ALL = 0;
	public static final byte MODE_NUMBER_PROFILES = 1;
	public static final byte MODE_NUMBER_BROKEN = 2;
	public static final byte MODE_GET_STATUS = 3;
	
	private static final long serialVersionUID = 4146003985454397052L;

	public static final byte MODE_RESUME = 4;
	public static final byte MODE_STOP = 5;
	public static final byte MODE_LAST_CHECK_DETAILS = 6;

	@Override
	public void initializeFromJson(JSONObject json) {
		logComment = json.getProperty("logComment").getString();
		logUser = json.getProperty("logUser").getString();
		logDescription = json.getProperty("logDescription").getString();
		mode = json.getProperty("mode").getByte();
		JSON checkDetailsJson = json.getProperty("checkDetails");
		// checkDetails is replaced only when the property is a JSON object. Otherwise the current
		// map is kept, which is an empty HashMap unless setCheckDetails changed it.
		if (checkDetailsJson instanceof JSONObject) 
			checkDetails = checkDetailsJson.getStringHashMap();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		ret.addProperty("checkDetails", JSONSerializer.parseObjectToJSON(checkDetails, false));
		ret.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, false));
		ret.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, false));
		ret.addProperty("logDescription", JSONSerializer.parseObjectToJSON(logDescription, false));
		ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
		return ret;
	}

	/**
	 * Does nothing, so merging another command into this one leaves all fields unchanged.
	 */
	public void merge(Command command) {
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}
	
	public byte getMode() {
		return mode;
	}
	
	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	public String getLogComment() {
		return logComment;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogUser() {
		return logUser;
	}
	
	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getLogDescription() {
		return logDescription;
	}
	
	public void setCheckDetails(HashMap<String, String> checkDetails) {
		this.checkDetails = checkDetails;
	}

	public HashMap<String, String> getCheckDetails() {
		return checkDetails;
	}
	
	private HashMap<String, String> checkDetails = new HashMap<String, String>();
	
	private String logComment = "";
	private String logUser = "";
	private String logDescription = "";
	
	private byte mode = -1;

	@Override
	public CheckBrokenProfilesCommandReturnValue getCommandReturnValueInstance() {
		return new CheckBrokenProfilesCommandReturnValue();
	}	
}
