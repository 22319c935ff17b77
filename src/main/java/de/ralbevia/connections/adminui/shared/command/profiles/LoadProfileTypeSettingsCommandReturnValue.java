/*
 * Holds the reply to LoadProfileTypeSettingsCommand: a list of configuration groups and an error
 * text, written to and read from JSON under the keys groups and error.
 */
package de.ralbevia.connections.adminui.shared.command.profiles;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoadProfileTypeSettingsCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 2165911423818515157L;

	private List<ConfigurationGroupTO>	groups	= new ArrayList<ConfigurationGroupTO>();

	/**
	 * Starts as an empty string rather than null, and initializeFromJson overwrites it with
	 * whatever the error property yields.
	 */
	private String error = "";
	
	public LoadProfileTypeSettingsCommandReturnValue(){
		
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		
		this.error = json.getProperty("error").getString();

		JSON groupArray = json.getProperty("groups");
		if(groupArray instanceof JSONArray){
			groups = new ArrayList<ConfigurationGroupTO>();
			for(int i = 0; i < ((JSONArray) groupArray).size();i++){
				groups.add(ConfigurationGroupTO.initializeFromJSON(((JSONArray)groupArray).getObject(i)));
			}
		}
		
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("groups", JSONSerializer.parseObjectToJSON(groups, false));
		object.addProperty("error", JSONSerializer.parseObjectToJSON(error, false));
		return object;
	}

	public List<ConfigurationGroupTO> getGroups() {
		// Returns the held list itself, not a copy.
		return groups;
	}

	public void setGroups(List<ConfigurationGroupTO> list) {
		this.groups = list;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}


}
