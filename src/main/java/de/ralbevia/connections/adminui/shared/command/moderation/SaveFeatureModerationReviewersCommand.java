/*
 * Saves the users or groups that review moderation for a feature. It holds a list of
 * ConfigurationGroupTO reviewers, a group id, an enableAll flag and audit data (details, user,
 * date, comment, info). getJSONMap writes every field under its own key after the class name.
 * initializeFromJson reads the same keys back, building each reviewer through
 * ConfigurationGroupTO.initializeFromJSON. Adding a field means adding it to both methods under
 * the same key. The outcome arrives in a SaveFeatureModerationReviewersCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.moderation;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Dieses Command ist für das speichern von Nutzern
 * für feature Moderationen zuständig.
 */
@CommandBean("saveFeatureModerationReviewersCommandImpl")
public class SaveFeatureModerationReviewersCommand implements JSONCommand<SaveFeatureModerationReviewersCommandReturnValue> {

	/**
	 * enableAll starts false; all the other fields start null.
	 */
	private boolean enableAll = false;
	/**
	 * The field is typed as ArrayList rather than List, and the getter and setter use that same
	 * type.
	 */
	private ArrayList<ConfigurationGroupTO> reviewers;
	private String groupID;
	private String feature;
	private String loggingDetails;
	private String loggingUser;
	private Date loggingDate;
	private String loggingComment;
	private String loggingInfo;
	
	private static final long serialVersionUID = -4844449188040745639L;
	
	@Override
	public void initializeFromJson(JSONObject json) {
		groupID = json.getProperty("groupID").getString();
		// The flag is read with getBoolean, matching the boolean written by getJSONMap.
		enableAll = json.getProperty("enableAll").getBoolean();
		feature = json.getProperty("feature").getString();
		loggingDetails = json.getProperty("loggingDetails").getString();
		loggingUser = json.getProperty("loggingUser").getString();
		loggingComment = json.getProperty("loggingComment").getString();
		loggingInfo = json.getProperty("loggingInfo").getString();
		// The date is rebuilt from a long with new Date(long), which counts milliseconds since the
		// epoch; 86400000 gives one day after the epoch.
		loggingDate = new Date(json.getProperty("loggingDate").getLong());
		
		JSON revArray = json.getProperty("reviewers");
		// reviewers is replaced only when the property is a JSONArray; any other value leaves the
		// current list, which is null on a new instance.
		if (revArray instanceof JSONArray) {
			reviewers = new ArrayList<ConfigurationGroupTO>();
			// Reviewers are added in array order, so positions in the list match positions in the
			// JSON array.
			for (int i = 0; i < ((JSONArray)revArray).size(); i++) {
				reviewers.add(ConfigurationGroupTO.initializeFromJSON(((JSONArray)revArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
	    object.addProperty("groupID", JSONSerializer.parseObjectToJSON(groupID, false));
	    object.addProperty("enableAll", JSONSerializer.parseObjectToJSON(enableAll, false));
	    object.addProperty("feature", JSONSerializer.parseObjectToJSON(feature, false));
	    object.addProperty("loggingDetails", JSONSerializer.parseObjectToJSON(loggingDetails, false));
	    object.addProperty("loggingUser", JSONSerializer.parseObjectToJSON(loggingUser, false));
	    object.addProperty("loggingComment", JSONSerializer.parseObjectToJSON(loggingComment, false));
	    object.addProperty("loggingInfo", JSONSerializer.parseObjectToJSON(loggingInfo, false));
	    // The reviewer list is converted as one value; initializeFromJson expects a JSONArray of
	    // objects under this key.
	    object.addProperty("reviewers", JSONSerializer.parseObjectToJSON(reviewers, false));
	    // The date is written last, but it is read by key, so its position among the properties
	    // does not matter for reading.
	    object.addProperty("loggingDate", JSONSerializer.parseObjectToJSON(loggingDate, false));
		return object;
	}

	public boolean isEnableAll() {
		return enableAll;
	}

	public void setEnableAll(boolean enableAll) {
		this.enableAll = enableAll;
	}

	public void merge(Command command) {
	}
	
	/**
	 * The stored list itself is returned, so changes made by the caller show up in this command.
	 */
	public ArrayList<ConfigurationGroupTO> getReviewers() {
		return reviewers;
	}

	public void setReviewers(ArrayList<ConfigurationGroupTO> reviewers) {
		this.reviewers = reviewers;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public void setLoggingDetails(String loggingDetails) {
		this.loggingDetails = loggingDetails;
	}

	public String getLoggingDetails() {
		return loggingDetails;
	}

	public void setLoggingUser(String loggingUser) {
		this.loggingUser = loggingUser;
	}

	public String getLoggingUser() {
		return loggingUser;
	}

	public void setLoggingDate(Date loggingDate) {
		this.loggingDate = loggingDate;
	}

	public Date getLoggingDate() {
		return loggingDate;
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
	
	@Override
	public SaveFeatureModerationReviewersCommandReturnValue getCommandReturnValueInstance() {
		// Each call creates a new, empty result object.
		return new SaveFeatureModerationReviewersCommandReturnValue();
	}
	
}
