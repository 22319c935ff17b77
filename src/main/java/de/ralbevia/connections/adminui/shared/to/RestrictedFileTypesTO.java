/*
 * Carries the restriction settings for a feature as text flags plus a string list and a map of
 * integer limits, serialized over JSON on top of the AbstractTO keys. initializeFromJson reads the
 * base keys through super, then enabled, mode, fields and fileLimits. Unlike the lists and maps in
 * the other transfer objects here, fields and fileLimits start as null, so their getters can
 * return null until a setter or JSON fills them.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Restricted file types of a feature: the restriction switch and mode with the restricted
 * extensions (files, wikis), or the size limit per file name pattern (activities, forums).
 */
public class RestrictedFileTypesTO extends AbstractTO {

	private static final long serialVersionUID = 1L;

	/**
	 * enabled and mode are kept as strings, not as a boolean or enum, so the class passes along
	 * whatever text the JSON holds.
	 */
	private String enabled;
	private String mode;
	private List<String> fields;
	private HashMap<String, Integer> fileLimits;

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);

		ret.addProperty("enabled", JSONSerializer.parseObjectToJSON(enabled, false));
		ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
		ret.addProperty("fields", JSONSerializer.parseObjectToJSON(fields, false));
		ret.addProperty("fileLimits", JSONSerializer.parseObjectToJSON(fileLimits, false));

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);

		enabled = json.getProperty("enabled").getString();
		mode = json.getProperty("mode").getString();
		JSON field = json.getProperty("fields");
		if (field instanceof JSONArray) {
			// Replaced only by a JSON array; otherwise fields keeps its earlier value, which is
			// null on a new object.
			fields = ((JSONArray) field).getStringList();
		}
		JSON limits = json.getProperty("fileLimits");
		// Only a JSON object builds a new map; any other value leaves fileLimits as it was.
		if (limits instanceof JSONObject) {
			// the limits travel as text, so they are parsed back into numbers
			fileLimits = new HashMap<String, Integer>();
			for (Map.Entry<String, String> limit : limits.getStringHashMap().entrySet()) {
				// Each value goes through Integer.valueOf, so "10" becomes 10 and a null stays
				// null. Text that is not an integer, such as "10MB", throws NumberFormatException
				// and stops the read with the map only partly filled, because fileLimits was
				// already assigned above.
				fileLimits.put(limit.getKey(), limit.getValue() == null ? null : Integer.valueOf(limit.getValue()));
			}
		}
	}

	/**
	 * Returns null for a non-object and throws when the ___className tag is not exactly this
	 * class.
	 */
	public static RestrictedFileTypesTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			String classname = ((JSONObject) object).getProperty("___className").getString();
			if (RestrictedFileTypesTO.class.getName().equals(classname)) {
				RestrictedFileTypesTO ret = new RestrictedFileTypesTO();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			} else {
				throw new RuntimeException(object + " ist kein RestrictedFileTypesTO objekt");
			}
		}
		return null;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	public HashMap<String, Integer> getFileLimits() {
		return fileLimits;
	}

	public void setFileLimits(HashMap<String, Integer> fileLimits) {
		this.fileLimits = fileLimits;
	}
}
