/*
 * Carries the outcome of a scheduled-task request: an error message and a two-level map from task
 * name to detail name to detail value. initializeFromJson rebuilds both levels from nested JSON
 * objects, while getJSONMap hands the whole map to parseObjectToJSON in one call.
 */
package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.HashMap;

/**
Result of a {@link ScheduledTasksCommand}.<br>
 
The task details are kept as a map from task name to a map of detail name to value.
 */
public class ScheduledTasksCommandReturnValue implements JSONCommandReturnValue
{
	
	private static final long	serialVersionUID	= -196443370438119552L;

	private String errorMessage = "";

	/**
	 * Starts as an empty map. The setter stores the given map reference without copying.
	 */
	private HashMap<String, HashMap<String, String>> taskDetails = new HashMap<String, HashMap<String, String>>();

	public void initializeFromJson(final JSONObject json)
	{
		errorMessage = json.getProperty("errorMessage").getString();
		
		JSON taskDetailsJson = json.getProperty("taskDetails");
		// A missing or non-object taskDetails value keeps the map already held.
		if(taskDetailsJson instanceof JSONObject)
		{
			// A fresh outer map replaces the old one, so a map returned earlier by getTaskDetails
			// is left untouched.
			taskDetails = new HashMap<String, HashMap<String, String>>();				
			for (String key : ((JSONObject)taskDetailsJson).keySet())
			{
				JSON value = ((JSONObject)taskDetailsJson).getProperty(key);
				// Each detail value is read as a string. A task whose value is not an object keeps
				// its key, mapped to null: {"t1":{"next":"x"},"t2":7} gives t1 -> {next=x} and t2
				// -> null.
				if(value instanceof JSONObject)
				{
					HashMap<String, String> details = new HashMap<String, String>();
    				for (String detailName : ((JSONObject)value).keySet()) 
    				{
    					String detailValue = ((JSONObject)value).getProperty(detailName).getString();
    					details.put(detailName, detailValue);
    				}
    				taskDetails.put(key, details);
				}
				else
				{
					taskDetails.put(key, null);
				}
			}
		}
	}

	public JSONObject getJSONMap(final boolean includechildren) throws SharedException
	{
	    JSONObject object = new JSONObject();
	    
	    object.addProperty("___className", parseObjectToJSON(this.getClass().getName(), false));
	    object.addProperty("errorMessage", parseObjectToJSON(errorMessage, false));
	    object.addProperty("taskDetails", parseObjectToJSON(taskDetails, false));
        
		return object;
	}	
	
	//
	// getters and setters
	//
	
	public void setTaskDetails(HashMap<String, HashMap<String, String>> taskDetails) {
		this.taskDetails = taskDetails;
	}

	public HashMap<String, HashMap<String, String>> getTaskDetails() {
		return taskDetails;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
