package de.ralbevia.connections.adminui.shared.command.moderation;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

/**
 * This is the return value of {@link SaveFeatureModerationCommand}.
 * 
 * @see SaveFeatureModerationCommand
 */
public class SaveFeatureModerationCommandReturnValue implements JSONCommandReturnValue {

    /**
     * An empty string means the save worked. Any other text describes what went wrong.
     */
    private String error = "";

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see de.ralbevia.connections.adminui.shared.JSONCommandReturnValue#initializeFromJson(de.ralbevia.
     * connections .adminui.shared.utils.JSONSerializer.JSONObject)
     */
    @Override
    public void initializeFromJson(JSONSerializer.JSONObject jsonobject) {
        // This key is "error", not "errorMessage" as in the other return values. It must match the
        // key written in getJSONMap.
        error = jsonobject.getProperty("error").getString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.ralbevia.connections.adminui.shared.JSONCommandReturnValue#getJSONMap(boolean)
     */
    @Override
    public JSONSerializer.JSONObject getJSONMap(boolean includeRootClassName) throws SharedException {
        JSONSerializer.JSONObject map = new JSONSerializer.JSONObject();
        map.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        map.addProperty("error", JSONSerializer.parseObjectToJSON(error, false));
        return map;
    }

    /**
     * Gets any error that occurred while saving.
     * 
     * @return
     */
    public String getError() {
        return error;
    }

    /**
     * Sets any error that occurred while saving.
     * 
     * @param error Empty string if no error. Some information what happened instead.
     */
    public void setError(String error) {
        this.error = error;
    }

}
