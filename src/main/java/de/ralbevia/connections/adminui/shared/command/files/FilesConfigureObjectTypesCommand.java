/*
 * Carries one request for configuring an object type: a String mode, the ObjectTypeTO concerned, a
 * comment, an output path string, and the user and date recorded for the application log.
 * getJSONMap writes the runtime class name under ___className, followed by each field under its
 * own name. initializeFromJson reads those names back, so a field added here needs a matching
 * write and read under one key. The date makes the round trip as a number of milliseconds, which
 * initializeFromJson turns back into a Date. Results come back in a
 * FilesConfigureObjectTypesCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ObjectTypeTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.util.Date;

@CommandBean(value = "filesConfigureObjectTypesCommandImpl")
public class FilesConfigureObjectTypesCommand implements JSONCommand<FilesConfigureObjectTypesCommandReturnValue> {

    private static final long serialVersionUID = 1152277229409373620L;

    /**
     * A String here, where the sibling commands use an int or a byte; this class defines no
     * constants for its values.
     */
    private String mode;

    private String applicationLogUser;

    /**
     * Rebuilt on read from a long millisecond count, so it holds the instant only, with no time
     * zone.
     */
    private Date applicationLogDate;

    private String comment;

    private ObjectTypeTO objectType;

    /**
     * Carried through JSON unchanged; nothing in this class interprets it.
     */
    private String fullPathForOutput;

    @Override
    public void initializeFromJson(JSONSerializer.JSONObject json) {
        // Every key is read without a presence check, so the JSON is expected to contain mode,
        // applicationLogDate, applicationLogUser, comment, fullPathForOutput and objectType.
        this.mode = json.getProperty("mode").getString();
        // The value is read as a long and wrapped with new Date(long), which counts milliseconds
        // since the epoch. For example, 0 gives the epoch instant itself. What getJSONMap writes
        // for applicationLogDate must therefore read back as a long.
        this.applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());
        this.applicationLogUser = json.getProperty("applicationLogUser").getString();
        this.comment = json.getProperty("comment").getString();
        this.fullPathForOutput = json.getProperty("fullPathForOutput").getString();
        // objectType goes straight to ObjectTypeTO.initializeFromJSON, with no type check in this
        // class.
        this.objectType = ObjectTypeTO.initializeFromJSON(json.getProperty("objectType"));
    }

    @Override
    public JSONSerializer.JSONObject getJSONMap(boolean includechildren) throws SharedException {

        JSONSerializer.JSONObject object = new JSONSerializer.JSONObject();

        // getClass() yields the runtime class, so a subclass would write its own name under
        // ___className.
        JSONSerializer.JSON typeidProp = JSONSerializer.parseObjectToJSON(this.getClass().getName(), false);

        object.addProperty("___className", typeidProp);

        JSONSerializer.JSON modeProp = JSONSerializer.parseObjectToJSON(this.mode, false);

        object.addProperty("mode", modeProp);

        // The Date is passed to parseObjectToJSON as an object, and initializeFromJson expects to
        // read this property back with getLong.
        JSONSerializer.JSON applicationLogDateProp = JSONSerializer.parseObjectToJSON(this.applicationLogDate, false);

        object.addProperty("applicationLogDate", applicationLogDateProp);

        JSONSerializer.JSON applicationLogUserProp = JSONSerializer.parseObjectToJSON(this.applicationLogUser, false);

        object.addProperty("applicationLogUser", applicationLogUserProp);

        JSONSerializer.JSON commentProp = JSONSerializer.parseObjectToJSON(this.comment, false);

        object.addProperty("comment", commentProp);

        // The nested ObjectTypeTO is serialized by parseObjectToJSON and decoded on read by
        // ObjectTypeTO.initializeFromJSON, so the two must agree on its format.
        JSONSerializer.JSON objectTypeProp = JSONSerializer.parseObjectToJSON(this.objectType, false);

        object.addProperty("objectType", objectTypeProp);

        JSONSerializer.JSON fullPathForOutputProp = JSONSerializer.parseObjectToJSON(this.fullPathForOutput, false);

        object.addProperty("fullPathForOutput", fullPathForOutputProp);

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

    /**
     * Returns the mode
     *
     * @return the mode
     */
    public String getMode() {
        return mode;
    }

    /**
     * Sets the mode
     *
     * @param mode
     */
    public void setMode(final String mode) {
        this.mode = mode;
    }

    /**
     * Returns the applicationLogUser
     *
     * @return the applicationLogUser
     */
    public String getApplicationLogUser() {
        return applicationLogUser;
    }

    /**
     * Sets the applicationLogUser
     *
     * @param applicationLogUser
     */
    public void setApplicationLogUser(String applicationLogUser) {
        this.applicationLogUser = applicationLogUser;
    }

    /**
     * Returns the applicationLogDate
     *
     * @return the applicationLogDate
     */
    public Date getApplicationLogDate() {
        return applicationLogDate;
    }

    /**
     * Sets the applicationLogDate
     *
     * @param applicationLogDate
     */
    public void setApplicationLogDate(Date applicationLogDate) {
        this.applicationLogDate = applicationLogDate;
    }

    /**
     * Returns the comment
     *
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Sets the comment
     *
     * @param comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the objectType
     *
     * @return the objectType
     */
    public ObjectTypeTO getObjectType() {
        return objectType;
    }

    /**
     * Sets the objectType
     *
     * @param objectType
     */
    public void setObjectType(ObjectTypeTO objectType) {
        this.objectType = objectType;
    }

    /**
     * Returns the fullPathForOutput
     *
     * @return the fullPathForOutput
     */
    public String getFullPathForOutput() {
        return fullPathForOutput;
    }

    /**
     * Sets the fullPathForOutput
     *
     * @param fullPathForOutput
     */
    public void setFullPathForOutput(String fullPathForOutput) {
        this.fullPathForOutput = fullPathForOutput;
    }

    /**
     * get the return value specific to the implementation
     *
     * @return the specific return value
     * @see JSONCommand#getCommandReturnValueInstance()
     */
    @Override
    public FilesConfigureObjectTypesCommandReturnValue getCommandReturnValueInstance() {
        // Each call returns a new, empty result; the command keeps no reference to it.
        return new FilesConfigureObjectTypesCommandReturnValue();
    }

}
