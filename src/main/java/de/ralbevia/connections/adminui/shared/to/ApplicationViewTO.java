/*
 * Describes one admin UI view, its nested sub-views, its configuration properties and groups, and
 * its roles, use cases and display data. getJSONMap writes every field on top of the superclass
 * JSON object, and initializeFromJson reads the same keys back, building properties, groups and
 * child views through their static initializeFromJSON factories; for child views this recurses.
 * applicationViewMap is derived from configurationPropertyTOs: setConfigurationPropertyTO and
 * getConfigurationPropertyTOsMap both clear it and refill it by label. The setter also links each
 * property back to this view. setConfigurationGroupTOs, setChildrenViewList and setRoles replace
 * null with an empty list.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Objekt für die Darstellung der Applikationsansicht
 * <p>
 * Innerhalb dieses Objektes befinden sich weitere Objekte von View-Objekte
 */
public class ApplicationViewTO extends AbstractTO implements IsSerializable, Serializable {

    private static final long serialVersionUID = -8750650543153258709L;

    /**
     * Identifikation der View in der Oberfläche
     */
    private String viewID = "";

    /**
     * die mit dieser View verbundene Connections Versionsnummer
     */
    private String connectionsVersion;

    private String gwtName;
    private String replaces;

    /**
     * Liste der Konfigurationsparameter zu dieser View
     */
    private List<ConfigurationPropertyTO> configurationPropertyTOs = new ArrayList<ConfigurationPropertyTO>();
    /**
     * Liste für die Konfigurationsgruppen dieser View
     */
    private List<ConfigurationGroupTO> configurationGroupTOs = new ArrayList<ConfigurationGroupTO>();

    /**
     * Liste der Unterviews dieses Objektes
     */
    private List<ApplicationViewTO> childrenViewList = new ArrayList<ApplicationViewTO>();

    /**
     * Liste der Konfigurationsparameter innerhalb dieser View
     */
    private HashMap<String, ConfigurationPropertyTO> applicationViewMap = new HashMap<String, ConfigurationPropertyTO>();
    /**
     * Role names attached to this view; setRoles keeps this non-null, while initializeFromJson
     * assigns whatever getStringList returns.
     */
    private List<String> roles = new ArrayList<String>();
    /**
     * Default icon style class, kept until setFontAwesomeStyle or a JSON "fontAwesomeStyle" value
     * replaces it.
     */
    private String fontAwesomeStyle = "fa-plug";

    private HashMap<String, String> useCases = new HashMap<String, String>();

    /**
     * Carried and serialized as a plain flag; nothing in this class branches on it.
     */
    private boolean plugin = false;

    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
        // Each key written below must match the key read in initializeFromJson, or that field is
        // lost or fails on the way back.
        JSONObject ret = super.getJSONMap(includeChildren);

        ret.addProperty("viewID", JSONSerializer.parseObjectToJSON(viewID, false));
        ret.addProperty("connectionsVersion", JSONSerializer.parseObjectToJSON(connectionsVersion, false));
        ret.addProperty("gwtName", JSONSerializer.parseObjectToJSON(gwtName, false));
        ret.addProperty("replaces", JSONSerializer.parseObjectToJSON(replaces, false));
        ret.addProperty("fontAwesomeStyle", JSONSerializer.parseObjectToJSON(fontAwesomeStyle, false));
        ret.addProperty("configurationPropertyTOs", JSONSerializer.parseObjectToJSON(configurationPropertyTOs, false));
        ret.addProperty("configurationGroupTOs", JSONSerializer.parseObjectToJSON(configurationGroupTOs, false));
        ret.addProperty("childrenViewList", JSONSerializer.parseObjectToJSON(childrenViewList, false));
        ret.addProperty("roles", JSONSerializer.parseObjectToJSON(roles, false));
        ret.addProperty("applicationViewMap", JSONSerializer.parseObjectToJSON(applicationViewMap, false));
        ret.addProperty("useCases", JSONSerializer.parseObjectToJSON(useCases, false));
        ret.addProperty("plugin", JSONSerializer.parseObjectToJSON(plugin, false));

