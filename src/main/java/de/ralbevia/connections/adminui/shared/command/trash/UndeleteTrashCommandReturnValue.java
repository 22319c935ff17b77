/*
 * Returns a success flag together with the trash entries that were restored, converting both to
 * and from the project's JSONObject. initializeFromJson rebuilds the list entry by entry through
 * TrashEntryTO.initializeFromJSON and then reads success; getJSONMap writes ___className,
 * undeletedList and success.
 */
package de.ralbevia.connections.adminui.shared.command.trash;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.TrashEntryTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UndeleteTrashCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 8765134577984466822L;

	private boolean success;
	/**
	 * Starts as an empty list and is replaced only when the JSON holds an array, so it is not null
	 * unless setUndeletedList passes null.
	 */
	private List<TrashEntryTO> undeletedList = new ArrayList<TrashEntryTO>();

	@Override
	public void initializeFromJson(JSONObject json) {
		JSON undelArray = json.getProperty("undeletedList");
		// A missing or non-array undeletedList property leaves the current list untouched; an
		// array replaces it with a new list, so entries held before are dropped rather than
		// appended to.
		if (undelArray instanceof JSONArray) {
			undeletedList = new ArrayList<TrashEntryTO>();
			for (int i = 0; i < ((JSONArray) undelArray).size(); i++) {
				// Each array element is converted in index order, so three objects give three
				// TrashEntryTO items in the same order.
				undeletedList.add(TrashEntryTO
						.initializeFromJSON(((JSONArray) undelArray)
								.getObject(i)));
			}
		}
		success = json.getProperty("success").getBoolean();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren)
			throws SharedException {

		JSONObject object = new JSONObject();
		object.addProperty("___className",
				parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("undeletedList",
				parseObjectToJSON(undeletedList, false));
		object.addProperty("success", parseObjectToJSON(success, false));

		return object;
	}

	/**
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * @param success
	 *            the success to set
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * @return the undeletedList
	 */
	public List<TrashEntryTO> getUndeletedList() {
		return undeletedList;
	}

	/**
	 * @param undeletedList
	 *            the undeletedList to set
	 */
	public void setUndeletedList(List<TrashEntryTO> undeletedList) {
		this.undeletedList = undeletedList;
	}

}
