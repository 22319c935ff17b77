/*
 * Activity transfer object for a trash entry, adding a modifiedDate string to the ActivityTO
 * fields. Both the JSON writer and reader call the ActivityTO versions first and then handle the
 * single modifiedDate key.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.io.Serializable;

public class TrashEntryTO extends ActivityTO implements IsSerializable, Serializable {

	private static final long serialVersionUID = -14346235072159449L;

	/**
	 * Returns null for a non-object. It throws when ___className does not equal this class's fully
	 * qualified name, so an ActivityTO map is rejected here.
	 */
	public static TrashEntryTO initializeFromJSON(JSONSerializer.JSON object) {
		if (object instanceof JSONSerializer.JSONObject) {
			String classname = ((JSONSerializer.JSONObject) object).getProperty("___className").getString();
			String targetClassname = TrashEntryTO.class.getName();
			if (targetClassname.equals(classname)) {
				TrashEntryTO ret = new TrashEntryTO();
				ret.initializeFromJson((JSONSerializer.JSONObject) object);
				return ret;
			} else {
				throw new RuntimeException(object + " ist kein TrashEntryTO objekt");
			}
		}
		return null;
	}

	/**
	 * Kept as a string exactly as read from JSON, with no date parsing.
	 */
	String modifiedDate;

	@Override
	public JSONSerializer.JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONSerializer.JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("modifiedDate", JSONSerializer.parseObjectToJSON(modifiedDate, false));
		return ret;
	};

	@Override
	public void initializeFromJson(JSONSerializer.JSONObject json) {
		super.initializeFromJson(json);
		modifiedDate = json.getProperty("modifiedDate").getString();
	};

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
