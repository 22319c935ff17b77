/*
 * Saves moderation configuration for one feature: a list of configuration properties together with
 * audit data (description, info, comment, date and user). getJSONMap writes each field under its
 * own key after the class name. initializeFromJson reads the same keys, rebuilding the properties
 * through ConfigurationPropertyTO.initializeFromJSON. Reading and writing go by key, so the two
 * methods may list the fields in different orders. The outcome arrives in a
 * SaveFeatureModerationCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.moderation;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@CommandBean("saveFeatureModerationCommandImpl")
public class SaveFeatureModerationCommand implements JSONCommand<SaveFeatureModerationCommandReturnValue> {

	private static final long serialVersionUID = 1L;

	/**
	 * No field has an initializer, so each one stays null until a setter or initializeFromJson
	 * assigns it.
	 */
	private String loggingDescription;
	private String loggingInfo;
	private String loggingComment;
	private Date loggingDate;
	private String loggingUser;
	private List<ConfigurationPropertyTO> configPropertiesToSave;
	private String feature;
	
	@Override
	public void initializeFromJson(JSONObject json) {
		loggingDescription = json.getProperty("loggingDescription").getString();
		loggingInfo = json.getProperty("loggingInfo").getString();
		loggingComment = json.getProperty("loggingComment").getString();
		loggingUser = json.getProperty("loggingUser").getString();
		feature = json.getProperty("feature").getString();
		// The date is read as a long and wrapped with new Date(long) as milliseconds since the
		// epoch; for example 1000 is one second after the epoch.
		loggingDate = new Date(json.getProperty("loggingDate").getLong());
		JSON configPropArray = json.getProperty("configPropertiesToSave");
		// The property list is replaced only when the value is a JSONArray; otherwise the field
		// keeps its old value, which on a fresh instance is null.
		if (configPropArray instanceof JSONArray) {
			configPropertiesToSave = new ArrayList<ConfigurationPropertyTO>();
			// Properties are appended in array order, so list positions match the JSON array
			// positions.
			for (int i = 0; i < ((JSONArray)configPropArray).size(); i++) {
				configPropertiesToSave.add(ConfigurationPropertyTO.initializeFromJSON(((JSONArray)configPropArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("loggingDescription", JSONSerializer.parseObjectToJSON(loggingDescription, false));
		// The date is written by the generic converter, and initializeFromJson reads it back with
		// getLong, so the written form must be one that getLong can read.
		object.addProperty("loggingDate", JSONSerializer.parseObjectToJSON(loggingDate, false));
		object.addProperty("loggingInfo", JSONSerializer.parseObjectToJSON(loggingInfo, false));
		object.addProperty("loggingComment", JSONSerializer.parseObjectToJSON(loggingComment, false));
		object.addProperty("loggingUser", JSONSerializer.parseObjectToJSON(loggingUser, false));
		object.addProperty("feature", JSONSerializer.parseObjectToJSON(feature, false));
		// The list is converted as one value, even when it is null; the reading side expects a
		// JSONArray under this key.
		object.addProperty("configPropertiesToSave", JSONSerializer.parseObjectToJSON(configPropertiesToSave, false));
		return object;
	}

	public void merge(Command command) {
	}
	

	public void setLoggingDescription(String loggingDescription) {
		this.loggingDescription = loggingDescription;
	}

	public String getLoggingDescription() {
		return loggingDescription;
	}

	public void setLoggingInfo(String loggingInfo) {
		this.loggingInfo = loggingInfo;
	}

	public String getLoggingInfo() {
		return loggingInfo;
	}

	public void setLoggingComment(String loggingComment) {
		this.loggingComment = loggingComment;
	}

	public String getLoggingComment() {
		return loggingComment;
	}

	public void setLoggingDate(Date loggingDate) {
		this.loggingDate = loggingDate;
	}

	public Date getLoggingDate() {
		return loggingDate;
	}

	public void setLoggingUser(String loggingUser) {
		this.loggingUser = loggingUser;
	}

	public String getLoggingUser() {
		return loggingUser;
	}

	public void setConfigPropertiesToSave(
			List<ConfigurationPropertyTO> list) {
		// The given list is stored by reference, not copied.
		this.configPropertiesToSave = list;
	}

	public List<ConfigurationPropertyTO> getConfigPropertiesToSave() {
		return configPropertiesToSave;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getFeature() {
		return feature;
	}

	@Override
	public SaveFeatureModerationCommandReturnValue getCommandReturnValueInstance() {
		return new SaveFeatureModerationCommandReturnValue();
	}

}
