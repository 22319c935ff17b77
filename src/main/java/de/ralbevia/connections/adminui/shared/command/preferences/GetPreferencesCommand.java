/*
 * Request for loading and saving preferences. A string mode selects the action, and a string map
 * carries the preference values, together with a description and five log fields. The public
 * constants are fixed strings (setting names, authentication type values and the two form-based
 * mode values) that other code compares by their exact text. getJSONMap and initializeFromJson use
 * matching keys; the log date is restored from a long through new Date(long).
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.Date;
import java.util.Map;

@CommandBean("getPreferencesCommandImpl")
@SuppressWarnings("serial")
public class GetPreferencesCommand implements JSONCommand<GetPreferencesCommandReturnValue> {

	private static final long serialVersionUID = -2975425045499420336L;

	/**
	 * The values are the stored setting names; changing a string changes which entry is written or
	 * found, so edit the text with care.
	 */
	public static final String REST_USER = "restRunasUser";
	
	public static final String REST_USER_PASS = "restRunasUserPass";
	
	
	public static final String REST_AUTHENTICATION_TYPE = "restAuthenticationType";
	
	
	/**
	 * These two are values, not names: "form" and "basic" are the choices for the REST
	 * authentication type.
	 */
	public static final String REST_AUTHENTICATION_TYPE_FORMBASED = "form";
	
	public static final String REST_AUTHENTICATION_TYPE_BASIC = "basic";
	
	public static final String CAT_MAIL_ADDRESS = "catMAilAddress";
	public static final String DMGR_BOOTSTRAP_PORT = "dmgrBootstrapPort";
	public static final String DMGR_SOAP_PORT = "dmgrSoapPort";
	public static final String DMGR_URL = "dmgrUrl";
	public static final String MAIL_SERVER = "mailserver";
	public static final String MAIL_USER = "mailUser";
	public static final String MAIL_USER_PASS = "mailUserPass";
	public static final String MBEAN_USER = "mbeanUser";
	public static final String MBEAN_USER_PASS = "mbeanUserPass";
	public static final String SENDER_MAIL_ADDRESS = "sendermailaddress";
	public static final String MAIL_REQUIRES_AUTH = "mailrequiresauthentication";
	public static final String CAT_FILE_DIR = "catFileDirectory";
	public static final String REST_TIMEOUT_SECONDS = "restTimeout";
	public static final String WRITE_DB = "writeDb";
	public static final String REST_HOSTNAME = "restHostname";
	public static final String REST_SSL_PROTOCOL = "restSslProtocol";
	public static final String LDAP_EMAIL = "ldapMail";
	public static final String LDAP_UID = "ldapUid";
	public static final String LDAP_LOGINID = "ldapLoginId";
	
	
	
	/**
	 * The modes here are Strings, unlike the byte modes of the other commands, so compare them
	 * with equals, not ==.
	 */
	public static final String MODE_LOAD_FORMBASED_AUTHENTICATION_SETTINGS = "loadFormbasedAuthentication";
	public static final String MODE_SAVE_FORMBASED_AUTHENTICATION_SETTINGS = "saveFormbasedAuthentication";
	
	public static final String FORMBASEDAUTH_TYPE = "formbasedAuthType";
	public static final String FORMBASEDAUTH_STANDARD = "formbasedAuthTypeStandard";
	public static final String FORMBASEDAUTH_INDIVIDUAL = "formbasedAuthTypeIndividual";
	public static final String FORMBASEDAUTH_URL = "formbasedAuthUrl";
	public static final String FORMBASEDAUTH_USERNAME = "formbasedAuthUsername";
	public static final String FORMBASEDAUTH_PASSWORD = "formbasedAuthPassword";
	
	public static final String CAT_TITLE = "cat_title";
	
	public static final String ORIGINALLY_POSTEDBY_INACTIVE = "originallyPostedByInactive";
	
	
	
	/**
	 * Null until set or read from JSON, unlike mode, which starts empty.
	 */
	private String description;

	/**
	 * Intentionally empty: nothing from another command is combined into this one.
	 */
	public void merge(Command command) {
		// hier gibts nix zu mergen
	}
	
	/**
	 * The empty default matches neither MODE_ constant.
	 */
	private String mode = "";
	

	/**
	 * Null until setValuesMap is called or a JSONObject is read, and getJSONMap passes it on as it
	 * is.
	 */
	private Map<String, String> valuesMap;
	
	/**
	 * All five log fields default to null.
	 */
	private String getApplicationLogUser;
	private Date getApplicationLogDate;
	private String getApplicationLogDescription;
	private String getApplicationLogInfo;
	private String getApplicationLogComment;
	
	@Override
	public void initializeFromJson(JSONObject originalData) {
		
		this.description = originalData.getProperty("description").getString();
		this.mode = originalData.getProperty("mode").getString();
		this.getApplicationLogUser = originalData.getProperty("getApplicationLogUser").getString();
		// Rebuilt from getLong as milliseconds since the epoch, as java.util.Date expects.
		// getJSONMap writes the Date object, so its serialized form must be one that getLong reads
		// back as that number.
		this.getApplicationLogDate = new Date(originalData.getProperty("getApplicationLogDate").getLong());
		this.getApplicationLogDescription = originalData.getProperty("getApplicationLogDescription").getString();
		this.getApplicationLogInfo = originalData.getProperty("getApplicationLogInfo").getString();
		this.getApplicationLogComment = originalData.getProperty("getApplicationLogComment").getString();

		
		JSON valueMapJson = originalData.getProperty("valuesMap");
		// The map is replaced only when "valuesMap" is a JSONObject; otherwise the current map
		// (null by default) is kept.
		if(valueMapJson instanceof JSONObject){
			valuesMap = valueMapJson.getStringHashMap();
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		object.addProperty("description", JSONSerializer.parseObjectToJSON(description,false));
		// The map is serialized as it is, including when it is null.
		object.addProperty("valuesMap", JSONSerializer.parseObjectToJSON(valuesMap,false));
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(mode,false));
		
		object.addProperty("getApplicationLogUser", JSONSerializer.parseObjectToJSON(getApplicationLogUser,false));
		object.addProperty("getApplicationLogDate", JSONSerializer.parseObjectToJSON(getApplicationLogDate,false));
		object.addProperty("getApplicationLogDescription", JSONSerializer.parseObjectToJSON(getApplicationLogDescription,false));
		object.addProperty("getApplicationLogInfo", JSONSerializer.parseObjectToJSON(getApplicationLogInfo,false));
		object.addProperty("getApplicationLogComment", JSONSerializer.parseObjectToJSON(getApplicationLogComment,false));
		
		return object;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
	
	
	
	/**
	 * setzt die Propertymap
	 * @param valuesMap
	 */
	public void setValuesMap(Map<String, String> valuesMap) {
		// Keeps the caller's map itself, so later changes to that map are seen by this command.
		this.valuesMap = valuesMap;
	}
	
	/**
	 * liefert die Propertymap
	 * @return
	 */
	public Map<String, String> getValuesMap() {
		return valuesMap;
	}
	
	
	public String getMode() {
		return mode;
	}

	public void setGetApplicationLogUser(String getApplicationLogUser) {
		this.getApplicationLogUser = getApplicationLogUser;
	}

	public String getGetApplicationLogUser() {
		return getApplicationLogUser;
	}

	public void setGetApplicationLogDate(Date getApplicationLogDate) {
		this.getApplicationLogDate = getApplicationLogDate;
	}

	public Date getGetApplicationLogDate() {
		return getApplicationLogDate;
	}

	public void setGetApplicationLogDescription(String getApplicationLogDescription) {
		this.getApplicationLogDescription = getApplicationLogDescription;
	}

	public String getGetApplicationLogDescription() {
		return getApplicationLogDescription;
	}

	public void setGetApplicationLogInfo(String getApplicationLogInfo) {
		this.getApplicationLogInfo = getApplicationLogInfo;
	}

	public String getGetApplicationLogInfo() {
		return getApplicationLogInfo;
	}

	public void setGetApplicationLogComment(String getApplicationLogComment) {
		this.getApplicationLogComment = getApplicationLogComment;
	}

	public String getGetApplicationLogComment() {
		return getApplicationLogComment;
	}
	
	@Override
	public GetPreferencesCommandReturnValue getCommandReturnValueInstance() {
		return new GetPreferencesCommandReturnValue();
	}
}
