/*
 * Carries three results: a list of FeatureTO, a list of NotificationFeatureTO and a single string,
 * propertyValue. getJSONMap writes all three beside a ___className entry, and initializeFromJson
 * reads them back by the same keys. Renaming a key in one method but not the other loses that
 * field. The fields can be filled independently, and any left unset stay null.
 */
package de.ralbevia.connections.adminui.shared.command.multi;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FeatureTO;
import de.ralbevia.connections.adminui.shared.to.NotificationFeatureTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoadConfigurationGroupsCommandReturnValue implements JSONCommandReturnValue {
    private static final long serialVersionUID = 6043803884096666217L;
    private List<FeatureTO> features;
    private List<NotificationFeatureTO> notificationFeaturesTO;
    private String propertyValue;

    public LoadConfigurationGroupsCommandReturnValue() {
    }

    @Override
    public void initializeFromJson(JSONObject json) {
        // Read unconditionally as a string, unlike the two lists, which are replaced only when the
        // JSON holds an array.
        propertyValue = json.getProperty("propertyValue").getString();

        JSON featureArray = json.getProperty("features");
        // Missing or non-array input keeps the current features list, which is null on a new
        // instance. An array yields a fresh list with one FeatureTO per element, in order.
        if (featureArray instanceof JSONArray) {
            features = new ArrayList<FeatureTO>();
            for (int i = 0; i < ((JSONArray) featureArray).size(); i++) {
                features.add(
                        FeatureTO.initializeFromJSON(
                                ((JSONArray) featureArray).getObject(i)));
            }
        }


        JSON notificArray = json.getProperty("notificationFeaturesTO");
        // The notification list follows the same rule. Its key keeps the trailing TO of the field
        // name and must be spelled identically in getJSONMap.
        if (notificArray instanceof JSONArray) {
            notificationFeaturesTO = new ArrayList<NotificationFeatureTO>();
            for (int i = 0; i < ((JSONArray) notificArray).size(); i++) {
                notificationFeaturesTO.add(
                        NotificationFeatureTO.initializeFromJSON(
                                ((JSONArray) notificArray).getObject(i)));
            }

        }
    }

    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject object = new JSONObject();
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

        // The write order differs from the read order, which is harmless because properties are
        // looked up by name. includechildren is not used.
        object.addProperty("propertyValue", JSONSerializer.parseObjectToJSON(propertyValue, false));
        object.addProperty("notificationFeaturesTO", JSONSerializer.parseObjectToJSON(notificationFeaturesTO, false));
        object.addProperty("features", JSONSerializer.parseObjectToJSON(features, false));

        return object;
    }

    public List<FeatureTO> getFeatures() {
        return features;
    }

    public void setFeatures(List<FeatureTO> features) {
        this.features = features;
    }

    public List<NotificationFeatureTO> getNotificationFeaturesTO() {
        return notificationFeaturesTO;
    }

    public void setNotificationFeaturesTO(List<NotificationFeatureTO> notificationFeaturesTO) {
        this.notificationFeaturesTO = notificationFeaturesTO;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }
}
