/*
 * Returns a list of tag strings for a profiles tag filter and converts it to and from the
 * project's JSONObject. getJSONMap writes ___className and tags, and initializeFromJson reads tags
 * back as a string list.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ProfilesTagFilterCommandReturnValue implements
		JSONCommandReturnValue {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list so getTags does not return null before anything is assigned.
	 */
	private List<String> tags = new ArrayList<String>();

	@Override
	public void initializeFromJson(JSONObject json) {
		JSON tag = json.getProperty("tags");
		// Only a JSONArray under tags replaces the list; a missing or other-typed property keeps
		// the current one, for example the initial empty list.
		if (tag instanceof JSONArray) {
			tags = ((JSONArray) tag).getStringList();
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren)
			throws SharedException {

		JSONObject object = new JSONObject();
		object.addProperty("___className",
				parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("tags", parseObjectToJSON(tags, false));

		return object;
	}

	/**
	 * @return the tags
	 */
	public List<String> getTags() {
		return tags;
	}

	/**
	 * @param tags
	 *            the tags to set
	 */
	public void setTags(List<String> tags) {
		this.tags = tags;
	}

}
