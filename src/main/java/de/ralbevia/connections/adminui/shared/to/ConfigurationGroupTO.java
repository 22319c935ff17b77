/*
 * Holds one named group of configuration properties for transfer between client and server,
 * together with display texts (title, short name, description, tooltip) and default values. The
 * property list is the main data. getBasicProperties splits it into basic and advanced lists, and
 * getPropertiesMap and getPropertiesLabelMap index it by name and by label; all four derived
 * collections are kept in fields. getJSONMap writes those fields as they stand, so they carry
 * whatever the last getter calls left in them, and initializeFromJson restores them from the same
 * keys. Setters turn null texts into empty strings, while values read from JSON are assigned as
 * they come.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationGroupTO extends AbstractTO implements IsSerializable, Serializable {

    private static final long serialVersionUID = 5362661185954906213L;

    /**
     * Main list; every derived list and map below is built from it by the getters.
     */
    private List<ConfigurationPropertyTO> properties = new ArrayList<ConfigurationPropertyTO>();
    /**
     * The text fields start as null with the default constructor; initializeFromJson assigns them
     * directly, so only the setters and getDescription/getTooltip map null to "".
     */
    private String shortname;

    private String description;
    private String tooltip;
    private String defaultValues;
    private String title;
    private String defaultValue;
    /**
     * Filled by getPropertiesMap, keyed by property name.
     */
    private Map<String, ConfigurationPropertyTO> propertiesMap = new HashMap<String, ConfigurationPropertyTO>();

    /**
     * Package-private caches filled by getBasicProperties; they stay empty until that method runs
     * or JSON supplies them.
     */
    ArrayList<ConfigurationPropertyTO> basicProperties = new ArrayList<ConfigurationPropertyTO>();
    ArrayList<ConfigurationPropertyTO> advancedProperties = new ArrayList<ConfigurationPropertyTO>();

    /**
     * Filled by getPropertiesLabelMap, keyed by property label.
     */
    private Map<String, ConfigurationPropertyTO> propertiesLabelMap = new HashMap<String, ConfigurationPropertyTO>();

    public ConfigurationGroupTO() {
    }
	
	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// The derived lists and maps are written from the fields, not through their getters, so
		// call getBasicProperties, getPropertiesMap and getPropertiesLabelMap first if the output
		// must reflect the current properties.
		JSONObject ret = super.getJSONMap(includeChildren);
		
		ret.addProperty("shortname", JSONSerializer.parseObjectToJSON(shortname, false));
		ret.addProperty("description", JSONSerializer.parseObjectToJSON(description, false));
		ret.addProperty("tooltip", JSONSerializer.parseObjectToJSON(tooltip, false));
		ret.addProperty("defaultValues", JSONSerializer.parseObjectToJSON(defaultValues, false));
		ret.addProperty("title", JSONSerializer.parseObjectToJSON(title, false));
		ret.addProperty("defaultValue", JSONSerializer.parseObjectToJSON(defaultValue, false));
		ret.addProperty("properties", JSONSerializer.parseObjectToJSON(properties, false));
		ret.addProperty("basicProperties", JSONSerializer.parseObjectToJSON(basicProperties, false));
		ret.addProperty("advancedProperties", JSONSerializer.parseObjectToJSON(advancedProperties, false));
		ret.addProperty("propertiesMap", JSONSerializer.parseObjectToJSON(propertiesMap, false));
		ret.addProperty("propertiesLabelMap", JSONSerializer.parseObjectToJSON(propertiesLabelMap, false));
		
		return ret;
	}
	
	@Override
	public void initializeFromJson(JSONObject jsn) {
		super.initializeFromJson(jsn);
		
		// Texts are assigned directly, bypassing the setters' null-to-"" mapping.
		shortname = jsn.getProperty("shortname").getString();
		description = jsn.getProperty("description").getString();
		tooltip = jsn.getProperty("tooltip").getString();
		defaultValues = jsn.getProperty("defaultValues").getString();
		title = jsn.getProperty("title").getString();
		defaultValue = jsn.getProperty("defaultValue").getString();
		
		//properties
		JSON propertyArray = jsn.getProperty("properties");
			
		// When the value is not a JSONArray, the existing list is kept; otherwise it is replaced,
		// and each element is converted by ConfigurationPropertyTO.initializeFromJSON.
		if (propertyArray instanceof JSONArray) {
			properties = new ArrayList<ConfigurationPropertyTO>();
			
			for (int i = 0; i < ((JSONArray) propertyArray).size(); i++) {
				properties.add(ConfigurationPropertyTO.initializeFromJSON(((JSONArray) propertyArray).getObject(i)));
			}
		}
		
		//basicProperties
		JSON basicPropertyArray = jsn.getProperty("basicProperties");
					
		if (basicPropertyArray instanceof JSONArray) {
			basicProperties = new ArrayList<ConfigurationPropertyTO>();
			
			for (int i = 0; i < ((JSONArray) basicPropertyArray).size(); i++) {
				basicProperties.add(ConfigurationPropertyTO.initializeFromJSON(((JSONArray) basicPropertyArray).getObject(i)));
			}
		}
		
		//advancedProperties
		JSON advancedPropertiesArray = jsn.getProperty("advancedProperties");
					
		if (advancedPropertiesArray instanceof JSONArray) {
			advancedProperties = new ArrayList<ConfigurationPropertyTO>();
			
			for (int i = 0; i < ((JSONArray) advancedPropertiesArray).size(); i++) {
				advancedProperties.add(ConfigurationPropertyTO.initializeFromJSON(((JSONArray) advancedPropertiesArray).getObject(i)));
			}
		}

		//propertiesMap
		JSON propertiesMapJson = jsn.getProperty("propertiesMap");
				
		// A value that is not a JSONObject leaves the existing map in place; inside the map,
		// entries whose value is not an object are kept with a null value, so the key set still
		// matches the JSON.
		if (propertiesMapJson instanceof JSONObject) {
			propertiesMap = new HashMap<String, ConfigurationPropertyTO>();
			
			for (String key : ((JSONObject) propertiesMapJson).keySet()) {
				JSON value = ((JSONObject) propertiesMapJson).getProperty(key);
				
				if (value instanceof JSONObject) {
					propertiesMap.put(key, ConfigurationPropertyTO.initializeFromJSON(value));
				} else {
					propertiesMap.put(key, null);
				}
			}
		}
		
		//propertiesLabelMap
		JSON propertiesLabelMapJson = jsn.getProperty("propertiesLabelMap");
					
		if (propertiesLabelMapJson instanceof JSONObject) {
			propertiesLabelMap = new HashMap<String, ConfigurationPropertyTO>();
			
			for (String key : ((JSONObject) propertiesLabelMapJson).keySet()) {
				JSON value = ((JSONObject) propertiesLabelMapJson).getProperty(key);
				
				if (value instanceof JSONObject) {
					propertiesLabelMap.put(key, ConfigurationPropertyTO.initializeFromJSON(value));
				} else {
					propertiesLabelMap.put(key, null);
				}
			}
		}
	}
	
	/**
	 * Throws RuntimeException when the "___className" property differs from this class's fully
	 * qualified name; non-objects give null.
	 */
	public static ConfigurationGroupTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			String classname = ((JSONObject) object).getProperty("___className").getString();
			String targetClassname = ConfigurationGroupTO.class.getName();
			
			if (targetClassname.equals(classname)) {
				ConfigurationGroupTO ret = new ConfigurationGroupTO();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			} else {
				throw new RuntimeException(object + " ist kein ConfigurationGroupTO objekt");
			}
		} else {
			return null;
		}
	}

    /**
     * uid and creationDate must be non-null, since uid.toString() and creationDate.getTime() are
     * called on them; the uid is stored as its decimal text, e.g. 17L becomes "17", and the date
     * as epoch milliseconds.
     */
    public ConfigurationGroupTO(Long uid, String name, List<ConfigurationPropertyTO> properties, Date creationDate) {
        super.setName(name);
        setProperties(properties);
        setUid(uid.toString());
        setCreationDateLong(creationDate.getTime());
    }

    public List<ConfigurationPropertyTO> getProperties() {
        return properties;
    }

    @Override
    public ConfigurationGroupTO clone() {
        // Only the name and a copy of each property, made by that property's clone(), are carried
        // over; uid, texts, defaults and the derived lists and maps keep the new object's initial
        // values.
        ConfigurationGroupTO clone = new ConfigurationGroupTO();
        clone.setName(getName());
        List<ConfigurationPropertyTO> clonedProps = new ArrayList<ConfigurationPropertyTO>();
        for (ConfigurationPropertyTO prop : properties) {
            clonedProps.add(prop.clone());
        }
        clone.setProperties(clonedProps);
        return clone;
    }

    public void setProperties(List<ConfigurationPropertyTO> properties) {
        this.properties = properties;
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Null becomes "", so getTitle returns null only if the value came from JSON or was never
        // set.
        this.title = title == null ? "" : title;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname == null ? "" : shortname;
    }

    @Override
    public String getDescription() {
        if (description == null) {
            return "";
        }
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /**
     * A property counts as advanced if its name contains "server", "cluster" or "port" anywhere as
     * a plain substring. For example, "mail.smtp.port" is advanced and "maxRecipients" is basic.
     * Both lists held in the fields are cleared and refilled on each call.
     */
    public List<ConfigurationPropertyTO> getBasicProperties() {
        // Clearing first stops repeated calls from adding the same property twice.
        basicProperties.clear();
        advancedProperties.clear();

        for (ConfigurationPropertyTO configurationPropertyTO : getProperties()) {
            if (!configurationPropertyTO.getName().contains("server") && !configurationPropertyTO.getName().contains("cluster") && !configurationPropertyTO.getName().contains("port")) {

                basicProperties.add(configurationPropertyTO);
            } else {
                advancedProperties.add(configurationPropertyTO);
            }
        }
        return basicProperties;
    }

    /**
     * Returns the list left by the last getBasicProperties call, setAdvancedProperties or
     * initializeFromJson; before any of these it is empty.
     */
    public ArrayList<ConfigurationPropertyTO> getAdvancedProperties() {

        return advancedProperties;
    }

    public void setAdvancedProperties(ArrayList<ConfigurationPropertyTO> advancedProperties) {
        // Null becomes a fresh empty list so the clear() and add() calls in getBasicProperties
        // still work.
        this.advancedProperties = advancedProperties == null ? new ArrayList<ConfigurationPropertyTO>() : advancedProperties;
    }

    public String getTooltip() {
        if (tooltip != null) {
            return tooltip;
        }
        return "";
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip == null ? "" : tooltip;
    }

    public Map<String, ConfigurationPropertyTO> getPropertiesMap() {
        // Entries are added or overwritten by name but never removed, so a property dropped from
        // the list stays in the map; of two properties with the same name, the later one in the
        // list wins.
        for (ConfigurationPropertyTO configurationPropertyTO : properties) {
            propertiesMap.put(configurationPropertyTO.getName(), configurationPropertyTO);
        }

        return propertiesMap;
    }

    public Map<String, ConfigurationPropertyTO> getPropertiesLabelMap() {
        for (ConfigurationPropertyTO configurationPropertyTO : properties) {
            // Same rule as getPropertiesMap but keyed by label: old labels stay, and of two equal
            // labels the later property wins.
            propertiesLabelMap.put(configurationPropertyTO.getLabel(), configurationPropertyTO);
        }
        return propertiesLabelMap;
    }

    public void setPropertiesMap(Map<String, ConfigurationPropertyTO> propertiesMap) {
        // The given map becomes the store that later getPropertiesMap calls add to; after null
        // here, the next such call throws NullPointerException.
        this.propertiesMap = propertiesMap;
    }

    public String getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(String defaultValues) {

        this.defaultValues = defaultValues == null ? "" : defaultValues;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue == null ? "" : defaultValue;
    }

}
