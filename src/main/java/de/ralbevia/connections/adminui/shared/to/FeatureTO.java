/*
 * Holds one feature's settings (enabled, SSL, three URLs, URL prefix) both as typed fields and as
 * ConfigurationPropertyTO entries, kept in a list and in a map keyed by label. Each typed setter
 * updates its field and then either creates the matching property entry or attaches a pending new
 * value to the existing one through updateProperty, so the entry's original value is kept beside
 * the edit. setProperties and setProperty send generic label/value pairs back through those typed
 * setters. getJSONMap and initializeFromJson write and read the same keys, and the static
 * initializeFromJSON checks the "___className" tag before building an instance.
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

public class FeatureTO extends AbstractTO implements IsSerializable, Serializable{
    
    /**
     * These labels are the keys of propertiesMap and the labels given to entries the setters
     * create; setProperty chooses a typed setter by comparing against them.
     */
    public final static String LABEL_SSL_ENABLED = "SSL Enabled";
    public final static String LABEL_ENABLED = "Enabled";
    public final static String LABEL_SSL_URL = "SSL URL";
    public final static String LABEL_INTERSERVICE_URL = "InterService URL";
    public final static String LABEL_URL = "URL";
    public final static String LABEL_CONTEXT_ROOT = "URL Prefix";
    
    
	private static final long serialVersionUID = -5933318485746222457L;
    private String name;
    
    private boolean enabled = false;
    
    private boolean ssl = false;
    
    private String label;
    
    private String url;
    
    private String sslUrl;
    
    private String interServiceUrl;
    
    private String contextRoot;
    
    /**
     * Stored and serialized only; none of the setters in this class sets it.
     */
    private boolean changed;
    
    /**
     * Keyed by property label. The map and the properties list can refer to different objects for
     * one label, because setProperties replaces the list but leaves an existing map entry in
     * place.
     */
    private Map<String, ConfigurationPropertyTO> propertiesMap = new HashMap<String, ConfigurationPropertyTO>();
    
    private List<ConfigurationPropertyTO> properties = new ArrayList<ConfigurationPropertyTO>();

    
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
        // The keys written here must match the keys read in initializeFromJson, or values are lost
        // in a round trip. Base-class fields are added first by the super call.
        JSONObject ret = super.getJSONMap(includeChildren);
        ret.addProperty("name", JSONSerializer.parseObjectToJSON(name, false));
        ret.addProperty("ssl", JSONSerializer.parseObjectToJSON(ssl, false));
        ret.addProperty("changed", JSONSerializer.parseObjectToJSON(changed, false));
        ret.addProperty("enabled", JSONSerializer.parseObjectToJSON(enabled, false));
        ret.addProperty("label", JSONSerializer.parseObjectToJSON(label, false));
        ret.addProperty("url", JSONSerializer.parseObjectToJSON(url, false));
        ret.addProperty("sslUrl", JSONSerializer.parseObjectToJSON(sslUrl, false));
        ret.addProperty("interServiceUrl", JSONSerializer.parseObjectToJSON(interServiceUrl, false));
        ret.addProperty("contextRoot", JSONSerializer.parseObjectToJSON(contextRoot, false));
        ret.addProperty("properties", JSONSerializer.parseObjectToJSON(properties, false));
        ret.addProperty("propertiesMap", JSONSerializer.parseObjectToJSON(propertiesMap, false));
        return ret;
    }

    @Override
    public void initializeFromJson(JSONObject json) {
        super.initializeFromJson(json);
        name = json.getProperty("name").getString();
        ssl = json.getProperty("ssl").getBoolean();
        changed = json.getProperty("changed").getBoolean();
        enabled = json.getProperty("enabled").getBoolean();
        label = json.getProperty("label").getString();
        url = json.getProperty("url").getString();
        sslUrl = json.getProperty("sslUrl").getString();
        interServiceUrl = json.getProperty("interServiceUrl").getString();
        contextRoot = json.getProperty("contextRoot").getString();
        // The list is replaced only when the value is a JSON array; otherwise the current list,
        // empty by default, is kept.
        JSON propertieArray = json.getProperty("properties");
        if(propertieArray instanceof JSONArray){
            properties = new ArrayList<ConfigurationPropertyTO>();
            for (int i = 0; i < ((JSONArray)propertieArray).size(); i++)
                properties.add(ConfigurationPropertyTO.initializeFromJSON(((JSONArray)propertieArray).getObject(i)));
        }
        
        JSON propertiesMapJson = json.getProperty("propertiesMap");
        // Non-object values are stored as null under their key, so the key set of the JSON map is
        // kept even when an entry cannot be rebuilt.
        if(propertiesMapJson instanceof JSONObject){
            propertiesMap = new HashMap<String, ConfigurationPropertyTO>();
            for (String key : ((JSONObject)propertiesMapJson).keySet()) {
                JSON value = ((JSONObject)propertiesMapJson).getProperty(key);
                if(value instanceof JSONObject) {
                    propertiesMap.put(key, ConfigurationPropertyTO.initializeFromJSON(value));
                } else {
                    propertiesMap.put(key, null);
                }
            }
        }
    }

    /**
     * Returns null for anything that is not a JSON object. The class tag must equal this class's
     * exact name, so an object tagged with any other class name, a subclass included, raises a
     * RuntimeException.
     */
    public static FeatureTO initializeFromJSON(JSON object) {
        if(object instanceof JSONObject){
            String classname = ((JSONObject)object).getProperty("___className").getString();
            String targetClassname = FeatureTO.class.getName();
            if(targetClassname.equals(classname)){
                FeatureTO ret = new FeatureTO();
                ret.initializeFromJson((JSONObject) object);
                return ret;
            } else throw new RuntimeException(object + " ist kein FeatureTO objekt");
        } else return null;
    }

    /**
     * With no "Enabled" entry, one is created holding "true" or "false" and appended to the list.
     * With an existing entry whose value is not null, a pending value is recorded even if it
     * equals the current one: value "false" and setEnabled(false) still gets a new value "false".
     * With a null value, only the field changes.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        ConfigurationPropertyTO configurationPropertyTO = propertiesMap.get(LABEL_ENABLED);
        if(configurationPropertyTO == null) {
            configurationPropertyTO = new ConfigurationPropertyTO();
            configurationPropertyTO.setValue(enabled+"");
            configurationPropertyTO.setLabel(LABEL_ENABLED);
            propertiesMap.put(LABEL_ENABLED, configurationPropertyTO);
            properties.add(configurationPropertyTO);
        } else if(configurationPropertyTO.getValue() != null){
            updateProperty(enabled, configurationPropertyTO);
        }
    }

    public boolean isSsl() {
        return ssl;
    }

    /**
     * Same rules as setEnabled, applied to the "SSL Enabled" entry.
     */
    public void setSsl(boolean ssl) {
        this.ssl = ssl;
        ConfigurationPropertyTO configurationPropertyTO = propertiesMap.get(LABEL_SSL_ENABLED);
        if(configurationPropertyTO == null) {
            configurationPropertyTO = new ConfigurationPropertyTO();
            configurationPropertyTO.setValue(ssl+"");
            configurationPropertyTO.setLabel(LABEL_SSL_ENABLED);
            propertiesMap.put(LABEL_SSL_ENABLED, configurationPropertyTO);
            properties.add(configurationPropertyTO);
        } else if(configurationPropertyTO.getValue() != null){
            updateProperty(ssl, configurationPropertyTO);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        ConfigurationPropertyTO configurationPropertyTO = propertiesMap.get(LABEL_URL);
        if(configurationPropertyTO == null) {
            configurationPropertyTO = new ConfigurationPropertyTO();
            configurationPropertyTO.setValue(url);
            configurationPropertyTO.setLabel(LABEL_URL);
            propertiesMap.put(LABEL_URL, configurationPropertyTO);
            properties.add(configurationPropertyTO);
        }
        // This check also runs right after an entry is created, but the new entry holds the same
        // url, so nothing is recorded then. A change is recorded only when both values are
        // non-null and differ: value "x" and setUrl("y") gives a pending "y", while the entry's
        // value stays "x".
        if(configurationPropertyTO.getValue() != null && url != null && !configurationPropertyTO.getValue().equals(url)) {
            updateProperty(url, configurationPropertyTO);
        }
    }

    public String getSslUrl() {
        return sslUrl;
    }

    public void setSslUrl(String sslUrl) {
        this.sslUrl = sslUrl;
        ConfigurationPropertyTO configurationPropertyTO = propertiesMap.get(LABEL_SSL_URL);
        if(configurationPropertyTO == null) {
            configurationPropertyTO = new ConfigurationPropertyTO();
            configurationPropertyTO.setValue(sslUrl);
            configurationPropertyTO.setLabel(LABEL_SSL_URL);
            propertiesMap.put(LABEL_SSL_URL, configurationPropertyTO);
            properties.add(configurationPropertyTO);
        }
        // Same rule as setUrl: only a non-null value that differs from the entry's value becomes a
        // pending new value.
        if(configurationPropertyTO.getValue() != null && sslUrl != null && !configurationPropertyTO.getValue().equals(sslUrl)) {
            updateProperty(sslUrl, configurationPropertyTO);
        }
    }

    public String getInterServiceUrl() {
        return interServiceUrl;
    }

    public void setInterServiceUrl(String interServiceUrl) {
        this.interServiceUrl = interServiceUrl;
        ConfigurationPropertyTO configurationPropertyTO = propertiesMap.get(LABEL_INTERSERVICE_URL);
        if(configurationPropertyTO == null) {
            configurationPropertyTO = new ConfigurationPropertyTO();
            configurationPropertyTO.setValue(interServiceUrl);
            configurationPropertyTO.setLabel(LABEL_INTERSERVICE_URL);
            propertiesMap.put(LABEL_INTERSERVICE_URL, configurationPropertyTO);
            properties.add(configurationPropertyTO);
        }
        // Same rule as setUrl, for the "InterService URL" entry.
        if(configurationPropertyTO.getValue() != null && interServiceUrl != null && !configurationPropertyTO.getValue().equals(interServiceUrl)) {
            updateProperty(interServiceUrl, configurationPropertyTO);
        }
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public List<ConfigurationPropertyTO> getProperties() {
        return properties;
    }

    public void setProperties(List<ConfigurationPropertyTO> properties) {
        // An incoming entry goes into the map and is linked back to this feature only when its
        // label is new. Because that happens before setProperty, the typed setters find the entry
        // and do not create a duplicate. Labels outside the six constants are stored in the map
        // but ignored by setProperty.
        for (ConfigurationPropertyTO configurationPropertyTO : properties) {
            String label = configurationPropertyTO.getLabel();
            ConfigurationPropertyTO configurationProperty = propertiesMap.get(label);
            if(configurationProperty == null){
                propertiesMap.put(label, configurationPropertyTO);
                configurationPropertyTO.setFeatureTO(this);
            }
            // The effective value is the pending new value when there is one, else the current
            // value. For a boolean label whose entry has a value, this routes into updateProperty
            // and adds a pending value even when nothing changed.
            setProperty(label, configurationPropertyTO.getNewValue() == null ? configurationPropertyTO.getValue() : configurationPropertyTO.getNewValue().getValue());
        }
        // Assigned only after the loop, so the incoming list replaces whatever the loop or earlier
        // setters added to the old list.
        this.properties = properties;
    }

    public Map<String, ConfigurationPropertyTO> getPropertiesMap() {
        return propertiesMap;
    }
    
    private void updateProperty(Object value, ConfigurationPropertyTO configurationPropertyTO){
        // Copies id, name and type into a fresh entry stamped with the current time;
        // value.toString() turns booleans into "true" or "false". The description is filled with
        // the label. Any earlier pending value on the entry is replaced.
        ConfigurationPropertyTO alteredConfigProperty = new ConfigurationPropertyTO(configurationPropertyTO.getId(), configurationPropertyTO.getName(), configurationPropertyTO.getType(), new Date());
        alteredConfigProperty.setValue(value.toString());
        alteredConfigProperty.setLabel(configurationPropertyTO.getLabel());
        alteredConfigProperty.setDescription(configurationPropertyTO.getLabel());
        alteredConfigProperty.setFeatureTO(configurationPropertyTO.getFeatureTO());
        configurationPropertyTO.setNewValue(alteredConfigProperty);
    }

    public void setProperty(String propLabel, String value) {
        // Labels that match none of the six constants are ignored. Boolean.parseBoolean gives true
        // only for "true" in any case, so null or "yes" sets false.
        if(propLabel.equals(FeatureTO.LABEL_ENABLED)){
            setEnabled(Boolean.parseBoolean(value));
        } else if(propLabel.equals(FeatureTO.LABEL_INTERSERVICE_URL)){
            setInterServiceUrl(value);
        } else if(propLabel.equals(FeatureTO.LABEL_SSL_ENABLED)){
            setSsl(Boolean.parseBoolean(value));
        } else if(propLabel.equals(FeatureTO.LABEL_SSL_URL)){
            setSslUrl(value);
        } else if(propLabel.equals(FeatureTO.LABEL_URL)){
            setUrl(value);
        } else if(propLabel.equals(FeatureTO.LABEL_CONTEXT_ROOT)){
            setContextRoot(value);
        }
    }

    /**
     * This is the feature's own label, separate from the labels of its property entries.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getContextRoot() {
        return contextRoot;
    }

    public void setContextRoot(String contextRoot) {
        this.contextRoot = contextRoot;
        ConfigurationPropertyTO configurationPropertyTO = propertiesMap.get(LABEL_CONTEXT_ROOT);
        if(configurationPropertyTO == null) {
            configurationPropertyTO = new ConfigurationPropertyTO();
            configurationPropertyTO.setValue(contextRoot);
            configurationPropertyTO.setLabel(LABEL_CONTEXT_ROOT);
            propertiesMap.put(LABEL_CONTEXT_ROOT, configurationPropertyTO);
            properties.add(configurationPropertyTO);
        } else if(configurationPropertyTO.getValue() != null && contextRoot != null){
            updateProperty(contextRoot, configurationPropertyTO);
        }
    }
}
