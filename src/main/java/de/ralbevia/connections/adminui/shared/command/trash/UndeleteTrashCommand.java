/*
 * Holds a list of TrashEntryTO objects for a command whose result type is
 * UndeleteTrashCommandReturnValue, and converts the list to and from JSON under the key
 * trashEntries. getJSONMap writes the class name and the list. initializeFromJson rebuilds the
 * list from a JSON array, turning each element into a TrashEntryTO through
 * TrashEntryTO.initializeFromJSON.
 */
package de.ralbevia.connections.adminui.shared.command.trash;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.TrashEntryTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("undeleteTrashCommandImpl")
public class UndeleteTrashCommand implements JSONCommand<UndeleteTrashCommandReturnValue> {
	private static final long serialVersionUID = 3716949461594898259L;

	/**
	 * Trash entries that shall be undeleted
	 */
	private List<TrashEntryTO> trashEntries = new ArrayList<TrashEntryTO>();

	@Override
	public void initializeFromJson(JSONObject json) {
		JSON trashArray = json.getProperty("trashEntries");
		// The list is replaced only for a JSON array; a missing or differently typed property
		// keeps the current list, which on a fresh instance is empty, not null.
		if (trashArray instanceof JSONArray) {
			// A fresh list drops any earlier entries, so an array of four objects yields exactly
			// four entries, in array order.
			this.trashEntries = new ArrayList<TrashEntryTO>();
			for (int i = 0; i < ((JSONArray) trashArray).size(); i++) {
				this.trashEntries.add(TrashEntryTO.initializeFromJSON(((JSONArray) trashArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("trashEntries", JSONSerializer.parseObjectToJSON(this.trashEntries, false));
		return object;
	}

	/**
	 * merge leaves this command unchanged.
	 */
	public void merge(Command command) {

	}

	/**
	 * Returns the held list itself, not a copy, so edits by the caller change what getJSONMap
	 * writes.
	 */
	public List<TrashEntryTO> getTrashEntries() {
		return this.trashEntries;
	}

	public void setTrashEntries(List<TrashEntryTO> trashEntries) {
		this.trashEntries = trashEntries;
	}

	@Override
	public UndeleteTrashCommandReturnValue getCommandReturnValueInstance() {
		return new UndeleteTrashCommandReturnValue();
	}

}
