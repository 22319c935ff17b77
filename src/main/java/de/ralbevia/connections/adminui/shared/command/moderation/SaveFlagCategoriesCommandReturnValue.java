/*
 * Carries the outcome of saving flag categories as two strings, debugString and error. It converts
 * them to and from a JSON object under those same keys plus a ___className entry.
 */
package de.ralbevia.connections.adminui.shared.command.moderation;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class SaveFlagCategoriesCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = -6573446583631464953L;

    /**
     * Both fields start as empty strings, so an instance that was never filled serializes ""
     * rather than null.
     */
    private String debugString = "";

    private String error = "";

    public void initializeFromJson(JSONObject json) {
        // Both values are replaced unconditionally from the JSON, overwriting the empty defaults.
        debugString = json.getProperty("debugString").getString();
        error = json.getProperty("error").getString();
    }

    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject object = new JSONObject();
        // includechildren is ignored, and the output is always these three properties.
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

        object.addProperty("debugString", JSONSerializer.parseObjectToJSON(debugString, false));
        object.addProperty("error", JSONSerializer.parseObjectToJSON(error, false));

        return object;
    }

    public void setDebugString(String debug) {
        this.debugString = debug;
    }

    public String getDebugString() {
        return debugString;
    }
    
    public String getError() {
        	return error;
        }

    public void setError(String error) {
        this.error = error;
    }

}
