/*
 * Result holding an error, a success flag and a list of ObjectTypeTO, converted to and from JSON
 * under matching keys. initializeFromJson reads the error and flag directly and rebuilds the list
 * from a JSON array, and getJSONMap writes all three with the class name.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ObjectTypeTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of FilesConfigureObjectTypesCommand: the object types read, or the error of the change.
 */
public class FilesConfigureObjectTypesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as "", and the flag starts as false, so an untouched result has no error and no
	 * success.
	 */
	private String error = "";
	private boolean successful = false;
	/**
	 * Starts as an empty list, so serializing without any types set gives an empty list rather
	 * than null.
	 */
	private List<ObjectTypeTO> objectTypes = new ArrayList<ObjectTypeTO>();

	@Override
	public void initializeFromJson(JSONObject json) {
		error = json.getProperty("error").getString();
		successful = json.getProperty("successful").getBoolean();
		// The list is replaced only when the entry is a JSONArray; if it is missing or of another
		// type, the current list stays, which is the empty starting list on a fresh result.
		JSON objectTypesArray = json.getProperty("objectTypes");
		if (objectTypesArray instanceof JSONArray) {
			// A new list is built so that a second call does not append to earlier entries. For
			// example "objectTypes": [x, y] gives a list of two objects built by
			// ObjectTypeTO.initializeFromJSON, in array order.
			objectTypes = new ArrayList<ObjectTypeTO>();
			for (int i = 0; i < ((JSONArray) objectTypesArray).size(); i++) {
				objectTypes.add(ObjectTypeTO.initializeFromJSON(((JSONArray) objectTypesArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("error", JSONSerializer.parseObjectToJSON(error, false));
		object.addProperty("successful", JSONSerializer.parseObjectToJSON(successful, false));
		// Written under the same key that initializeFromJson reads the array from.
		object.addProperty("objectTypes", JSONSerializer.parseObjectToJSON(objectTypes, false));
		return object;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public List<ObjectTypeTO> getObjectTypes() {
		return objectTypes;
	}

	public void setObjectTypes(List<ObjectTypeTO> objectTypes) {
		this.objectTypes = objectTypes;
	}
}
