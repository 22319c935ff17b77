/*
 * Returns the answer to LanguageSelectorCommand: a list of configuration properties and an error
 * message, starting as an empty list and an empty string. getJSONMap writes
 * "configurationProperties", "errorMessage" and "___className". initializeFromJson reads those
 * keys back and rebuilds each property through ConfigurationPropertyTO.initializeFromJSON.
 */
package de.ralbevia.connections.adminui.shared.command.general;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectorCommandReturnValue implements JSONCommandReturnValue{

	private static final long serialVersionUID = -3824050563412942671L;
	
	private List<ConfigurationPropertyTO> configurationProperties = new ArrayList<ConfigurationPropertyTO>();
	private String errorMessage = "";
	
	@Override
	public void initializeFromJson(JSONObject json) {
		// An empty string, rather than null, means no error was set.
		this.errorMessage = json.getProperty("errorMessage").getString();
		JSON configurationArray = json.getProperty("configurationProperties");
		
				// The list is replaced only when the property is a JSON array; any other value
				// keeps the empty default.
				if(configurationArray instanceof JSONArray) {
					// A fresh list is built, so a list obtained earlier through the getter is not
					// modified.
					this.configurationProperties = new ArrayList<ConfigurationPropertyTO>();
					for(int i = 0; i < ((JSONArray)configurationArray).size();i++) {
						// Each array entry is cast to JSONObject before conversion, so an element
						// of another JSON kind throws a ClassCastException.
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
		// includechildren is not consulted; the list is always serialized in full.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("configurationProperties", JSONSerializer.parseObjectToJSON(this.configurationProperties, false));
		object.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(this.errorMessage, false));
		return object;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ConfigurationPropertyTO> getConfigurationProperties() {
		return configurationProperties;
	}

	public void setConfigurationProperties(List<ConfigurationPropertyTO> configurationProperties) {
		this.configurationProperties = configurationProperties;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
