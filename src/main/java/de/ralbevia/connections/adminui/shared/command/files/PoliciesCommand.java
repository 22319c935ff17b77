/*
 * A policy command for files or wikis, chosen by the type byte, that carries an action string, a
 * list of edited PolicyTO, application log data, a maximum size and a policy name. It builds on
 * AbstractFetchFeaturesCommand and adds its own fields through the two overridden JSON hooks:
 * getAdditionalJSONProperties writes each field under a key, and
 * initializeAdditionalJSONProperties reads the same keys back. getCommandReturnValueInstance
 * supplies a fresh PoliciesCommandReturnValues on each call.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@CommandBean("policiesCommandImpl")
public class PoliciesCommand extends AbstractFetchFeaturesCommand<PolicyTO, PoliciesCommandReturnValues> {

	/**
	 * Values for type; it travels in JSON as a byte, so 0 means files and 1 means wikis.
	 */
	public static final byte TYPE_FILES = 0;
	public static final byte TYPE_WIKIS = 1;

	/**
	 * Defaults to TYPE_FILES; setType and the JSON reader accept any byte without checking it
	 * against the two constants.
	 */
	private byte type = TYPE_FILES;

	private static final long serialVersionUID = 4099242260852552876L;

	/**
	 * Empty: merging another command leaves this one unchanged.
	 */
	@Override
	public void merge(Command command) {

	}

	// actions
	// saves policy changes
	public static final String ACTION_EDIT = "edit";
	// create a new policy
	public static final String ACTION_NEW = "save";
	// delete policy
	public static final String ACTION_DELETE = "delete";

	/**
	 * Empty until set; setAction takes any string, and the ACTION_ constants are the values
	 * defined for it here, with ACTION_NEW carrying the string save.
	 */
	private String action = "";

	/**
	 * The size is kept as text; nothing in this class parses it as a number.
	 */
	private String maxSize = "";

	private String policyName = "";

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	// editedPolicies

	private List<PolicyTO> editedPolicies = new ArrayList<PolicyTO>();

	/**
	 * Returns the live list, so changes made by the caller are seen by this command and written by
	 * getAdditionalJSONProperties.
	 */
	public List<PolicyTO> getEditedPolicies() {
		return editedPolicies;
	}

	public void setEditedPolicies(List<PolicyTO> editedPolicies) {
		this.editedPolicies = editedPolicies;
	}

	// applicationlogObjects

	private Date applicationLogDate;
	private String applicationLogUser;
	private String applicationLogComment;
	private String applicationLogDescription;

	public void setApplicationLogDate(Date applicationLogDate) {
		this.applicationLogDate = applicationLogDate;
	}

	public void setApplicationLogUser(String applicationLogUser) {
		this.applicationLogUser = applicationLogUser;
	}

	public Date getApplicationLogDate() {
		return applicationLogDate;
	}

	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	public void setApplicationLogComment(String applicationLogComment) {
		this.applicationLogComment = applicationLogComment;
	}

	public String getApplicationLogComment() {
		return applicationLogComment;
	}

	public void setApplicationLogDescription(String applicationLogDescription) {
		this.applicationLogDescription = applicationLogDescription;
	}

	public String getApplicationLogDescription() {
		return applicationLogDescription;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(String maxSize) {
		this.maxSize = maxSize;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {
		JSON attachments = json.getProperty("editedPolicies");
		// If editedPolicies is missing or not an array, the current list is kept, which is an
		// empty list for a fresh command, not null.
		if (attachments != null && attachments instanceof JSONArray) {
			this.editedPolicies = new ArrayList<PolicyTO>();

			for (int i = 0; i < ((JSONArray) attachments).size(); i++)
				this.editedPolicies.add(PolicyTO.initializeFromJson(((JSONArray) attachments).getObject(i)));
		}
		// The scalar keys below are read with no presence check, unlike editedPolicies.
		action = json.getProperty("action").getString();
		applicationLogComment = json.getProperty("applicationLogComment").getString();
		// The long becomes a java.util.Date as milliseconds since the epoch.
		applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());
		applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		applicationLogUser = json.getProperty("applicationLogUser").getString();
		maxSize = json.getProperty("maxSize").getString();
		policyName = json.getProperty("policyName").getString();
		type = json.getProperty("type").getByte();
	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
		// Uses the same nine keys that initializeAdditionalJSONProperties reads.
		ret.addProperty("editedPolicies", JSONSerializer.parseObjectToJSON(editedPolicies, false));
		ret.addProperty("action", JSONSerializer.parseObjectToJSON(action, false));
		ret.addProperty("applicationLogComment", JSONSerializer.parseObjectToJSON(applicationLogComment, false));
		ret.addProperty("applicationLogDate", JSONSerializer.parseObjectToJSON(applicationLogDate, false));
		ret.addProperty("applicationLogDescription", JSONSerializer.parseObjectToJSON(applicationLogDescription, false));
		ret.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(applicationLogUser, false));
		ret.addProperty("maxSize", JSONSerializer.parseObjectToJSON(maxSize, false));
		ret.addProperty("policyName", JSONSerializer.parseObjectToJSON(policyName, false));
		ret.addProperty("type", JSONSerializer.parseObjectToJSON(type, false));
	}

	@Override
	public PoliciesCommandReturnValues getCommandReturnValueInstance() {
		// Returns a new, empty result object on each call.
		return new PoliciesCommandReturnValues();
	}

}
