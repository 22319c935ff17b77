/*
 * Carries one status message back from SaveFeatureModerationReviewersCommand and converts it to
 * and from a JSON object. getJSONMap writes the runtime class name under ___className and the text
 * under message, and initializeFromJson reads message back.
 */
package de.ralbevia.connections.adminui.shared.command.moderation;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

/**
 * This is the return value of {@link SaveFeatureModerationReviewersCommand}.
 * 
 * @see SaveFeatureModerationReviewersCommand
 */
public class SaveFeatureModerationReviewersCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = -285120715046237435L;

    /**
     * Has no default, so it is null until setMessage or initializeFromJson assigns it, and
     * getJSONMap then hands null to the serializer.
     */
    private String message;

    /*
     * (non-Javadoc)
     * 
     * @see de.ralbevia.connections.adminui.shared.JSONCommandReturnValue#initializeFromJson(de.ralbevia.
     * connections .adminui.shared.utils.JSONSerializer.JSONObject)
     */
    @Override
    public void initializeFromJson(JSONSerializer.JSONObject jsonobject) {
        // Overwrites any earlier message with the string value of the message property.
        message = jsonobject.getProperty("message").getString();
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
        map.addProperty("message", JSONSerializer.parseObjectToJSON(message, false));
        return map;
    }

    /**
     * Gets the status message.
     * 
     * @return
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the status message.
     * 
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
