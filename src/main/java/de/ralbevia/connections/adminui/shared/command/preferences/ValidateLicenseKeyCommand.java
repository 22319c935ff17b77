/*
 * A request for the "validateLicenseKeyCommandImpl" bean that names an action and carries a
 * license key and three audit log strings. getJSONMap writes these five fields plus
 * "___className", and initializeFromJson reads the same five keys back. The ACTION_ constants are
 * values for action. The KEY_ constants are fixed key-name strings.
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("validateLicenseKeyCommandImpl")
public class ValidateLicenseKeyCommand implements JSONCommand<ValidateLicenseKeyCommandReturnValue> {

	/**
	 * Values for action. The field starts as an empty string, which matches none of them.
	 */
	public static final String ACTION_GETINFO = "getInfo";
	public static final String ACTION_SAVEKEY = "saveKey";
	public static final String ACTION_CREATE_USER_WARNING = "user_warning";
	public static final String ACTION_CREATE_LICENSE_WARNING = "license_warning";
	public static final String ACTION_CREATE_SWM_WARNING = "swm_warning";
	/**
	 * Key names whose strings differ from the constant names; for example, KEY_MAINTENANCE_EXPIRE
	 * is "maintExpire". Callers must use the constants rather than rebuild the strings.
	 */
	public static final String KEY_NUMBER_ACTIVE_USERS = "numActCatKey";
	public static final String KEY_LICENSE_EXPIRE = "licenseExpire";
	public static final String KEY_MAINTENANCE_EXPIRE = "maintExpire";

	private static final long serialVersionUID = 3654600508900021643L;

	public static final String KEY_NUMBER_ACTIVE_EXTERNAL_USERS = "numberActiveExternalUseres";

	/**
	 * Unlike the other strings, this field starts as null, so a command serialized before setKey
	 * passes null to parseObjectToJSON.
	 */
	private String key;

	private String action = "";

	private String logUser = "";

	private String logDescription = "";

	private String logComment = "";

	
	@Override
	public void initializeFromJson(JSONObject json) {
		// Reads back the five keys written by getJSONMap; the "___className" entry is not read.
		this.key = json.getProperty("key").getString();
		this.action = json.getProperty("action").getString();
		this.logUser = json.getProperty("logUser").getString();
		this.logDescription = json.getProperty("logDescription").getString();
		this.logComment = json.getProperty("logComment").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		
		object.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
        
		object.addProperty("key", JSONSerializer.parseObjectToJSON(key,false));
		object.addProperty("action", JSONSerializer.parseObjectToJSON(action,false));
		object.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser,false));
		object.addProperty("logDescription", JSONSerializer.parseObjectToJSON(logDescription,false));
		object.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment,false));
		
		return object;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Merging another command into this one has no effect.
	 */
	public void merge(Command command) {
		// nothing to merge
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogDescription() {
		return logDescription;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getLogComment() {
		return logComment;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	/**
	 * Supplies the result type that answers this command.
	 */
	@Override
	public ValidateLicenseKeyCommandReturnValue getCommandReturnValueInstance() {
		return new ValidateLicenseKeyCommandReturnValue();
	}
	
}
