/*
 * Result object for GetMimeTypesCommand that carries a list of MimeTypeTO and converts it to and
 * from JSON under the key mimeTypes, with the runtime class name under ___className.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MimeTypeTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetMimeTypesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = -3730967293076269338L;
	
	
	/**
	 * Starts as null and stays null unless the setter or a JSON array fills it.
	 */
	private List<MimeTypeTO> mimeTypes;

	@Override
    public void initializeFromJson(JSONObject json) {
        JSON mimeArray = json.getProperty("mimeTypes");
        // If mimeTypes is missing or not a JSON array the current list is kept, so a fresh object
        // still returns null from getMimeTypes.
        if (mimeArray instanceof JSONArray) {
        	// A new list replaces any earlier one, so repeated calls do not append to old entries.
        	mimeTypes = new ArrayList<MimeTypeTO>();
            for (int i = 0; i < ((JSONArray) mimeArray).size(); i++)
                mimeTypes.add(MimeTypeTO.initializeFromJSON(((JSONArray) mimeArray).getObject(i)));
        }
    }

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        object.addProperty("mimeTypes", JSONSerializer.parseObjectToJSON(mimeTypes, false));
        return object;
	}

	public List<MimeTypeTO> getMimeTypes() {
		return mimeTypes;
	}

	public void setMimeTypes(List<MimeTypeTO> mimeTypes) {
		this.mimeTypes = mimeTypes;
	}

}
