/*
 * Result of a REST settings test, held as a list of String rows. getJSONMap writes each row under
 * "testResult" as a JSON list, or as the serialized null for a null row. initializeFromJson turns
 * that array back into rows and keeps null rows in place. No "___className" entry is written for
 * this result.
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestRestSettingsCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 4897244710924925625L;

	/**
	 * Null until it is set or deserialized from an array. getJSONMap iterates over it, so it must
	 * be set before serializing.
	 */
	private List<String[]> testResult;

	public void setTestResult(List<String[]> testResult) {
		this.testResult = testResult;
	}

	public List<String[]> getTestResult() {
		return testResult;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		JSON resultArrayJSON = json.getProperty("testResult");
		// Only an array replaces the list; any other value leaves testResult unchanged.
		if(resultArrayJSON instanceof JSONArray) {
			this.testResult = new ArrayList<String[]>();
			
			for(int i=0; i < ((JSONArray)resultArrayJSON).size(); i++) {
				JSON childArray = ((JSONArray)resultArrayJSON).getObject(i);
				// A non-array element becomes a null row, so positions match those written by
				// getJSONMap.
				if(childArray instanceof JSONArray) {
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

		JSONObject ret = new JSONObject();

		JSONArray arr = new JSONArray();

		// Each row is wrapped with Arrays.asList so that it serializes as a list. For example, the
		// rows {"Files","ok"} and null become a two-element array: the list ["Files","ok"]
		// followed by whatever parseObjectToJSON yields for null.
		for (String[] testRes : testResult) {
			if (testRes != null) {
				arr.addObject(JSONSerializer.parseObjectToJSON(Arrays.asList(testRes), false));
			} else {
				arr.addObject(JSONSerializer.parseObjectToJSON(null,includechildren));
			}
		}

		ret.addProperty("testResult", arr);

		return ret;
	}

}
