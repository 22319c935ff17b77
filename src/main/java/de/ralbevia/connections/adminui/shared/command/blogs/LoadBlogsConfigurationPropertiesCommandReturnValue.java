/*
 * Reply to the blog configuration command, carrying the configuration groups, a success flag for
 * an update and a result message. initializeFromJson reads the same keys that getJSONMap writes,
 * so the two methods must keep matching names. Defaults give an empty group list, false and an
 * empty message until values are read or set.
 */
package de.ralbevia.connections.adminui.shared.command.blogs;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoadBlogsConfigurationPropertiesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 5979759210732509852L;

	/**
	 * Starts as an empty list, so getGroups never returns null unless setGroups is given null.
	 */
	private List<ConfigurationGroupTO> groups = new ArrayList<ConfigurationGroupTO>();
	
	private boolean updatedSuccessfully = false;
	
	private String resultMessage = "";
	
	@Override
	public void initializeFromJson(JSONObject json) {
		
		// resultMessage and updatedSuccessfully are read without a presence check, so the reply
		// JSON must contain both keys.
		resultMessage = json.getProperty("resultMessage").getString();
		
		updatedSuccessfully = json.getProperty("updatedSuccessfully").getBoolean();
		
		JSON groupArray = json.getProperty("groups");
		
		// A non-array "groups" value leaves the current list in place, which is the initial empty
		// list on a new object; an array replaces it with a new list holding one
		// ConfigurationGroupTO per element, in order.
		if(groupArray instanceof JSONArray) {
			groups = new ArrayList<ConfigurationGroupTO>();
			for(int i = 0; i < ((JSONArray)groupArray).size(); i++) {
				groups.add(ConfigurationGroupTO.initializeFromJSON(((JSONArray)groupArray).getObject(i)));
			}
		}
	}
	
	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		
		object.addProperty("groups", JSONSerializer.parseObjectToJSON(this.groups, false));
		
		object.addProperty("updatedSuccessfully", JSONSerializer.parseObjectToJSON(this.updatedSuccessfully, false));
		
		object.addProperty("resultMessage", JSONSerializer.parseObjectToJSON(this.resultMessage, false));

		return object;
	}

	public List<ConfigurationGroupTO> getGroups() {
		return groups;
	}

	public void setGroups(List<ConfigurationGroupTO> groups) {
		this.groups = groups;
	}

	public boolean isUpdatedSuccessfully() {
		return updatedSuccessfully;
	}

	public void setUpdatedSuccessfully(boolean updatedSuccessfully) {
		this.updatedSuccessfully = updatedSuccessfully;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

}
