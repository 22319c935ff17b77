/*
 * Holds one notification feature's id, name and event list, plus three configuration properties
 * (enabled, frequencyLocked and defaultFollowFrequency), and moves them through the custom JSON
 * format. getJSONMap writes each field under its own name, and initializeFromJson reads the same
 * keys back, delegating nested values to ConfigurationPropertyTO and EventTO. The static
 * initializeFromJSON accepts only JSON whose ___className names this class and returns a fully
 * rebuilt instance. getEventByName searches whatever event list is current.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NotificationFeatureTO extends AbstractTO {

    /**
     * Fixed serial version; changing it stops previously serialised instances from deserialising.
     */
    private static final long serialVersionUID = 3727704165010298949L;
    // - Member variables -------------------------------------------------------

    private String featureID;
    private String featureName;

    /**
     * Starts empty so that getEventByName can scan it on a new instance. setEventList replaces the
     * reference, and so does initializeFromJson when the JSON holds an array.
     */
    private List<EventTO> eventList = new ArrayList<EventTO>();

    private ConfigurationPropertyTO enabled;

    private ConfigurationPropertyTO frequencyLocked;

    private ConfigurationPropertyTO defaultFollowFrequency;

    // - Methods ----------------------------------------------------------------

    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
        // Forwards includeChildren to the base map but writes every nested value with false,
        // including the three configuration properties and the event list.
        final JSONObject ret = super.getJSONMap(includeChildren);

        ret.addProperty("featureID",
                JSONSerializer.parseObjectToJSON(featureID, false));
        ret.addProperty("featureName",
                JSONSerializer.parseObjectToJSON(featureName, false));
        ret.addProperty("enabled",
                JSONSerializer.parseObjectToJSON(enabled, false));

        ret.addProperty("frequencyLocked",
                JSONSerializer.parseObjectToJSON(frequencyLocked, false));
        ret.addProperty("defaultFollowFrequency",
                JSONSerializer.parseObjectToJSON(defaultFollowFrequency, false));

        ret.addProperty("eventList",
                JSONSerializer.parseObjectToJSON(eventList, false));

        return ret;
    }

    @Override
    public void initializeFromJson(JSONObject json) {
        super.initializeFromJson(json);
        featureID = json.getProperty("featureID").getString();
        featureName = json.getProperty("featureName").getString();

        // Each configuration property is rebuilt by ConfigurationPropertyTO.initializeFromJSON,
        // and its result is stored as is.
        final JSON enabled = json.getProperty("enabled");
        this.enabled = ConfigurationPropertyTO.initializeFromJSON(enabled);

        final JSON frequencyLocked = json.getProperty("frequencyLocked");
        this.frequencyLocked = ConfigurationPropertyTO.initializeFromJSON(frequencyLocked);

        final JSON defaultFollowFrequency = json.getProperty("defaultFollowFrequency");
        this.defaultFollowFrequency = ConfigurationPropertyTO.initializeFromJSON(defaultFollowFrequency);

        final JSON eventArray = json.getProperty("eventList");
        // The event list is replaced only when the property is a JSONArray; otherwise the current
        // list is kept, which on a new instance is empty.
        if (eventArray instanceof JSONArray) {
            eventList = new ArrayList<EventTO>();
            for (int i = 0; i < ((JSONArray) eventArray).size(); i++) {
                eventList.add(EventTO.initializeFromJSON(((JSONArray) eventArray).getObject(i)));
            }
        }
    }

    /**
     * Returns null for anything that is not a JSONObject, including null. A JSONObject whose
     * ___className differs from this class's fully qualified name throws RuntimeException instead
     * of returning null.
     */
    public static NotificationFeatureTO initializeFromJSON(JSON object) {
        if (object instanceof JSONObject) {
            final String classname = ((JSONObject) object).getProperty("___className").getString();
            final String targetClassname = NotificationFeatureTO.class.getName();
            if (targetClassname.equals(classname)) {
                final NotificationFeatureTO ret = new NotificationFeatureTO();
                ret.initializeFromJson((JSONObject) object);
                return ret;
            } else {
                throw new RuntimeException(object + " ist kein NotificationFeatureTO objekt");
            }
        }
        return null;
    }

    public NotificationFeatureTO() {
        // Overrides empty default constructor for serialization
    }

    /**
     * Leaves eventList empty and the three configuration properties null until they are set or
     * read from JSON.
     */
    public NotificationFeatureTO(String featureID, String featureName) {
        this.featureID = featureID;
        this.featureName = featureName;
    }

    /**
     * featureID stays null here, so getJSONMap writes it as whatever the serializer makes of null.
     */
    public NotificationFeatureTO(String featureName) {
        this.featureName = featureName;
    }

    /**
     * @return the featureID
     */
    public String getFeatureID() {
        return featureID;
    }

    /**
     * @param featureID the featureID to set
     */
    public void setFeatureID(String featureID) {
        this.featureID = featureID;
    }

    /**
     * @return the featureName
     */
    public String getFeatureName() {
        return featureName;
    }

    /**
     * @param featureName the featureName to set
     */
    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public List<EventTO> getEventList() {
        return eventList;
    }

    /**
     * Stores the given list itself, so getEventByName sees later changes made through the caller's
     * reference.
     */
    public void setEventList(List<EventTO> eventList) {
        this.eventList = eventList;
    }

    /**
     * Linear scan that returns the first event whose name equals the argument, or null when none
     * matches. A null argument matches nothing as long as every event name is non-null.
     */
    public EventTO getEventByName(String name) {
        for (final EventTO eventTO : getEventList()) {
            if (eventTO.getName().equals(name)) {
                return eventTO;
            }
        }
        return null;
    }

    public ConfigurationPropertyTO getEnabled() {
        return enabled;

    }

    public void setEnabled(ConfigurationPropertyTO enabled) {
        this.enabled = enabled;
    }

    public ConfigurationPropertyTO getFrequencyLocked() {
        return frequencyLocked;
    }

    public void setFrequencyLocked(ConfigurationPropertyTO frequencyLocked) {
        this.frequencyLocked = frequencyLocked;
    }

    public ConfigurationPropertyTO getDefaultFollowFrequency() {
        return defaultFollowFrequency;
    }

    public void setDefaultFollowFrequency(ConfigurationPropertyTO defaultFollowFrequency) {
        this.defaultFollowFrequency = defaultFollowFrequency;
    }
}
