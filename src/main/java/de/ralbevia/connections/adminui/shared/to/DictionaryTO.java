/*
 * Holds a default locale and a map of string pairs keyed by locale, sent over JSON on top of the
 * AbstractTO fields. getJSONMap takes the base object from super and adds two keys;
 * initializeFromJson lets super read the base keys and then reads the same two back. The static
 * factory builds an instance only for JSON whose ___className is exactly this class.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.HashMap;

/**
 * Search dictionaries: the default locale and the dictionary path per locale.
 */
public class DictionaryTO extends AbstractTO {

	private static final long serialVersionUID = 1L;

	private String defaultLocale;
	/**
	 * Starts as an empty map, so getLocale returns a map even before any JSON was read.
	 */
	private HashMap<String, String> locale = new HashMap<String, String>();

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// Calling super first gives the JSON the runtime class and the base keys, so the static
		// factory below can read the result.
		JSONObject ret = super.getJSONMap(includeChildren);

		ret.addProperty("defaultLocale", JSONSerializer.parseObjectToJSON(defaultLocale, false));
		ret.addProperty("locale", JSONSerializer.parseObjectToJSON(locale, false));

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);

		defaultLocale = json.getProperty("defaultLocale").getString();
		JSON map = json.getProperty("locale");
		// Only a JSON object replaces the map; any other value for "locale" keeps the current one.
		// The new map from getStringHashMap replaces the old one as a whole and is not merged into
		// its entries.
		if (map instanceof JSONObject) {
			locale = map.getStringHashMap();
		}
	}

	/**
	 * Non-objects, null included, give null; an object tagged with another class name throws.
	 */
	public static DictionaryTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			String classname = ((JSONObject) object).getProperty("___className").getString();
			if (DictionaryTO.class.getName().equals(classname)) {
				DictionaryTO ret = new DictionaryTO();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			} else {
				throw new RuntimeException(object + " ist kein DictionaryTO objekt");
			}
		}
		return null;
	}

	public String getDefaultLocale() {
		return defaultLocale;
	}

	public void setDefaultLocale(String defaultLocale) {
		this.defaultLocale = defaultLocale;
	}

	public HashMap<String, String> getLocale() {
		return locale;
	}

	public void setLocale(HashMap<String, String> locale) {
		this.locale = locale;
	}
}
