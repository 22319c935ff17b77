/*
 * Holds a list of configuration properties and moves it to and from JSON under the key
 * configurationPropertyTOs. getConfigurationPropertyTOsMap offers a second view of the same list,
 * indexed by each property's label.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadApplicationGroupPropertiesCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = 3663820816237403853L;

    private List<ConfigurationPropertyTO> configurationPropertyTOs;

    public void initializeFromJson(JSONObject json) {
        JSON configurationArray = json.getProperty("configurationPropertyTOs");
        // A missing or non-array property keeps the existing list, which is null on a fresh
        // instance. Otherwise a new list is filled in array order.
        if (configurationArray instanceof JSONArray) {
            configurationPropertyTOs = new ArrayList<ConfigurationPropertyTO>();
            for (int i = 0; i < ((JSONArray) configurationArray).size(); i++) {
                configurationPropertyTOs.add(
                        ConfigurationPropertyTO.initializeFromJSON(
                                ((JSONArray) configurationArray).getObject(i)));
            }
        }
    }

    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject object = new JSONObject();
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

        // This key must match the one read in initializeFromJson, or the list is lost on the way
        // back. includechildren is ignored.
        object.addProperty("configurationPropertyTOs", JSONSerializer.parseObjectToJSON(configurationPropertyTOs, false));

        return object;
    }

    public List<ConfigurationPropertyTO> getConfigurationPropertyTOs() {
        return configurationPropertyTOs;
    }

    /**
     * Builds a new HashMap on every call, so edits to the returned map do not touch the list,
     * though the property objects themselves are shared. A null list yields an empty map. If two
     * properties share a label, the later one wins: labels a, b, a give a map of two entries, with
     * the third element stored under a.
     */
    public Map<String, ConfigurationPropertyTO> getConfigurationPropertyTOsMap() {
        Map<String, ConfigurationPropertyTO> map = new HashMap<String, ConfigurationPropertyTO>();
        if (null != configurationPropertyTOs) {
            for (ConfigurationPropertyTO property : configurationPropertyTOs) {
                map.put(property.getLabel(), property);
            }
        }
        return map;
    }

    public void setConfigurationPropertyTOs(List<ConfigurationPropertyTO> configurationPropertyTOs) {
        this.configurationPropertyTOs = configurationPropertyTOs;
    }
}
