/*
 * Adds no fields to AbstractTO. Its static factory checks that the JSON's ___className equals this
 * class name, then fills a new instance through the inherited initializeFromJson, so only the base
 * fields travel.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * A setting of the Connections installation.
 */
public class ConnectionsSettingTO extends AbstractTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns null for anything that is not a JSONObject, null included. It throws
	 * RuntimeException when the class name differs, including for subclass names, because the
	 * check uses equals rather than a prefix test.
	 */
	public static ConnectionsSettingTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			String classname = ((JSONObject) object).getProperty("___className").getString();
			if (ConnectionsSettingTO.class.getName().equals(classname)) {
				ConnectionsSettingTO ret = new ConnectionsSettingTO();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			} else {
				throw new RuntimeException(object + " ist kein ConnectionsSettingTO objekt");
			}
		}
		return null;
	}
}
