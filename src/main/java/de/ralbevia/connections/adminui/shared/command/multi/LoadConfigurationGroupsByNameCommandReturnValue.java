/*
 * Holds a list of configuration groups and moves it to and from JSON under the key groups, beside
 * a ___className entry.
 */
package de.ralbevia.connections.adminui.shared.command.multi;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoadConfigurationGroupsByNameCommandReturnValue
    implements JSONCommandReturnValue {

    private static final long serialVersionUID = -1142985072323536133L;
    /**
     * Starts as an empty list, so an unfilled result serializes an empty list and getGroups
     * returns a list rather than null.
     */
    private List<ConfigurationGroupTO> groups = new ArrayList<ConfigurationGroupTO>();

    public LoadConfigurationGroupsByNameCommandReturnValue() {
    }

    @Override
    public void initializeFromJson(JSONObject json) {
        JSON groupArray = json.getProperty("groups");
        // Missing or non-array input leaves the current list untouched. An array replaces it with
        // a new list holding one ConfigurationGroupTO per element, in order.
        if (groupArray instanceof JSONArray) {
            groups = new ArrayList<ConfigurationGroupTO>();
            for (int i = 0; i < ((JSONArray) groupArray).size(); i++) {
                groups.add(
                        ConfigurationGroupTO.initializeFromJSON(
                                ((JSONArray) groupArray).getObject(i)));
            }
        }
    }

    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject object = new JSONObject();
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

        // includechildren plays no part; only the class name and the list are written.
        object.addProperty("groups", JSONSerializer.parseObjectToJSON(groups, false));

        return object;
    }

    public List<ConfigurationGroupTO> getGroups() {
        return groups;
    }

    public void setGroups(List<ConfigurationGroupTO> groups) {
        this.groups = groups;
    }
}
