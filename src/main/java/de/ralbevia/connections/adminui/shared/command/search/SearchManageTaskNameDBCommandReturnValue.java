/*
 * Holds a list of task name strings and an error text as a command result, and turns them into a
 * JSON object and back. getJSONMap writes the class name, the list and the error under fixed keys.
 * initializeFromJson reads the list and the error back under the same keys, so a key renamed in
 * one method must also be renamed in the other.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.List;

public class SearchManageTaskNameDBCommandReturnValue implements JSONCommandReturnValue {
	private static final long serialVersionUID = -6882042945845455237L;

	/**
	 * List of all taskname
	 */
	private List<String> taskNamen;
	/**
	 * error message
	 */

	private String error = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		JSON cats = json.getProperty("taskNamen");
		// The list is replaced only when the property is a JSON array; otherwise taskNamen keeps
		// its earlier value, which is null on a fresh instance.
		if (cats instanceof JSONArray) {
			this.taskNamen =((JSONArray) cats).getStringList();
		}
		// Unlike the list above, the error is read with no type check, and it overwrites the
		// empty-string default.
		this.error = json.getProperty("error").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object=new JSONObject();
		// The runtime class name is written under ___className, which initializeFromJson never
		// reads back.
		object.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		object.addProperty("taskNamen", JSONSerializer.parseObjectToJSON(this.taskNamen, false));
		object.addProperty("error", JSONSerializer.parseObjectToJSON(this.error, false));
		return object;
	}

	public List<String> getTaskNamen() {
		return taskNamen;
	}

	public void setTaskNamen(List<String> taskNamen) {
		this.taskNamen = taskNamen;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
