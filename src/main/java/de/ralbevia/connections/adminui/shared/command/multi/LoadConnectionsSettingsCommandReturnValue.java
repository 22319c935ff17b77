/*
 * Carries a list of connections settings as a command result and converts it to and from
 * JSONSerializer's JSON tree types. getJSONMap writes a class-name tag and the list under
 * "settings", and initializeFromJson rebuilds the list element by element through
 * ConnectionsSettingTO.initializeFromJSON.
 */
package de.ralbevia.connections.adminui.shared.command.multi;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConnectionsSettingTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoadConnectionsSettingsCommandReturnValue implements
		JSONCommandReturnValue {

	private static final long serialVersionUID = -7321235021820270259L;
	
	private List<ConnectionsSettingTO> settings;

	@Override
	public void initializeFromJson(JSONSerializer.JSONObject json) {
		// If "settings" is not a JSONArray, the list keeps its earlier value, which is null on a
		// fresh instance; an empty array gives an empty list, not null.
		JSON settingArray = json.getProperty("settings");
		if (settingArray instanceof JSONArray) {
			this.settings = new ArrayList<ConnectionsSettingTO>();
			for (int i = 0; i < ((JSONArray) settingArray).size(); i++) {
				this.settings.add(ConnectionsSettingTO.initializeFromJSON(((JSONArray) settingArray).getObject(i)));
			}
		}
	
			
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// The tag holds the runtime class name, so a subclass writes its own name rather than this
		// class's.
		object.addProperty("___className", JSONSerializer
				.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("settings", JSONSerializer.parseObjectToJSON(this.settings, false));
		
		return object;
	}

	public List<ConnectionsSettingTO> getSettings() {
		return settings;
	}

	public void setSettings(List<ConnectionsSettingTO> settings) {
		this.settings = settings;
	}

}
