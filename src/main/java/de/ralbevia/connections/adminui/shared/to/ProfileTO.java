/*
 * Builds a ProfileTO from parsed JSON only when ___className equals this class's full name, so
 * subclass names are rejected. Non-object JSON yields null, and any other class name throws.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * A user profile.
 */
public class ProfileTO extends AbstractTO {

	private static final long serialVersionUID = 1L;

	public static ProfileTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			String classname = ((JSONObject) object).getProperty("___className").getString();
			if (ProfileTO.class.getName().equals(classname)) {
				ProfileTO ret = new ProfileTO();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			} else {
				throw new RuntimeException(object + " ist kein ProfileTO objekt");
			}
		}
		// Arrays, strings and other non-object JSON all reach this point.
		return null;
	}
}
