/*
 * Holds a defaultLocal value, a string-to-string map and application log data (changes text, user,
 * date, comment) for a command whose result type is
 * UpdateSearchConfigureDictionaryCommandReturnValue, and converts them to and from a JSON object.
 * getJSONMap writes every field and the class name under fixed keys. initializeFromJson reads the
 * same keys back, so a key renamed in one method has to be renamed in the other. The scalar fields
 * are read unconditionally, while the map is read only when its property is a JSON object.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.Date;
import java.util.HashMap;

@CommandBean("updateSearchConfigureDictionaryCommandImpl")
public class UpdateSearchConfigureDictionaryCommand
		implements JSONCommand<UpdateSearchConfigureDictionaryCommandReturnValue> {
	private static final long serialVersionUID = 8626555305993467767L;

	/**
	 * value of the default local
	 */
	private String defaultLocal;
	/**
	 * hashmap of local
	 */
	private HashMap<String, String> localMap;
	/**
	 * description of application log entry
	 */
	private String applicationChanges;
	/**
	 * date of application log entry
	 **/
	private Date applicationLogDate;
	/**
	 * user of application log entry
	 */
	private String applicationLogUser;
	/**
	 * comment of application log entry
	 */
	private String comment;

	@Override
	public void initializeFromJson(JSONObject json) {
		this.defaultLocal = json.getProperty("defaultLocal").getString();
		this.applicationChanges = json.getProperty("applicationChanges").getString();
		this.applicationLogUser = json.getProperty("applicationLogUser").getString();
		// The date is read as a long and wrapped in new Date, that is, as milliseconds since the
		// epoch: a stored 5000 gives new Date(5000), so the serializer has to write the Date in a
		// form that getLong accepts.
		this.applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());
		this.comment = json.getProperty("comment").getString();
		// This local variable has the same name as the field, so the assignment below needs this.
		// to reach the field.
		JSON localMap = json.getProperty("localMap");
		// When localMap is missing or is not a JSON object, the field keeps its earlier value,
		// which is null on a fresh instance, and getJSONMap later hands that null to the
		// serializer.
		if (localMap instanceof JSONObject) {
			// getStringHashMap is called on the uncast JSON reference, so the method has to be
			// declared on JSON itself for this to compile.
			this.localMap = localMap.getStringHashMap();
		}

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// The class name goes first under ___className, and initializeFromJson does not read it
		// back.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("defaultLocal", JSONSerializer.parseObjectToJSON(this.defaultLocal, false));
		object.addProperty("applicationChanges", JSONSerializer.parseObjectToJSON(this.applicationChanges, false));
		object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(this.applicationLogUser, false));
		object.addProperty("applicationLogDate", JSONSerializer.parseObjectToJSON(this.applicationLogDate, false));
		object.addProperty("comment", JSONSerializer.parseObjectToJSON(this.comment, false));
		object.addProperty("localMap", JSONSerializer.parseObjectToJSON(this.localMap, false));
		return object;
	}

	public String getDefaultLocal() {
		return defaultLocal;
	}

	public void setDefaultLocal(String defaultLocal) {
		this.defaultLocal = defaultLocal;
	}

	public HashMap<String, String> getLocalMap() {
		return localMap;
	}

	public void setLocalMap(HashMap<String, String> localMap) {
		this.localMap = localMap;
	}

	/**
	 * merge leaves this command unchanged and takes nothing from the given command.
	 */
	public void merge(Command command) {
	}

	public String getApplicationChanges() {
		return applicationChanges;
	}

	public void setApplicationChanges(String applicationChanges) {
		this.applicationChanges = applicationChanges;
	}

	public Date getApplicationLogDate() {
		return applicationLogDate;
	}

	public void setApplicationLogDate(Date applicationLogDate) {
		this.applicationLogDate = applicationLogDate;
	}

	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	public void setApplicationLogUser(String applicationLogUser) {
		this.applicationLogUser = applicationLogUser;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Supplies a new, empty result object of the type fixed by the generic parameter.
	 */
	@Override
	public UpdateSearchConfigureDictionaryCommandReturnValue getCommandReturnValueInstance() {
		return new UpdateSearchConfigureDictionaryCommandReturnValue();
	}

}
