/*
 * Holds the data of one command for a JSON round trip: change-log details (user, date, comment,
 * description, change text), a list of changed configuration properties, a list of configuration
 * groups and an application view. getJSONMap writes each field under a fixed key, and
 * initializeFromJson reads the same keys back, so a key renamed in one method must be renamed in
 * the other. getCommandReturnValueInstance supplies a fresh
 * LoadProfileTypeSettingsCommandReturnValue as the reply type that pairs with this command.
 */
package de.ralbevia.connections.adminui.shared.command.profiles;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@CommandBean("loadProfileTypeSettingsCommandImpl")
public class LoadProfileTypeSettingsCommand implements JSONCommand<LoadProfileTypeSettingsCommandReturnValue> {

	private static final long serialVersionUID = 9050001973729322304L;

	/**
	 * Package-private, unlike the other fields, so classes in this package can reach the list
	 * directly as well as through the accessors. It starts empty and is replaced, not appended to,
	 * when the JSON holds a changedProps array.
	 */
	List<ConfigurationPropertyTO>	changedProps	= new ArrayList<ConfigurationPropertyTO>();

	private List<ConfigurationGroupTO>	groups	= new ArrayList<ConfigurationGroupTO>();

	
	private ApplicationViewTO applicationViewTO;

	private String applicationLogUser;
	private String comment;
	private Date applicationLogDate;
	private String applicationLogDescription;
	private String applicationChanges;

	public LoadProfileTypeSettingsCommand(){
		
	}

	@Override
	public LoadProfileTypeSettingsCommandReturnValue getCommandReturnValueInstance() {
		return new LoadProfileTypeSettingsCommandReturnValue();
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		
		this.applicationLogUser = json.getProperty("applicationLogUser").getString();
		// The JSON value is taken as a long and passed to Date(long), so it is read as
		// milliseconds since the epoch; for example, 60000 gives one minute after the epoch.
		this.applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());
		this.comment = json.getProperty("comment").getString();
		this.applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		this.applicationChanges = json.getProperty("applicationChanges").getString();
		
		JSON propArray = json.getProperty("changedProps");
		if(propArray instanceof JSONArray){
			// A fresh list is built so that entries from an earlier decode are not kept, and items
			// are converted in array order.
			changedProps = new ArrayList<ConfigurationPropertyTO>();
			for(int i = 0; i < ((JSONArray) propArray).size();i++){
				changedProps.add(ConfigurationPropertyTO.initializeFromJSON(((JSONArray)propArray).getObject(i)));
			}
		}
		JSON groupArray = json.getProperty("groups");
		if(groupArray instanceof JSONArray){
			groups = new ArrayList<ConfigurationGroupTO>();
			for(int i = 0; i < ((JSONArray) groupArray).size();i++){
				groups.add(ConfigurationGroupTO.initializeFromJSON(((JSONArray)groupArray).getObject(i)));
			}
		}
		// Unlike the lists, the view is decoded without a type check, so whatever JSON sits under
		// applicationViewTO is passed as is to ApplicationViewTO.initializeFromJSON.
		this.applicationViewTO = ApplicationViewTO.initializeFromJSON(json.getProperty("applicationViewTO"));
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// getClass() gives the runtime class, so a subclass writes its own name here rather than
		// this one.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("changedProps", JSONSerializer.parseObjectToJSON(changedProps, false));
		object.addProperty("applicationLogDate", JSONSerializer.parseObjectToJSON(applicationLogDate, false));
		object.addProperty("groups", JSONSerializer.parseObjectToJSON(groups, false));
		object.addProperty("applicationViewTO", JSONSerializer.parseObjectToJSON(applicationViewTO, false));
		object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(applicationLogUser, false));
		object.addProperty("comment", JSONSerializer.parseObjectToJSON(comment, false));
		object.addProperty("applicationLogDescription", JSONSerializer.parseObjectToJSON(applicationLogDescription, false));
		object.addProperty("applicationChanges", JSONSerializer.parseObjectToJSON(applicationChanges, false));
		return object;
	}

	public void merge(Command command) {
	}

	public List<ConfigurationPropertyTO> getChangedProps() {
		// Returns the held list itself, so changes made through it are visible in this command and
		// in the next getJSONMap.
		return changedProps;
	}

	public void setChangedProps(List<ConfigurationPropertyTO> changedProps) {
		this.changedProps = changedProps;
	}

	public List<ConfigurationGroupTO> getGroups() {
		return groups;
	}

	public void setGroups(List<ConfigurationGroupTO> groups) {
		this.groups = groups;
	}
	

	public ApplicationViewTO getApplicationViewTO() {
		return applicationViewTO;
	}

	public void setApplicationViewTO(ApplicationViewTO applicationViewTO) {
		this.applicationViewTO = applicationViewTO;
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

	public Date getApplicationLogDate() {
		return applicationLogDate;
	}

	public void setApplicationLogDate(Date applicationLogDate) {
		this.applicationLogDate = applicationLogDate;
	}

	public String getApplicationLogDescription() {
		return applicationLogDescription;
	}

	public void setApplicationLogDescription(String applicationLogDescription) {
		this.applicationLogDescription = applicationLogDescription;
	}

	public String getApplicationChanges() {
		return applicationChanges;
	}

	public void setApplicationChanges(String applicationChanges) {
		this.applicationChanges = applicationChanges;
	}

}
