/*
 * Answers an ActivityManageCommand by adding a list of activities to what CopyCommandReturnValue
 * already carries. It fills that base class's hooks for additional JSON, writing the list under
 * the activities key and reading it back from the same key.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.CopyCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityManageCommandReturnValue extends CopyCommandReturnValue {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list and is replaced only when incoming JSON holds an activities array.
	 */
	private List<ActivityTO> activities=new ArrayList<ActivityTO>();

	/**
	 * @param activities the activities to set
	 */
	public void setActivities(List<ActivityTO> activities) {
		this.activities = activities;
	}

	/**
	 * @return the activities
	 */
	public List<ActivityTO> getActivities() {
		return activities;
	}

	/*
	 * @see de.ralbevia.connections.adminui.shared.CopyCommandReturnValue#initializeAdditionalJson(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject)
	 */
	@Override
	protected void initializeAdditionalJson(JSONObject json) {
		// A missing or non-array activities value leaves the current list untouched, so a new
		// instance keeps its empty list.
		JSON activities=json.getProperty("activities");
		if(activities instanceof JSONArray){
			this.activities=new ArrayList<ActivityTO>();
			for(int i=0; i<((JSONArray)activities).size();i++){
				// Elements are rebuilt in array order, so a three-element array gives a three-item
				// list in the same order, each cast to ActivityTO.
				this.activities.add((ActivityTO) ActivityTO.initializeFromJSON(((JSONArray)activities).getObject(i)));
			}
		}
	}

	/*
	 * @see de.ralbevia.connections.adminui.shared.CopyCommandReturnValue#getJsonMapAddAditionalProperties(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject, boolean)
	 */
	@Override
	protected void getJsonMapAddAditionalProperties(JSONObject ret,
			boolean includechildren) throws SharedException {
		// Writes under the key that initializeAdditionalJson reads and passes the caller's
		// includechildren flag on.
		ret.addProperty("activities",JSONSerializer.parseObjectToJSON(activities, includechildren));
		
	}
}
