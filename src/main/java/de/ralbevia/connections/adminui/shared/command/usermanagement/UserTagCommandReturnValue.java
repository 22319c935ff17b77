/*
 * Returns the outcome of a user tag operation as a success flag, an error string and an optional
 * list of TagTO entries, converting all three to and from the project's JSONObject.
 * initializeFromJson reads error and success directly and builds multiples only when that property
 * is an array; getJSONMap writes ___className, error, success and multiples.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserTagCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 5491085778365605248L;
	private boolean success = false;
	private String error = "";
	/**
	 * Has no initializer, so unlike the other fields it is null until setMultiples or an array in
	 * the JSON assigns it.
	 */
	private List<TagTO> multiples;
	
	@Override
	public void initializeFromJson(JSONObject json) {
		error = json.getProperty("error").getString();
		success = json.getProperty("success").getBoolean();
		
		JSON multiArray = json.getProperty("multiples");
		// Without an array under multiples the field keeps its prior value, which is null on a
		// fresh instance.
		if (multiArray instanceof JSONArray) {
			multiples = new ArrayList<TagTO>();
			for (int i = 0; i < ((JSONArray) multiArray).size(); i++) {
				// Elements are converted in index order through TagTO.initializeFromJSON, so an
				// array of two objects yields a list of two TagTO items.
				multiples.add(TagTO.initializeFromJSON(((JSONArray) multiArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className",
				parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("error", parseObjectToJSON(error, false));
		object.addProperty("success", parseObjectToJSON(success, false));
		object.addProperty("multiples", parseObjectToJSON(multiples, false));
		
		return object;
	}

	/**
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * @param success the success to set
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * @param multiples the multiples to set
	 */
	public void setMultiples(List<TagTO> multiples) {
		this.multiples = multiples;
	}

	/**
	 * @return the multiples
	 */
	public List<TagTO> getMultiples() {
		return multiples;
	}

	
}
