/*
 * Reports the outcome of reloading metrics users as a success flag plus an error message.
 * getJSONMap writes both to a JSON object tagged with the runtime class name under ___className,
 * and initializeFromJson reads them back from the same errorMessage and success keys.
 */
package de.ralbevia.connections.adminui.shared.command.metrics;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

public class MetricsReloadUsersCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = 1L;

    private boolean success;
    /**
     * Unlike success, which defaults to false, this has no initial value, so it stays null until
     * it is set or read from JSON.
     */
    private String errorMessage;

    @Override
    public void initializeFromJson(JSONSerializer.JSONObject jsonobject) {
        errorMessage = jsonobject.getProperty("errorMessage").getString();
        success = jsonobject.getProperty("success").getBoolean();
    }

    @Override
    public JSONSerializer.JSONObject getJSONMap(boolean includeRootClassName) throws SharedException {
        JSONSerializer.JSONObject map = new JSONSerializer.JSONObject();
        map.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        map.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
        map.addProperty("success", JSONSerializer.parseObjectToJSON(success, false));
        return map;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
