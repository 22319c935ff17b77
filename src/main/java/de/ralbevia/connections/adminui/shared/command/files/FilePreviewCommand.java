/*
 * Carries a mode (MODE_LOAD or MODE_SAVE) together with photo and video ConfigurationPropertyTO
 * values and the user, description and comment strings for the log. getJSONMap writes the runtime
 * class name under ___className, followed by mode, photo, video and the three log strings.
 * initializeFromJson reads the same keys back, so a field added here must appear in both methods
 * under one key. getCommandReturnValueInstance pairs this command with
 * FilePreviewCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

@CommandBean(value = "filePreviewCommandImpl")
public class FilePreviewCommand implements JSONCommand<FilePreviewCommandReturnValue> {

    private static final long serialVersionUID = 5625565240814571623L;

    /**
     * -1 matches neither MODE_LOAD (0) nor MODE_SAVE (1), marking a mode that was never set or
     * read.
     */
    private byte mode = -1;

    public static final byte MODE_LOAD = 0;
    public static final byte MODE_SAVE = 1;

    private ConfigurationPropertyTO photo;

    private ConfigurationPropertyTO video;

    /**
     * The log strings start empty rather than null; reading JSON overwrites them with whatever the
     * properties hold.
     */
    private String logUser = "";
    private String logDescription = "";
    private String logComment = "";

    @Override
    public void initializeFromJson(JSONSerializer.JSONObject json) {
        // mode is read with getByte to fit the byte field. All six keys are read without a
        // presence check, so the JSON is expected to carry each of them.
        this.mode = json.getProperty("mode").getByte();
        this.logUser = json.getProperty("logUser").getString();
        this.logDescription = json.getProperty("logDescription").getString();
        this.logComment = json.getProperty("logComment").getString();
        // photo and video go straight to ConfigurationPropertyTO.initializeFromJSON, with no type
        // check in this class.
        this.photo = ConfigurationPropertyTO.initializeFromJSON(json.getProperty("photo"));
        this.video = ConfigurationPropertyTO.initializeFromJSON(json.getProperty("video"));
    }

    @Override
    public JSONSerializer.JSONObject getJSONMap(boolean includechildren) throws SharedException {

        JSONSerializer.JSONObject object = new JSONSerializer.JSONObject();

        // getClass() yields the runtime class, so a subclass would write its own name under
        // ___className rather than this class's name.
        JSONSerializer.JSON typeidProp = JSONSerializer.parseObjectToJSON(this.getClass().getName(), false);

        object.addProperty("___className", typeidProp);

        // The byte mode is passed as is; initializeFromJson reads it back with getByte.
        JSONSerializer.JSON modeProp = JSONSerializer.parseObjectToJSON(this.mode, false);

        object.addProperty("mode", modeProp);

        JSONSerializer.JSON photoProp = JSONSerializer.parseObjectToJSON(this.photo, false);

        object.addProperty("photo", photoProp);

        JSONSerializer.JSON videoProp = JSONSerializer.parseObjectToJSON(this.video, false);

        object.addProperty("video", videoProp);

        JSONSerializer.JSON logUserProp = JSONSerializer.parseObjectToJSON(this.logUser, false);

        object.addProperty("logUser", logUserProp);

        JSONSerializer.JSON logDescriptionProp = JSONSerializer.parseObjectToJSON(this.logDescription, false);

        object.addProperty("logDescription", logDescriptionProp);

        JSONSerializer.JSON logCommentProp = JSONSerializer.parseObjectToJSON(this.logComment, false);

        object.addProperty("logComment", logCommentProp);

        return object;
    }

    /**
     * nothing to merge
     *
     * @param command the command from which the data would be merged
     * @see de.ralbevia.base.gwt.command.shared.Command#merge(de.ralbevia.base.gwt.command.shared.Command)
     */
    @Override
    public void merge(Command command) {

    }

    public byte getMode() {
        return mode;
    }

    public void setMode(final byte mode) {
        this.mode = mode;
    }

    public ConfigurationPropertyTO getPhoto() {
        return photo;
    }

    public void setPhoto(ConfigurationPropertyTO photo) {
        this.photo = photo;
    }

    public ConfigurationPropertyTO getVideo() {
        return video;
    }

    public void setVideo(ConfigurationPropertyTO video) {
        this.video = video;
    }

    public String getLogUser() {
        return logUser;
    }

    public void setLogUser(String logUser) {
        this.logUser = logUser;
    }

    public String getLogDescription() {
        return logDescription;
    }

    public void setLogDescription(String logDescription) {
        this.logDescription = logDescription;
    }

    public String getLogComment() {
        return logComment;
    }

    public void setLogComment(String logComment) {
        this.logComment = logComment;
    }

    /**
     * Each call builds a new, empty return value that the server fills with photo, video and any
     * error text.
     */
    @Override
    public FilePreviewCommandReturnValue getCommandReturnValueInstance() {
        return new FilePreviewCommandReturnValue();
    }

}
