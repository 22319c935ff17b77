package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;

/**
 * Object type with a title and a property count, sent as JSON.
 */
public class ObjectTypeTO extends AbstractTO implements IsSerializable, Serializable {

    private static final long serialVersionUID = -5949164220129066829L;
    private String title;
    /**
     * Kept and serialized as a String, not a number.
     */
    private String propertyCount;

    /**
     * returns the JsonObject of this object
     */
    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
        JSONObject ret = super.getJSONMap(includeChildren);

        ret.addProperty("title", JSONSerializer.parseObjectToJSON(title, false));
        ret.addProperty("propertyCount", JSONSerializer.parseObjectToJSON(propertyCount, false));

        return ret;
    }

    /**
     * Fills this object with the values from the JSONObject
     *
     * @param json the json
     */
    @Override
    public void initializeFromJson(JSONObject json) {
        super.initializeFromJson(json);

        title = json.getProperty("title").getString();
        // Keys must match those written in getJSONMap.
        propertyCount = json.getProperty("propertyCount").getString();

    }

    /**
     * gets a ObjectTypeTO object from JSON. null if not possible
     *
     * @param object the json
     * @return the object type, or null if the json is no object
     */
    public static ObjectTypeTO initializeFromJSON(JSON object) {
        // Returns null for a non-object; throws a RuntimeException when ___className is not this
        // class's fully qualified name.
        if (object instanceof JSONObject) {
            String classname = ((JSONObject) object).getProperty("___className").getString();
            String targetClassname = ObjectTypeTO.class.getName();
            if (targetClassname.equals(classname)) {
                ObjectTypeTO ret = new ObjectTypeTO();
                ret.initializeFromJson((JSONObject) object);
                return ret;
            } else {
                throw new RuntimeException(object + " ist kein ObjectTypeTO objekt");
            }
        }
        return null;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the propertyCount
     */
    public String getPropertyCount() {
        return propertyCount;
    }

    /**
     * @param propertyCount the propertyCount to set
     */
    public void setPropertyCount(String propertyCount) {
        this.propertyCount = propertyCount;
    }

}
