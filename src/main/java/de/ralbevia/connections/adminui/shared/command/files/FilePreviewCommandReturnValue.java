/*
 * Result of a FilePreviewCommand: an error message and the photo and video ConfigurationPropertyTO
 * values. getJSONMap writes the runtime class name under ___className, then errorMessage, photo
 * and video. initializeFromJson reads those same three keys back. Keys must stay identical in both
 * methods, or a field is lost on the round trip.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

public class FilePreviewCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = 5997398666312646645L;

    /**
     * Starts as an empty string, so a result that has no error set carries "" rather than null.
     */
    private String errorMessage = "";

    private ConfigurationPropertyTO photo;

    private ConfigurationPropertyTO video;

    @Override
    public void initializeFromJson(JSONSerializer.JSONObject json) {
        // All three keys are read without a presence check; errorMessage takes whatever string the
        // property holds, replacing the empty default.
        this.errorMessage = json.getProperty("errorMessage").getString();
        this.photo = ConfigurationPropertyTO.initializeFromJSON(json.getProperty("photo"));
        this.video = ConfigurationPropertyTO.initializeFromJSON(json.getProperty("video"));
    }

    @Override
    public JSONSerializer.JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONSerializer.JSONObject object = new JSONSerializer.JSONObject();

        // The class name comes from getClass(), so a subclass would report its own name here.
        JSONSerializer.JSON typeidProp = JSONSerializer.parseObjectToJSON(this.getClass().getName(), false);

        object.addProperty("___className", typeidProp);

        JSONSerializer.JSON errorMessageProp = JSONSerializer.parseObjectToJSON(this.errorMessage, false);

        object.addProperty("errorMessage", errorMessageProp);

        // photo and video are written in the same way and read back through
        // ConfigurationPropertyTO.initializeFromJSON.
        JSONSerializer.JSON photoProp = JSONSerializer.parseObjectToJSON(this.photo, false);

        object.addProperty("photo", photoProp);

        JSONSerializer.JSON videoProp = JSONSerializer.parseObjectToJSON(this.video, false);

        object.addProperty("video", videoProp);

        return object;
    }

    /**
     * Returns the errorMessage
     *
     * @return the errorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the errorMessage
     *
     * @param errorMessage
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the photo
     *
     * @return the photo
     */
    public ConfigurationPropertyTO getPhoto() {
        return photo;
    }

    /**
     * Sets the photo
     *
     * @param photo
     */
    public void setPhoto(ConfigurationPropertyTO photo) {
        this.photo = photo;
    }

    /**
     * Returns the video
     *
     * @return the video
     */
    public ConfigurationPropertyTO getVideo() {
        return video;
    }

    /**
     * Sets the video
     *
     * @param video
     */
    public void setVideo(ConfigurationPropertyTO video) {
        this.video = video;
    }

}
