/*
 * Holds the single text answer to a TestModelServiceCommand and converts it to and from a JSON
 * object that holds the class name and a result key.
 */
package de.ralbevia.connections.adminui.shared.command;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class TestModelServiceCommandReturnValue implements
		JSONCommandReturnValue {


	private static final long serialVersionUID = 5234951764377314295L;

	/**
	 * Starts as an empty string rather than null, and setResult replaces it.
	 */
	private String result="";

	public TestModelServiceCommandReturnValue(){
		super();
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// Reads the same result key that getJSONMap writes.
		result=json.getProperty("result").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren)
			throws SharedException {
		JSONObject ret=new JSONObject();
		ret.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		ret.addProperty("result", JSONSerializer.parseObjectToJSON(result, includechildren));
		return ret;
	}
}
