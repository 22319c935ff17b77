/*
 * Holds one restricted-file-types update for a named feature, along with the application log
 * fields (description, user, changes, date) and a comment. getJSONMap writes each field through
 * JSONSerializer into a new JSONObject, and initializeFromJson reads the same keys back. Because
 * of this, adding a field means changing both methods. getCommandReturnValueInstance supplies the
 * matching empty result object for the JSONCommand contract.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.RestrictedFileTypesTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.Date;

/**
 * Carries one RestrictedFileTypesTO update for the named feature, plus the application log fields.
 * It round-trips through initializeFromJson and getJSONMap using the same keys.
 */
@CommandBean(value="updateFilesConfigureRestrictedFileTypesCommandImpl")
public class UpdateFilesConfigureRestrictedFileTypesCommand implements JSONCommand<UpdateFilesConfigureRestrictedFileTypesCommandReturnValue>

{


/**
 * Overwrites all seven fields from the given object, so any values set earlier through setters are
 * replaced.
 */
@Override
	public void initializeFromJson(JSONObject json)
	{
		// Every property is read unconditionally; there is no instanceof check like the list
		// handling in the MIME type command.
		applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		applicationLogUser = json.getProperty("applicationLogUser").getString();
		applicationChanges = json.getProperty("applicationChanges").getString();
		comment = json.getProperty("comment").getString();
		feature = json.getProperty("feature").getString();
		// The nested transfer object is rebuilt by its own static factory rather than field by
		// field here.
		updatedFiles = RestrictedFileTypesTO.initializeFromJSON(json.getProperty("updatedFiles"));
		// Epoch milliseconds are rebuilt into a Date, so 0 becomes 1970-01-01T00:00:00Z.
		applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());						
	}
	
	/**
	 * Builds a new JSONObject on each call, so repeated calls never share state. Its keys match
	 * those read in initializeFromJson apart from the extra class-name entry.
	 */
	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException 
	{
		JSONObject object = new JSONObject();
	
		// The class name is written first under "___className"; initializeFromJson does not read
		// it.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		// Always passes false for nested serialization, whatever includechildren is.
		object.addProperty("updatedFiles", JSONSerializer.parseObjectToJSON(updatedFiles, false));
		object.addProperty("applicationLogDescription", JSONSerializer.parseObjectToJSON(applicationLogDescription, false));
		object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(applicationLogUser, false));
		object.addProperty("applicationChanges", JSONSerializer.parseObjectToJSON(applicationChanges, false));
		object.addProperty("applicationLogDate", JSONSerializer.parseObjectToJSON(applicationLogDate, false));
		object.addProperty("comment", JSONSerializer.parseObjectToJSON(comment, false));
		object.addProperty("feature", JSONSerializer.parseObjectToJSON(feature, false));
						return object;
	}

	public void merge(Command command) 
	{

	}
	/**
	 * Changing this value makes previously Java-serialized instances of this class fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 8853672059789577532L;

	
	/**
	 * Stays null until it is set or read from JSON, and getJSONMap passes it to the serializer as
	 * it is.
	 */
	private RestrictedFileTypesTO updatedFiles;
			
	/**
	 * Returns the stored reference itself, so a caller's edits to the returned object change this
	 * command's payload.
	 */
	public RestrictedFileTypesTO getUpdatedFiles() 
	{
		return updatedFiles;
	}

	public void setUpdatedFiles(RestrictedFileTypesTO updatedFiles)
	{
		this.updatedFiles = updatedFiles;
	}
	
	private String applicationLogDescription; 
		
	public String getApplicationLogDescription()
	{
		return applicationLogDescription;
	}

	public void setApplicationLogDescription(String applicationLogDescription) 
	{
		this.applicationLogDescription = applicationLogDescription;
	}
	
	
	private String applicationLogUser; 
		
	public String getApplicationLogUser()
	{
		return applicationLogUser;
	}

	public void setApplicationLogUser(String applicationLogUser) 
	{
		this.applicationLogUser = applicationLogUser;
	}
	
	
	/**
	 * Only the millisecond value of this Date is carried across the JSON round trip.
	 */
	private Date applicationLogDate; 
		
	public Date getApplicationLogDate()
	{
		return applicationLogDate;
	}

	/**
	 * Stores the caller's Date reference without copying it, so a later change to that Date by the
	 * caller also changes this command.
	 */
	public void setApplicationLogDate(Date applicationLogDate) 
	{
		this.applicationLogDate = applicationLogDate;
	}
	
	
	private String applicationChanges; 
		
	public String getApplicationChanges() 
	{
		return applicationChanges;
	}

	public void setApplicationChanges(String applicationChanges) 
	{
		this.applicationChanges = applicationChanges;
	}
	
	private String comment;
	
	public String getComment()
	{
		return comment;
	}
	
	public void setComment(String comment) 
	{
		this.comment = comment;
	}
	
	/**
	 * The "feature" key is both read and written as a plain string.
	 */
	private String feature;
	public String getFeature()
	{
		return feature;
	}
	public void setFeature(String feature)
	{
		this.feature = feature;
	}
	
	/**
	 * Each call returns a new, unpopulated result instance of the type named in the JSONCommand
	 * generic parameter.
	 */
	@Override
	
	public UpdateFilesConfigureRestrictedFileTypesCommandReturnValue getCommandReturnValueInstance()
	{
		
		return new UpdateFilesConfigureRestrictedFileTypesCommandReturnValue(); 
	}
}
