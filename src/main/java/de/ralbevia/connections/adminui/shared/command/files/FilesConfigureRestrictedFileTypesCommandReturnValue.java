/*
 * Result holding an error string and one RestrictedFileTypesTO, converted to and from JSON under
 * matching keys next to the class name.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.RestrictedFileTypesTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Result of FilesConfigureRestrictedFileTypesCommand: the restricted file types of the feature.
 */
public class FilesConfigureRestrictedFileTypesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as "", so an untouched result carries no error.
	 */
	private String error = "";
	/**
	 * Null until setFile is called.
	 */
	private RestrictedFileTypesTO file;

	@Override
	public void initializeFromJson(JSONObject json) {
		error = json.getProperty("error").getString();
		// Unlike the list results there is no type check here: whatever sits under "file" goes
		// straight to RestrictedFileTypesTO.initializeFromJSON, so a missing entry is handled by
		// that factory.
		file = RestrictedFileTypesTO.initializeFromJSON(json.getProperty("file"));
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("error", JSONSerializer.parseObjectToJSON(error, false));
		// The file is passed to parseObjectToJSON as it stands, null included.
		object.addProperty("file", JSONSerializer.parseObjectToJSON(file, false));
		return object;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public RestrictedFileTypesTO getFile() {
		return file;
	}

	public void setFile(RestrictedFileTypesTO file) {
		this.file = file;
	}
}