        return ret;
    }

    @Override
    public void initializeFromJson(JSONObject json) {
        super.initializeFromJson(json);

        // Scalar fields are read with no presence check, so the incoming JSON is expected to carry
        // all of these keys.
        this.viewID = json.getProperty("viewID").getString();
        this.connectionsVersion = json.getProperty("connectionsVersion").getString();
        this.plugin = json.getProperty("plugin").getBoolean();
        this.gwtName = json.getProperty("gwtName").getString();
        this.replaces = json.getProperty("replaces").getString();
        this.fontAwesomeStyle = json.getProperty("fontAwesomeStyle").getString();
        this.roles = json.getProperty("roles").getStringList();

        // The list is replaced only when the JSON value is an array; otherwise the current list
        // stays. Unlike setConfigurationPropertyTO, this path neither links the properties back to
        // this view nor refills applicationViewMap from them; the map comes from its own JSON
        // entry further down.
        JSON PropertyArray = json.getProperty("configurationPropertyTOs");
        if (PropertyArray instanceof JSONArray) {
            this.configurationPropertyTOs = new ArrayList<ConfigurationPropertyTO>();
            for (int i = 0; i < ((JSONArray) PropertyArray).size(); i++) {
                this.configurationPropertyTOs.add(ConfigurationPropertyTO
                        .initializeFromJSON(((JSONArray) PropertyArray)
                        .getObject(i)));
            }
        }

        JSON groupArray = json.getProperty("configurationGroupTOs");
        if (groupArray instanceof JSONArray) {
            this.configurationGroupTOs = new ArrayList<ConfigurationGroupTO>();
            for (int i = 0; i < ((JSONArray) groupArray).size(); i++) {
                JSON generalArray = ((JSONArray) groupArray).getObject(i);
                ConfigurationGroupTO configurationGroupTO = ConfigurationGroupTO.initializeFromJSON(generalArray);
                this.configurationGroupTOs.add(configurationGroupTO);
            }
        }

        // Child views go through the static factory, so each nested object must name this exact
        // class in "___className" or a RuntimeException is thrown; entries that are not objects
        // are added as null.
        JSON viewArray = json.getProperty("childrenViewList");
        if (viewArray instanceof JSONArray) {
            this.childrenViewList = new ArrayList<ApplicationViewTO>();
            for (int i = 0; i < ((JSONArray) viewArray).size(); i++) {
                this.childrenViewList.add(initializeFromJSON(((JSONArray) viewArray).getObject(i)));
            }
        }

        // Keys are kept even when their value is not an object: they map to null, so the key set
        // survives a round trip.
        JSON applicationViewMapJson = json.getProperty("applicationViewMap");
        if (applicationViewMapJson instanceof JSONObject) {
            this.applicationViewMap = new HashMap<>();
            for (String key : ((JSONObject) applicationViewMapJson).keySet()) {
                JSON value = ((JSONObject) applicationViewMapJson).getProperty(key);
                if (value instanceof JSONObject) {
                    this.applicationViewMap.put(key, ConfigurationPropertyTO.initializeFromJSON(value));
                } else {
                    this.applicationViewMap.put(key, null);
                }
            }
        }

        JSON useCasesMapJson = json.getProperty("useCases");
        if (useCasesMapJson instanceof JSONObject) {
            // Replaced only when the JSON value is an object; otherwise the map from construction
            // stays.
            this.useCases = useCasesMapJson.getStringHashMap();
        }
    }

    /**
     * Returns null for anything that is not a JSONObject, including null input. The "___className"
     * value must equal this class's fully qualified name exactly, so an object tagged with any
     * other class name, a subclass included, throws a RuntimeException instead of being read.
     */
    public static ApplicationViewTO initializeFromJSON(JSON object) {
        if (object instanceof JSONObject) {
            String classname = ((JSONObject) object).getProperty("___className").getString();
            String targetClassname = ApplicationViewTO.class.getName();
            if (targetClassname.equals(classname)) {
                ApplicationViewTO ret = new ApplicationViewTO();
                ret.initializeFromJson((JSONObject) object);
                return ret;
            } else {
                throw new RuntimeException(object + " ist kein ApplicationViewTO objekt");
            }
        }

        return null;
    }

    public ApplicationViewTO() {
        this.useCases = new HashMap<String, String>();
    }

    /**
     * Erzeugt ein View-Objekt
     *
     * @param name             Name dieser View
     * @param childrenViewList Liste der Unterviews
     * @param viewID           ID dieser View
     */
    public ApplicationViewTO(String name, List<ApplicationViewTO> childrenViewList,
                             String viewID) {
        // The list is stored as given with no null replacement, unlike setChildrenViewList, so a
        // null argument leaves getChildrenViewList returning null.
        super();

        setName(name);
        this.childrenViewList = childrenViewList;
        // Setzt die View-ID
        setViewID(viewID);
    }

    /**
     * Gibt die Eindeutige Identifizierung der View zurück
     *
     * @return viewID Eindeutige View-Identifizierung
     */
    public String getViewID() {
        return this.viewID;
    }

    /**
     * Gibt die Liste der Konfigurationsparameter zu dieser View zurück
     *
     * @return Liste mit allen Konfigurationsparametern zu dieser View
     */
    public List<ConfigurationPropertyTO> getConfigurationPropertyTO() {
        return configurationPropertyTOs;
    }

    /**
     * Setzt die Konfigurationsobjekte
     *
     * @param configurationPropertyTOs Liste mit allen Parametern die diese View beeinflussen
     */
    public void setConfigurationPropertyTO(List<ConfigurationPropertyTO> configurationPropertyTOs) {
        // Rebuilds the label-keyed map from the new list. If two properties share a label, the
        // later one in the list overwrites the earlier one: for labels "A", "B", "A" the map holds
        // two entries, and "A" points to the third property. A null list makes the loop throw
        // NullPointerException.
        this.configurationPropertyTOs = configurationPropertyTOs;
        applicationViewMap.clear();

        for (ConfigurationPropertyTO configurationPropertyTO : configurationPropertyTOs) {
            applicationViewMap.put(configurationPropertyTO.getLabel(), configurationPropertyTO);
            configurationPropertyTO.setApplicationViewTO(this);
        }
    }

    /**
     * Gibt die Liste der Konfigurationsgruppen zurück
     *
     * @return Liste der Konfigurationsgruppen mit allen Konfigurationsparametern in einer Instanz
     */
    public List<ConfigurationGroupTO> getConfigurationGroupTOs() {
        return configurationGroupTOs;
    }

    /**
     * Setzt die Liste der Konfigurationsgruppen
     *
     * @param configurationGroupTOs Liste der Konfigurationsgruppen mit allen Konfigurationsparametern in einer Instanz
     */
    public void setConfigurationGroupTOs(List<ConfigurationGroupTO> configurationGroupTOs) {
        this.configurationGroupTOs = configurationGroupTOs;
        if (configurationGroupTOs == null) {
            this.configurationGroupTOs = new ArrayList<ConfigurationGroupTO>();
        }
    }

    /**
     * Setzt die ID dieser View
     *
     * @param viewID EIndeutige ID zur View-Identifizierung
     */
    public void setViewID(String viewID) {
        // viewID never becomes null (null turns into ""), but setUid receives the raw argument, so
        // the uid can still be null.
        this.viewID = viewID == null ? "" : viewID;
        setUid(viewID);
    }

    /**
     * Die Darstellung einer View sieht wie folgt aus: "Name(viewID)"
     */
    public String toString() {
        // For name "Tools" and viewID "tools" this gives "Tools(tools)". A null name prints as
        // "(tools)" because getName maps null to "".
        return getName() + "(" + viewID + ")";
    }

    @Override
    public String getName() {
        // getChildViewByName relies on this never returning null when it calls equals on a child's
        // name.
        String name = super.getName();
        return name == null ? "" : name;
    }

    public List<ApplicationViewTO> getChildrenViewList() {
        return childrenViewList;
    }

    public void setChildrenViewList(List<ApplicationViewTO> childrenViewList) {
        this.childrenViewList = childrenViewList;
        if (childrenViewList == null) {
            this.childrenViewList = new ArrayList<ApplicationViewTO>();
        }
    }

    public ApplicationViewTO getChildViewByName(String name) {
        // Returns the first child whose name matches, or null when none does.
        for (ApplicationViewTO child : this.getChildrenViewList()) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    public Map<String, ConfigurationPropertyTO> getConfigurationPropertyTOsMap() {
        // The map is rebuilt from the list on every call, so entries loaded from JSON with no
        // counterpart in the list disappear. The returned map is the live internal one: changes
        // made by a caller last only until the next rebuild.
        applicationViewMap.clear();

        for (ConfigurationPropertyTO configurationPropertyTO : getConfigurationPropertyTO()) {
            applicationViewMap.put(configurationPropertyTO.getLabel(), configurationPropertyTO);
        }
        return this.applicationViewMap;
    }

    public ConfigurationPropertyTO getConfigurationGroupPropertyByName(String name) {
        ConfigurationPropertyTO configurationPropertyTO = null;
        // Matches by name, not by label. The break leaves only the inner loop, so later groups are
        // still searched. If groups G1 and G2 both contain "x", the property from G2 is returned.
        for (ConfigurationGroupTO configurationGroup : getConfigurationGroupTOs()) {
            for (ConfigurationPropertyTO configurationProperty : configurationGroup.getProperties()) {
                if (configurationProperty.getName().equals(name)) {
                    configurationPropertyTO = configurationProperty;
                    break;
                }
            }
        }
        return configurationPropertyTO;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles == null ? new ArrayList<String>() : roles;
    }

    public List<String> getRoles() {
        return roles;
    }

    /**
     * Setzt die Connections Versionsnummer, die mit dieser View verbunden ist
     * @param connectionsVersion
     */

    public void setConnectionsVersion(String connectionsVersion) {
        this.connectionsVersion = connectionsVersion;
    }

    public String getConnectionsVersion() {
        return connectionsVersion;
    }

    public void setPlugin(boolean plugin) {
        this.plugin = plugin;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public void setGwtName(String gwtName) {
        this.gwtName = gwtName;
    }

    public String getGwtName() {
        return gwtName;
    }


    public void setReplaces(String replaces) {
        this.replaces = replaces;
    }

    public String getReplaces() {
        return replaces;
    }

    public HashMap<String, String> getUseCases() {
        return useCases;
    }

    public void setUseCases(HashMap<String, String> useCases) {
        this.useCases = useCases;
    }

    public String getFontAwesomeStyle() {
        return this.fontAwesomeStyle;
    }

    public void setFontAwesomeStyle(String fontAwesomeStyle) {
        this.fontAwesomeStyle = fontAwesomeStyle;
    }
}
