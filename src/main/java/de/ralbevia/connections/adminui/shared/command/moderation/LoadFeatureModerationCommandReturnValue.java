/*
 * Holds the answer to a feature moderation load: a list of configuration groups and a success
 * flag. initializeFromJson rebuilds the groups through ConfigurationGroupTO.initializeFromJSON and
 * then reads the flag. getJSONMap writes both under the same keys, after the class name.
 */
package de.ralbevia.connections.adminui.shared.command.moderation;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoadFeatureModerationCommandReturnValue implements JSONCommandReturnValue {

	/**
	 * There is no initializer, so the list is null until it is set or a JSONArray is read.
	 */
	private List<ConfigurationGroupTO> groups;

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;
	
	/**
	 * success starts false, so a result that was never filled reads as a failure.
	 */
	private boolean success = false;
	
	@Override
	public void initializeFromJson(JSONObject json) {
		JSON groupArray = json.getProperty("groups");
		// groups is assigned only when the property is a JSONArray; any other value leaves the
		// field as it was, which is null on a fresh instance.
		if (groupArray instanceof JSONArray) {
			groups = new ArrayList<ConfigurationGroupTO>();
			for (int i = 0; i < ((JSONArray)groupArray).size(); i++) {
				groups.add(ConfigurationGroupTO.initializeFromJSON(((JSONArray)groupArray).getObject(i)));
			}
		}
		// The success flag is read after the groups and is independent of whether any groups were
		// found.
		success = json.getProperty("success").getBoolean();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		// groups may be null here if it was never set, and it is passed to the converter as it is.
		object.addProperty("groups", JSONSerializer.parseObjectToJSON(groups, false));
		object.addProperty("success", JSONSerializer.parseObjectToJSON(success, false));
		return object;
	}
	

	
	public List<ConfigurationGroupTO> getGroups() {
		return groups;
	}

	public void setGroups(List<ConfigurationGroupTO> groups) {
		this.groups = groups;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
	
}
