/*
 * Carries one change to the configured mime types as three lists of updated, deleted and new
 * entries, together with log text, user, date, a change summary, a comment and a files flag.
 * getJSONMap writes each field under its own key next to a ___className entry, and
 * initializeFromJSON reads the same keys back, so a key renamed in one method must be renamed in
 * the other. Lists keep their current value unless the incoming property is a JSONArray. The
 * command has no merge behaviour and produces a fresh, empty return value on request.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.MimeTypeTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@CommandBean(value="updateFilesConfigureMimeTypesCommandImpl")
public class UpdateFilesConfigureMimeTypesCommand implements JSONCommand<UpdateFilesConfigureMimeTypesCommandReturnValue> {
	@Override
	public void initializeFromJson(JSONObject json) {
	
		applicationLogDescription = json.getProperty("applicationLogDescription").getString(); 
			applicationLogUser = json.getProperty("applicationLogUser").getString(); 
					applicationChanges = json.getProperty("applicationChanges").getString(); 
					comment = json.getProperty("comment").getString(); 
					isFiles = json.getProperty("isFiles").getBoolean(); 
					
		// The date is rebuilt with the Date(long) constructor, so the property must hold epoch
		// milliseconds.
		applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());
								
		// A property that is not a JSONArray, such as one that is missing, leaves the field
		// untouched, which on a fresh instance is the empty list from its initializer.
		JSON updateArray = json.getProperty("updatedMimeType"); 			
		if (updateArray instanceof JSONArray) 
		{
			// A new list replaces the old one rather than being appended to, so a decoded command
			// holds only the entries from the JSON.
			updatedMimeType = new ArrayList<>(); 
			for (int i=0;i<((JSONArray)updateArray).size();i++)
			{
				updatedMimeType.add(MimeTypeTO.initializeFromJSON(((JSONArray)updateArray).getObject(i))); 
			}
		} 
				
		JSON delArray = json.getProperty("deletedMimeTypes"); 			
		if (delArray instanceof JSONArray) 
		{
			deletedMimeTypes = new ArrayList<>(); 
			for (int i=0;i<((JSONArray)delArray).size();i++)
			{				
				deletedMimeTypes.add(MimeTypeTO.initializeFromJSON(((JSONArray)delArray).getObject(i))); 
			}
		} 
				
		JSON mimeArray = json.getProperty("newMimeTypes"); 			
		if (mimeArray instanceof JSONArray) 
		{
			newMimeTypes = new ArrayList<>();
			for (int i=0;i<((JSONArray)mimeArray).size();i++)
			{		
				newMimeTypes.add(MimeTypeTO.initializeFromJSON(((JSONArray)mimeArray).getObject(i))); 
			}
		} 
		
				
	}
	/**
	 * Every field is serialized with false as the children flag, whatever includechildren says.
	 */
	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject(); 
		// getClass() gives the runtime class, so a subclass instance records its own name here.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(),false)); 
						
					object.addProperty("updatedMimeType", JSONSerializer.parseObjectToJSON(updatedMimeType, false)); 
					object.addProperty("applicationLogDate", JSONSerializer.parseObjectToJSON(applicationLogDate, false)); 
					object.addProperty("deletedMimeTypes", JSONSerializer.parseObjectToJSON(deletedMimeTypes, false)); 
					object.addProperty("newMimeTypes", JSONSerializer.parseObjectToJSON(newMimeTypes, false)); 
					object.addProperty("applicationLogDescription", JSONSerializer.parseObjectToJSON(applicationLogDescription, false)); 
					object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(applicationLogUser, false)); 
					object.addProperty("applicationChanges", JSONSerializer.parseObjectToJSON(applicationChanges, false)); 
					object.addProperty("comment", JSONSerializer.parseObjectToJSON(comment, false)); 
					object.addProperty("isFiles", JSONSerializer.parseObjectToJSON(isFiles, false)); 
					return object; 
	}

	/**
	 * Intentionally empty: merging another command into this one changes nothing.
	 */
	public void merge(Command command) {

	}
	/**
	 * Ties Java serialization to this class shape; changing it makes previously serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = -9125367926970231182L;

	/**
	 * The key used in both JSON methods is the singular "updatedMimeType", unlike the other two
	 * lists.
	 */
	private List<MimeTypeTO> updatedMimeType = new ArrayList<>();
		
	public List<MimeTypeTO> getUpdatedMimeType() {
		return updatedMimeType;
	}

	public void setUpdatedMimeType(List<MimeTypeTO> updatedMimeType) {
		this.updatedMimeType = updatedMimeType;
	}
	
	
	private List<MimeTypeTO> deletedMimeTypes = new ArrayList<>();
		
	public List<MimeTypeTO> getDeletedMimeTypes() {
		return deletedMimeTypes;
	}

	public void setDeletedMimeTypes(List<MimeTypeTO> deletedMimeTypes) {
		this.deletedMimeTypes = deletedMimeTypes;
	}
	
	
	private List<MimeTypeTO> newMimeTypes = new ArrayList<>();
		
	public List<MimeTypeTO> getNewMimeTypes() {
		return newMimeTypes;
	}

	public void setNewMimeTypes(List<MimeTypeTO> newMimeTypes) {
		this.newMimeTypes = newMimeTypes;
	}
	
	
	private String applicationLogDescription; 
		
	public String getApplicationLogDescription() {
		return applicationLogDescription;
	}

	public void setApplicationLogDescription(String applicationLogDescription) {
		this.applicationLogDescription = applicationLogDescription;
	}
	
	
	private String applicationLogUser; 
		
	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	public void setApplicationLogUser(String applicationLogUser) {
		this.applicationLogUser = applicationLogUser;
	}
	
	
	private Date applicationLogDate; 
		
	public Date getApplicationLogDate() {
		return applicationLogDate;
	}

	public void setApplicationLogDate(Date applicationLogDate) {
		this.applicationLogDate = applicationLogDate;
	}
	
	
	private String applicationChanges; 
		
	public String getApplicationChanges() {
		return applicationChanges;
	}

	public void setApplicationChanges(String applicationChanges) {
		this.applicationChanges = applicationChanges;
	}
	
	
	private String comment;
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/**
	 * Starts true, so a command built in code counts as a files change until setFiles(false) is
	 * called; the JSON key is "isFiles" even though the accessors are setFiles and isFiles.
	 */
	private boolean isFiles = true;
	public void setFiles(boolean isFiles) {
		this.isFiles = isFiles;
	}
	public boolean isFiles() {
		return isFiles;
	}
	/**
	 * Each call builds a new return value, so callers never share one instance.
	 */
	@Override
	public UpdateFilesConfigureMimeTypesCommandReturnValue getCommandReturnValueInstance() {
		return new UpdateFilesConfigureMimeTypesCommandReturnValue(); 
	}
}
