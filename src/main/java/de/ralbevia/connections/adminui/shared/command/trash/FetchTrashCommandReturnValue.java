/*
 * Holds a list of TrashEntryTO objects as a command result and converts it to and from JSON under
 * the key trashEntryList, next to the class name. When reading, each array element is turned into
 * a TrashEntryTO by TrashEntryTO.initializeFromJSON, keeping the array order.
 */
package de.ralbevia.connections.adminui.shared.command.trash;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.TrashEntryTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;

public class FetchTrashCommandReturnValue implements JSONCommandReturnValue {
	private static final long serialVersionUID = -1726590776945303899L;

	/**
	 * List of Trash Entries contained in the Trash
	 */
	ArrayList<TrashEntryTO> trashEntryList = new ArrayList<TrashEntryTO>();

	@Override
	public void initializeFromJson(JSONObject json) {
		JSON trashEntryArray = json.getProperty("trashEntryList");
		// Only a JSON array replaces the list; if the property is missing or of another type, the
		// current list stays, which on a fresh instance is the empty list from the field
		// initializer, so the getter then returns an empty list rather than null.
		if (trashEntryArray instanceof JSONArray) {
			// A new list is built instead of appending to the old one, so earlier content is
			// dropped: an array of three objects gives a list of exactly three entries in the same
			// order.
			this.trashEntryList = new ArrayList<TrashEntryTO>();
			for (int i = 0; i < ((JSONArray) trashEntryArray).size(); i++) {
				this.trashEntryList.add(TrashEntryTO.initializeFromJSON(((JSONArray) trashEntryArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("trashEntryList", JSONSerializer.parseObjectToJSON(this.trashEntryList, false));
		return object;
	}

	/**
	 * Returns the held list itself, so changes the caller makes to it show up in this object.
	 */
	public ArrayList<TrashEntryTO> getTrashEntryList() {
		return this.trashEntryList;
	}

	public void setTrashEntryList(ArrayList<TrashEntryTO> trashEntryList) {
		this.trashEntryList = trashEntryList;
	}

}
