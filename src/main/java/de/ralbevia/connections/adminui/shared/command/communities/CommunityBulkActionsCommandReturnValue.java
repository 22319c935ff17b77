/*
 * Returns the outcome of a community bulk action as JSON: an error message and the background
 * process created for it. getJSONMap and initializeFromJson use matching keys for both.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

public class CommunityBulkActionsCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = -8612903854856935468L;

    /**
     * Starts empty rather than null, so an untouched result serializes an empty message.
     */
    private String errorMessage = "";

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Both properties are read without a presence check and replace the current values.
     */
    @Override
    public void initializeFromJson(final JSONObject json) {
        errorMessage = json.getProperty("errorMessage").getString();
        backgroundProcess = BackgroundProcessTO.initializeFromJSON(json.getProperty("backgroundProcess"));
    }

    /**
     * Only the background process follows includechildren; the class name and the error message
     * are written flat.
     */
    @Override
    public JSONObject getJSONMap(final boolean includechildren) throws SharedException {
        JSONObject ret = new JSONObject();

        ret.addProperty("___className", parseObjectToJSON(getClass().getName(), false));
        ret.addProperty("backgroundProcess", parseObjectToJSON(backgroundProcess, includechildren));
        ret.addProperty("errorMessage", parseObjectToJSON(errorMessage, false));

        return ret;
    }

    /**
     * Declared after the JSON methods, but serialized and read by them like errorMessage.
     */
    private BackgroundProcessTO backgroundProcess;

    public BackgroundProcessTO getBackgroundProcess() {
        return backgroundProcess;
    }

    public void setBackgroundProcess(final BackgroundProcessTO backgroundProcess) {
        this.backgroundProcess = backgroundProcess;
    }
}
