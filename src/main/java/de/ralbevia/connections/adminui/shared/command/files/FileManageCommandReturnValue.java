/*
 * Result of a FileManageCommand: the inherited list of FileTO elements, each decoded through
 * FileTO.initializeFromJSON. No extra properties are read or written, so the JSON holds only the
 * base class's fields.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

public class FileManageCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<FileTO> {

    private static final long serialVersionUID = 1L;

    @Override
    protected FileTO initializeGenericClassFromJSON(JSONSerializer.JSON object) {
        return FileTO.initializeFromJSON(object);
    }

    @Override
    protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {

    }

    @Override
    protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret) throws SharedException {

    }

}
