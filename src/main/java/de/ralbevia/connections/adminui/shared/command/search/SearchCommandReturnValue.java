/*
 * Holds the configuration properties returned for a search and converts them to and from JSON,
 * writing the list under properties next to a ___className entry and reading it back element by
 * element.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchCommandReturnValue implements JSONCommandReturnValue {
    private static final long serialVersionUID = -5260315473355135455L;

    /**
     * Stays null until setProperties is called or an array arrives under properties.
     */
    private List<ConfigurationPropertyTO> properties;

    @Override
    public void initializeFromJson(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject json) {
        final JSON propArray = json.getProperty("properties");
        
        // When properties is not a JSON array, the field is left as it was rather than emptied.
        if (propArray instanceof JSONArray) {
            // A fresh list replaces any earlier one, with each element converted by
            // ConfigurationPropertyTO.initializeFromJSON in array order, so two elements give a
            // list of size two.
            properties = new ArrayList<ConfigurationPropertyTO>();
            
            for (int i = 0; i < ((JSONArray) propArray).size(); i++) {
                properties.add(ConfigurationPropertyTO.initializeFromJSON(((JSONArray) propArray).getObject(i)));
            }
        }
    }

    @Override
    public de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject getJSONMap(boolean includechildren)
            throws SharedException {
        final JSONObject object = new JSONObject();
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        // The list is handed to the serializer whole, and includechildren is not consulted.
        object.addProperty("properties", JSONSerializer.parseObjectToJSON(this.properties, false));
        
        return object;
    }

    public List<ConfigurationPropertyTO> getProperties() {
        return properties;
    }

    /**
     * Keeps the caller's list reference, not a copy.
     */
    public void setProperties(List<ConfigurationPropertyTO> properties) {
        this.properties = properties;
    }
}
