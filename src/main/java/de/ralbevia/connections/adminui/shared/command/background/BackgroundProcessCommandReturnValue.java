/*
 * Return value for BackgroundProcessCommand that declares no fields of its own, so both extra-JSON
 * hooks are empty and only the base class's properties are serialized. Each BackgroundProcessTO
 * element is rebuilt from JSON through BackgroundProcessTO.initializeFromJSON.
 */
package de.ralbevia.connections.adminui.shared.command.background;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

public class BackgroundProcessCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<BackgroundProcessTO> {

    private static final long serialVersionUID = 3086774916818565881L;

    @Override
    protected BackgroundProcessTO initializeGenericClassFromJSON(JSONSerializer.JSON object) {
        return BackgroundProcessTO.initializeFromJSON(object);
    }

    @Override
    protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {
    }

    @Override
    protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret) throws SharedException {
    }

}
