/*
 * Requests loading or saving of language configuration properties; mode is MODE_LOAD (0) or
 * MODE_SAVE (1). The request carries a list of ConfigurationPropertyTO, empty by default, and four
 * log strings. getJSONMap writes every field under its own key, plus "___className".
 * initializeFromJson reads the same keys back and rebuilds each property through
 * ConfigurationPropertyTO.initializeFromJSON. The matching result type is
 * LanguageSelectorCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.general;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("languageSelectorCommandImpl")
public class LanguageSelectorCommand implements JSONCommand<LanguageSelectorCommandReturnValue> {

	/**
	 * The two named values for the mode field, sent under the "mode" key.
	 */
	public static final byte MODE_LOAD = 0;
	public static final byte MODE_SAVE = 1;
	
	private static final long serialVersionUID = 4066106803459225928L;

	/**
	 * Starts empty rather than null.
	 */
	private List<ConfigurationPropertyTO> configurationProperties = new ArrayList<ConfigurationPropertyTO>();
	
	/**
	 * Starts at -1, so an unset mode matches neither named constant.
	 */
	private byte mode = -1; 
	private String logUser = "";
	private String logComment = ""; 
	private String logDescription = ""; 
	private String logInformation = "";
	
	
	@Override
	public void initializeFromJson(JSONObject json) {
		
		this.logUser = json.getProperty("logUser").getString();
		this.logComment = json.getProperty("logComment").getString();
		this.logDescription = json.getProperty("logDescription").getString();
		// The key is "logInformation", which must match the key written in getJSONMap;
		// EventConfigurationCommand uses "logInfo" instead.
		this.logInformation = json.getProperty("logInformation").getString();
		
		// Read back as a byte; for example, MODE_LOAD is written as 0 and read as 0.
		this.mode = json.getProperty("mode").getByte();
		JSON configurationArray = json.getProperty("configurationProperties");
		
				// The list is replaced only when the property is a JSON array; otherwise the
				// current list is kept.
				if(configurationArray instanceof JSONArray) {
					// A new list is built, so a list obtained earlier through
					// getConfigurationProperties is left unchanged.
					this.configurationProperties = new ArrayList<ConfigurationPropertyTO>();
					for(int i = 0; i < ((JSONArray)configurationArray).size();i++) {
						// Each entry is cast to JSONObject, so an element of another JSON kind
						// throws a ClassCastException.
						this.configurationProperties.add(
								ConfigurationPropertyTO.initializeFromJSON(
										(JSONObject)((JSONArray)configurationArray).getObject(i)
										)
								);
					}
				}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		// The list is handed whole to parseObjectToJSON; initializeFromJson expects an array of
		// objects under this key.
		object.addProperty("configurationProperties", JSONSerializer.parseObjectToJSON(this.configurationProperties, false));
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(this.mode, false));
		object.addProperty("logUser", JSONSerializer.parseObjectToJSON(this.logUser, false));
		object.addProperty("logComment", JSONSerializer.parseObjectToJSON(this.logComment, false));
		object.addProperty("logDescription", JSONSerializer.parseObjectToJSON(this.logDescription, false));
		object.addProperty("logInformation", JSONSerializer.parseObjectToJSON(this.logInformation, false));
		return object;
	}

	/**
	 * Empty: merging another command leaves this one unchanged.
	 */
	public void merge(Command command) {
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<ConfigurationPropertyTO> getConfigurationProperties() {
		return configurationProperties;
	}

	/**
	 * Stores the given reference as is; passing null makes getJSONMap serialize null.
	 */
	public void setConfigurationProperties(List<ConfigurationPropertyTO> configurationProperties) {
		this.configurationProperties = configurationProperties;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogComment() {
		return logComment;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	public String getLogDescription() {
		return logDescription;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getLogInformation() {
		return logInformation;
	}

	public void setLogInformation(String logInformation) {
		this.logInformation = logInformation;
	}

	@Override
	public LanguageSelectorCommandReturnValue getCommandReturnValueInstance() {
		// Each call returns a new result with an empty list and an empty error message.
		return new LanguageSelectorCommandReturnValue();
	}
}
