/*
 * Returns the answer to GeneralSchedulersCommand. It holds a map from string keys to lists of
 * SchedulerTO, a clear-all result string that starts null, and an error string that starts empty.
 * getJSONMap writes "schedulers", "clearAllTasksResult", "error" and "___className".
 * initializeFromJson reads those keys and rebuilds the map entry by entry from a JSON object whose
 * values are arrays.
 */
package de.ralbevia.connections.adminui.shared.command.general;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.SchedulerTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralSchedulersCommandReturnValue implements JSONCommandReturnValue {
	
	private static final long serialVersionUID = -8254694367317517248L;
	
	/**
	 * Starts as an empty HashMap, so the iteration order of its keys is not kept.
	 */
	private Map<String,List<SchedulerTO>> schedulers = new HashMap<String, List<SchedulerTO>>();
	/**
	 * Has no initializer, so it is null until it is set or read from JSON.
	 */
	private String clearAllTasksResult;
	private String error = "";
	
	@Override
	public void initializeFromJson(JSONObject json) {
		
		this.clearAllTasksResult = json.getProperty("clearAllTasksResult").getString();
		this.error = json.getProperty("error").getString();
		
		JSON scheduleMapJson = json.getProperty("schedulers");
		
		// The map is replaced only when "schedulers" is a JSON object; any other value keeps the
		// current map.
		if((scheduleMapJson instanceof JSONObject)) {
			
			this.schedulers = new HashMap<String, List<SchedulerTO>>();
			
			// Each key of the JSON object becomes a map key with the same name.
			for(String key : ((JSONObject)scheduleMapJson).keySet()) {
				
				JSON value = ((JSONObject)scheduleMapJson).getProperty(key);
				
				if(value instanceof JSONArray) {
				
					List<SchedulerTO> list = new ArrayList<SchedulerTO>();
					// Each array element is cast to JSONObject and turned into a SchedulerTO,
					// keeping array order.
					for(int i = 0; i < ((JSONArray)value).size();i++) {
						list.add(
								SchedulerTO.initializeFromJSON((JSONObject)((JSONArray)value).getObject(i))
								);
					}
					
					this.schedulers.put(key, list);
				} else {
					// A value that is not an array still adds its key, with a null list. For
					// example, {"a":[…],"b":"x"} yields a mapped to a list and b mapped to null,
					// so readers of the map must check for null.
					this.schedulers.put(key, null);
				}
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("schedulers", JSONSerializer.parseObjectToJSON(schedulers, false));
		object.addProperty("clearAllTasksResult", JSONSerializer.parseObjectToJSON(clearAllTasksResult, false));
		object.addProperty("error", JSONSerializer.parseObjectToJSON(this.error, false));
		return object;
	}

	/**
	 * @return the schedulerTasks
	 */
	public Map<String,List<SchedulerTO>> getSchedulers() {
		// Returns the live map rather than a copy.
		return schedulers;
	}

	/**
	 * @param schedulerTasks the schedulerTasks to set
	 */
	public void setSchedulers(Map<String,List<SchedulerTO>> schedulerTasks) {
		this.schedulers = schedulerTasks;
	}


	public void setClearAllTasksResult(String clearAllTasksResult) {
		this.clearAllTasksResult = clearAllTasksResult;
	}


	public String getClearAllTasksResult() {
		return clearAllTasksResult;
	}


	public String getError() {
		return error;
	}


	public void setError(String error) {
		this.error = error;
	}
}
