/*
 * Holds the outcome of saving configuration properties: an error text and the resulting list of
 * ConfigurationPropertyTO objects, moved to and from JSONSerializer trees under the keys "error"
 * and "configurationPropertyTOs".
 */
package de.ralbevia.connections.adminui.shared.command.multi;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SaveConfigurationPropertiesCommandReturnValue implements
		JSONCommandReturnValue {
	private static final long serialVersionUID = 4593016289499790237L;
	
	/**
	 * Null until set, or until initializeFromJson finds a JSONArray under its key.
	 */
	private List<ConfigurationPropertyTO> configurationPropertyTOs;
	/**
	 * Starts as the empty string rather than null; initializeFromJson overwrites it with whatever
	 * string the "error" key carries.
	 */
	private String error = "";

	public SaveConfigurationPropertiesCommandReturnValue() {

	}

	@Override
	public void initializeFromJson(JSONObject json) {
		this.error = json.getProperty("error").getString();
		JSON configArray = json.getProperty("configurationPropertyTOs");
		// When the key holds no JSONArray, the list is left as it was, null on a fresh instance;
		// array elements are decoded in order, so index i in the JSON becomes index i in the list.
		if (configArray instanceof JSONArray) {
			this.configurationPropertyTOs = new ArrayList<ConfigurationPropertyTO>();
			for (int i = 0; i < ((JSONArray)configArray).size(); i++) {
				this.configurationPropertyTOs.add(ConfigurationPropertyTO.initializeFromJSON(((JSONArray)configArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
	    JSONObject object = new JSONObject();
		// The tag is built from the runtime class, so a subclass records its own name.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("error", JSONSerializer.parseObjectToJSON(this.error, false));
		object.addProperty("configurationPropertyTOs", JSONSerializer.parseObjectToJSON(this.configurationPropertyTOs, false));
		return object;
	}

	/**
	 * @return the configurationPropertyTOs
	 */
	public List<ConfigurationPropertyTO> getConfigurationPropertyTOs() {
		return configurationPropertyTOs;
	}

	/**
	 * @param configurationPropertyTOs the configurationPropertyTOs to set
	 */
	public void setConfigurationPropertyTOs(
			List<ConfigurationPropertyTO> configurationPropertyTOs) {
		this.configurationPropertyTOs = configurationPropertyTOs;
	}

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(String error) {
		this.error = error;
	}

}
