package de.ralbevia.connections.adminui.shared.command.homepage;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

/**
 * This is the return value of {@link ResetWelcomeFlagCommand}.
 *
 * @see ResetWelcomeFlagCommand
 */
public class ResetWelcomeFlagCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = 7739983982888693170L;

    /**
     * Empty string, not null, means the command ran without error. It is also the value sent if
     * setErrorMessage is never called.
     */
    private String errorMessage = "";

    private String returnMessage = "";

    /*
     * (non-Javadoc)
     * 
     * @see de.ralbevia.connections.adminui.shared.JSONCommandReturnValue#initializeFromJson(de.ralbevia.
     * connections .adminui.shared.utils.JSONSerializer.JSONObject)
     */
    @Override
    public void initializeFromJson(JSONSerializer.JSONObject jsonobject) {
        // These keys must match the ones written in getJSONMap. The class name entry is written
        // there but never read back here.
        errorMessage = jsonobject.getProperty("errorMessage").getString();
        returnMessage = jsonobject.getProperty("returnMessage").getString();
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
        // The class name is written every time, whatever includeRootClassName says.
        map.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        map.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
        map.addProperty("returnMessage", JSONSerializer.parseObjectToJSON(returnMessage, false));
        return map;
    }

    /**
     * Sets if there was an error executing the command.
     * 
     * @param errorMessage
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Gets if there was an error executing the command.
     * 
     * @return Error message if there was an error or empty string if everything went ok.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the message that should be displayed to user.
     * 
     * @param returnMessage
     */
    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    /**
     * Gets the message that should be displayed to user.
     * 
     * @return
     */
    public String getReturnMessage() {
        return returnMessage;
    }
}
