/*
 * Carries a blog configuration request from the client to the server-side bean named in
 * @CommandBean and names LoadBlogsConfigurationPropertiesCommandReturnValue as its reply type. The
 * fields cover an action, the application view, changed configuration properties, log metadata
 * (user, comment, date, description), a list of change rows and a new weblog handle.
 * initializeFromJson and getJSONMap mirror each other: every property name written by one is read
 * by the other, so renaming a key (including "changedProperteis") must be done in both.
 * getCommandReturnValueInstance supplies the empty reply object that the caller fills from the
 * reply JSON.
 */
package de.ralbevia.connections.adminui.shared.command.blogs;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@CommandBean("loadBlogsConfigurationPropertiesCommandImpl")
public class LoadBlogsConfigurationPropertiesCommand implements JSONCommand<LoadBlogsConfigurationPropertiesCommandReturnValue> {

    private static final long serialVersionUID = -5985582622553642496L;
    
    private ApplicationViewTO applicationViewTO;
    
    private String action;
    
    private List<ConfigurationPropertyTO> changedProperteis;
    
    private String applicationLogUser;
  
    private String comment;

    private Date applicationLogDate;
    
    private String applicationLogDescription;
    
    private List<String[]> applicationChanges;
    
    /**
     * Defaults to an empty string rather than null, but initializeFromJson always overwrites it
     * with the value read from JSON.
     */
    private String newWeblogHandle = "";
    
    @Override
    public void initializeFromJson(JSONObject json) {
		
		// The scalar properties are read without any check for their presence, so the incoming
		// object is expected to carry every one of these keys.
		action = json.getProperty("action").getString();
		
		// The date arrives as a long and is treated as milliseconds since the epoch, e.g. 0
		// becomes the Date for 1970-01-01T00:00:00Z.
		applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());
		
		applicationLogUser = json.getProperty("applicationLogUser").getString();
		
		comment = json.getProperty("comment").getString();
		
		applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		
		newWeblogHandle = json.getProperty("newWeblogHandle").getString();
		
		applicationViewTO = ApplicationViewTO.initializeFromJSON( json.getProperty("applicationViewTO"));
		
		JSON changedArray = json.getProperty("changedProperteis");
		
		// Only a JSON array replaces the list; for any other value the field keeps what it held
		// before, which is null on a newly created instance because the field has no initializer.
		if(changedArray instanceof JSONArray) {
			changedProperteis = new ArrayList<ConfigurationPropertyTO>();
			for(int i = 0; i < ((JSONArray)changedArray).size(); i++) {
				changedProperteis.add(ConfigurationPropertyTO.initializeFromJSON(((JSONArray)changedArray).getObject(i)));
			}
		}
		
		JSON resultArrayJSON = json.getProperty("applicationChanges");
		if(resultArrayJSON instanceof JSONArray) {
			applicationChanges= new ArrayList<String[]>();
			
			for(int i = 0; i < ((JSONArray)resultArrayJSON).size(); i++) {
				
				JSON childArray = ((JSONArray)resultArrayJSON).getObject(i);
				
				// Each element of applicationChanges should itself be an array of strings,
				// converted into one String[] of the same length.
				if(childArray instanceof JSONArray) {
					int size = ((JSONArray)childArray).size();
				
					String[] content = new String[size];
					
					for(int j = 0; j < ((JSONArray)childArray).size(); j++) {
						content[j] = ((JSONArray)childArray).getObject(j).getString();
					}
					
					applicationChanges.add(content);
				}
				else {
					// A non-array element becomes a null entry instead of being skipped, so
					// positions stay aligned with the input, e.g. [["a","b"], 5] yields
					// [{"a","b"}, null].
					applicationChanges.add(null);
				}
				
			}
			
		}
	}
    
    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		// Every field is written whatever includechildren says, and each nested value is
		// serialized with false.
		JSONObject object = new JSONObject();
		
		// The class name is stored under "___className" alongside the data fields.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		
		object.addProperty("applicationViewTO", JSONSerializer.parseObjectToJSON(applicationViewTO, false));
	
		object.addProperty("applicationChanges", JSONSerializer.parseObjectToJSON(applicationChanges, false));
		
		object.addProperty("applicationLogDate", JSONSerializer.parseObjectToJSON(applicationLogDate, false));

		object.addProperty("changedProperteis", JSONSerializer.parseObjectToJSON(changedProperteis, false));
		
		object.addProperty("action",JSONSerializer.parseObjectToJSON(this.action, false));

		object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(this.applicationLogUser, false));
		
		object.addProperty("comment", JSONSerializer.parseObjectToJSON(this.comment, false));
		
		object.addProperty("applicationLogDescription", JSONSerializer
				.parseObjectToJSON(this.applicationLogDescription, false));

		object.addProperty("newWeblogHandle", JSONSerializer.parseObjectToJSON(this.newWeblogHandle, false));
		
		return object;
	}
    
	public ApplicationViewTO getApplicationViewTO() {
		return applicationViewTO;
	}

	public void setApplicationViewTO(ApplicationViewTO applicationViewTO) {
		this.applicationViewTO = applicationViewTO;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * Left empty, so merging another command into this one changes nothing.
	 */
	public void merge(Command command) {
		
	}

	public List<ConfigurationPropertyTO> getChangedProperteis() {
		return changedProperteis;
	}

	public void setChangedProperteis(List<ConfigurationPropertyTO> changedProperteis) {
		this.changedProperteis = changedProperteis;
	}

	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	public String getComment() {
		return comment;
	}

	public Date getApplicationLogDate() {
		return applicationLogDate;
	}

	public void setApplicationLogUser(String applicationLogUser) {
		this.applicationLogUser = applicationLogUser;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setApplicationLogDate(Date applicationLogDate) {
		this.applicationLogDate = applicationLogDate;
	}
	public void setApplicationLogDescription(String applicationLogDescription) {
		this.applicationLogDescription = applicationLogDescription;
	}
	
	public String getApplicationLogDescription() {
		return applicationLogDescription;
	}

	public void setApplicationChanges(List<String[]> list) {
		applicationChanges = list;
		
	}

	public List<String[]> getApplicationChanges() {
		
		return applicationChanges;
	}

	
	public void setNewWeblogHandle(String newWeblogHandle) {
		this.newWeblogHandle = newWeblogHandle;
	}

	public String getNewWeblogHandle() {
		return newWeblogHandle;
	}


	/**
	 * Returns a fresh, empty reply object for the caller to fill from the server's JSON.
	 */
	@Override
	public LoadBlogsConfigurationPropertiesCommandReturnValue getCommandReturnValueInstance() {
		return new LoadBlogsConfigurationPropertiesCommandReturnValue();
	}


}
