/*
 * Result of an MBean settings test: an error message plus a list of string rows. getJSONMap writes
 * both under fixed keys, together with "___className". initializeFromJson rebuilds both from those
 * keys, turning each JSON sub-array into one String array.
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TestMBeanSettingsCommandReturnValue implements JSONCommandReturnValue{
	
	private static final long serialVersionUID = 4897244710924925625L;

	/**
	 * Starts as an empty list, so a fresh instance serializes an empty result instead of a missing
	 * one.
	 */
	private List<String[]> testResult = new ArrayList<String[]>();
	
	private String errorMessage = "";
	
	@Override
	public void initializeFromJson(JSONObject json) {
		this.errorMessage = json.getProperty("errorMessage").getString();

		JSON resultArrayJSON = json.getProperty("testResult");
		// Only an array replaces the list; any other JSON value under "testResult" leaves the
		// current list as it is.
		if(resultArrayJSON instanceof JSONArray) {
			this.testResult = new ArrayList<String[]>();
			
			for(int i=0; i < ((JSONArray)resultArrayJSON).size(); i++) {
				JSON childArray = ((JSONArray)resultArrayJSON).getObject(i);
				// A non-array element becomes a null row, which keeps row positions aligned. For
				// example, [["a","b"], 5] is read as two rows: {"a","b"} and null.
				if(childArray instanceof JSONArray) {
					// The row is sized to the JSON sub-array, and each cell is read through
					// getString.
					String[] content = new String[((JSONArray)childArray).size()];
					for(int p = 0; p<((JSONArray)childArray).size();p++) {
						content[p] = ((JSONArray)childArray).getObject(p).getString();
					}
					this.testResult.add(content);
				} else {
					this.testResult.add(null);
				}
			}
		}

		
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();

		object.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		
		// The whole list of arrays goes to parseObjectToJSON in one call.
		// TestRestSettingsCommandReturnValue instead builds the array row by row.
		object.addProperty("testResult", JSONSerializer.parseObjectToJSON(testResult,false));
		object.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage,false));

		return object;
	}

	public static TestMBeanSettingsCommand initializeFromJSON(JSON json) {
		return null;
	}
	public void setTestResult(List<String[]> testResult) {
		this.testResult = testResult;
	}

	public List<String[]> getTestResult() {
		return testResult;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
