/*
 * Holds the flag categories returned by the load command, keyed by string, together with a debug
 * string. initializeFromJson reads "debug" and then rebuilds the map entry by entry through
 * FlagCategoryTO.initializeFromJSON. getJSONMap writes the map and the debug text back under the
 * same keys.
 */
package de.ralbevia.connections.adminui.shared.command.moderation;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FlagCategoryTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.LinkedHashMap;

public class LoadFlagCategoriesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = -6573646583633464953L;
	
	/**
	 * A LinkedHashMap keeps its entries in insertion order, so categories are iterated in the
	 * order they were put in.
	 */
	private LinkedHashMap<String,FlagCategoryTO> flags = new LinkedHashMap<String, FlagCategoryTO>();
	private String debug;
	
	@Override
	public void initializeFromJson(JSONObject json) {
		debug = json.getProperty("debug").getString();
		JSON flagMapJson = json.getProperty("flags");
		// The map is rebuilt only when "flags" is a JSON object; otherwise the existing map is
		// kept, which on a new instance is empty.
		if (flagMapJson instanceof JSONObject) {
			flags = new LinkedHashMap<String, FlagCategoryTO>();
			// read map parameter
			for (String key : ((JSONObject)flagMapJson).keySet()){
				JSON value = ((JSONObject)flagMapJson).getProperty(key);
				if (value instanceof JSONObject){
					flags.put(key, FlagCategoryTO.initializeFromJSON(value));
				}
				else
					flags.put(key, null);
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("flags", JSONSerializer.parseObjectToJSON(flags, false));
		object.addProperty("debug", JSONSerializer.parseObjectToJSON(debug, false));
		return object;
	}
	
	public LinkedHashMap<String, FlagCategoryTO> getFlags() {
		return flags;
	}

	public String getDebug() {
		return debug;
	}

	/**
	 * The given map replaces the current one by reference.
	 */
	public void setFlags(LinkedHashMap<String, FlagCategoryTO> files) {
		this.flags = files;
	}

	public void setDebug(String debug) {
		this.debug = debug;
	}

}
