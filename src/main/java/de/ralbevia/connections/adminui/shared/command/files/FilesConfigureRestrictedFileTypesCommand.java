package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

/**
 * Carries one string, feature, and writes its own "___className" entry because it implements
 * JSONCommand directly.
 */
@CommandBean(value = "filesConfigureRestrictedFileTypesCommandImpl")
public class FilesConfigureRestrictedFileTypesCommand
        implements JSONCommand<FilesConfigureRestrictedFileTypesCommandReturnValue> {

    private static final long serialVersionUID = -2269107585819648603L;

    private String feature;

    @Override
    public void initializeFromJson(JSONSerializer.JSONObject json) {
        // This is the only field read. The key must match the one written in getJSONMap.
        this.feature = json.getProperty("feature").getString();
    }

    @Override
    public JSONSerializer.JSONObject getJSONMap(boolean includechildren) throws SharedException {

        // includechildren is not used. The single field is serialized with false.
        JSONSerializer.JSONObject object = new JSONSerializer.JSONObject();

        // Taken from getClass(), so a subclass would record its own class name.
        JSONSerializer.JSON typeidProp = JSONSerializer.parseObjectToJSON(this.getClass().getName(), false);

        object.addProperty("___className", typeidProp);

        JSONSerializer.JSON featureProp = JSONSerializer.parseObjectToJSON(this.feature, false);

        object.addProperty("feature", featureProp);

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
     * Sets the feature
     *
     * @param feature
     */
    public void setFeature(String feature) {
        this.feature = feature;
    }

    /**
     * Returns the feature
     *
     * @return the feature
     */
    public String getFeature() {
        return feature;
    }

    /**
     * get the return value specific to the implementation
     *
     * @return the specific return value
     * @see JSONCommand#getCommandReturnValueInstance()
     */
    @Override
    public FilesConfigureRestrictedFileTypesCommandReturnValue getCommandReturnValueInstance() {
        return new FilesConfigureRestrictedFileTypesCommandReturnValue();
    }

}
