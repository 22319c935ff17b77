/*
 * Carries one DictionaryTO under the key file and converts it to and from JSON, next to a
 * ___className entry.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.DictionaryTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class SearchConfigureDictionaryCommandReturnValue implements JSONCommandReturnValue {
	private static final long serialVersionUID = 3958554090494028824L;

	private DictionaryTO file;

	@Override
	public void initializeFromJson(JSONObject json) {
		// The value under file is passed straight to DictionaryTO.initializeFromJSON without an
		// instanceof check, unlike the array fields of other return values in this package.
		this.file = DictionaryTO.initializeFromJSON(json.getProperty("file"));
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("file", JSONSerializer.parseObjectToJSON(file, false));

		return object;
	}

	public DictionaryTO getFile() {
		return file;
	}

	public void setFile(DictionaryTO file) {
		this.file = file;
	}
}
