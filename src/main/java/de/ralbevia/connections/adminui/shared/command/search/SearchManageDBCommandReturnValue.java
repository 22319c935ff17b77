/*
 * Returns the outcome of a search management query: a list of ManageTaskTO entries under the key
 * file, the names of the search nodes, the node currently active and an error message. getJSONMap
 * writes these four values plus a ___className entry. initializeFromJson reads the same keys back,
 * filling the two lists only when their values arrive as arrays.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ManageTaskTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchManageDBCommandReturnValue implements JSONCommandReturnValue {
	private static final long serialVersionUID = -4317882169085095717L;

	/**
	 * Both lists stay null until set or until an array arrives under their key.
	 */
	private List<ManageTaskTO> file;
	private List<String> searchNodes;
	private String currentlyActiveSearchNode;

	/**
	 * Starts empty, but initializeFromJson always overwrites it with the string received under
	 * error.
	 */
	private String error = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		this.currentlyActiveSearchNode = json.getProperty("currentlyActiveSearchNode").getString();

		// searchNodes is taken whole from getStringList only when the value is an array; otherwise
		// the field keeps its previous value.
		final JSON cats = json.getProperty("searchNodes");

		if (cats instanceof JSONArray) {
			this.searchNodes = ((JSONArray) cats).getStringList();
		}

		final JSON fileArray = json.getProperty("file");

		if (fileArray instanceof JSONArray) {
			// A fresh list replaces any earlier one, and each element is converted by
			// ManageTaskTO.initializeFromJSON in array order.
			file = new ArrayList<ManageTaskTO>();

			for (int i = 0; i < ((JSONArray) fileArray).size(); i++) {
				file.add(ManageTaskTO.initializeFromJSON(((JSONArray) fileArray).getObject(i)));
			}
		}

		this.error = json.getProperty("error").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("currentlyActiveSearchNode",
				JSONSerializer.parseObjectToJSON(this.currentlyActiveSearchNode, false));
		object.addProperty("error", JSONSerializer.parseObjectToJSON(this.error, false));
		// The lists go to the serializer as they are, so a list still null is passed on as null;
		// includechildren is not consulted.
		object.addProperty("file", JSONSerializer.parseObjectToJSON(file, false));
		object.addProperty("searchNodes", JSONSerializer.parseObjectToJSON(this.searchNodes, false));

		return object;
	}

	public List<ManageTaskTO> getFile() {
		return file;
	}

	public void setFile(List<ManageTaskTO> file) {
		this.file = file;
	}

	public List<String> getSearchNodes() {
		return searchNodes;
	}

	public void setSearchNodes(List<String> searchNodes) {
		this.searchNodes = searchNodes;
	}

	public String getCurrentlyActiveSearchNode() {
		return currentlyActiveSearchNode;
	}

	public void setCurrentlyActiveSearchNode(String currentlyActiveSearchNode) {
		this.currentlyActiveSearchNode = currentlyActiveSearchNode;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
