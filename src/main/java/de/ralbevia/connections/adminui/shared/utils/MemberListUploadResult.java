/*
 * Sends the outcome of a member list upload as a JSON object and rebuilds it on the other side.
 * getJSONMap writes the five fields under fixed property names, after the ___className header from
 * the JSONObject(Class) constructor. The static initializeFromJSON checks that header before
 * creating an instance and calling initializeFromJson, which reads the same names back. The names
 * must match in both methods, because a missing name yields null or 0 instead of an error.
 */
package de.ralbevia.connections.adminui.shared.utils;

import de.ralbevia.base.gwt.command.shared.SharedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a member list upload that is sent back to the client: the number of
 * imported members, the uploaded file, the roles and any error that happened.
 */
public class MemberListUploadResult implements JSONSerializable{
	private String error = "";
	private String uploadedFileUrl = "";
	/**
	 * Stays -1 until set. After initializeFromJson it holds the transmitted count, or 0 if the
	 * property is absent.
	 */
	private int numberMembers = -1;
	private String chosenRole = "";
	private List<String> availableRoles = new ArrayList<String>();
	private static final long serialVersionUID = 729286074872802131L;

	@Override
	public void initializeFromJson(JSONSerializer.JSONObject json){
		// Yields a new list of each element's getString, or null when the property is missing or
		// is not an array.
		availableRoles = json.getProperty("availableRoles").getStringList();
		// A field that was serialized as null arrives as JSONSimple with the text "null" and reads
		// back as null, not as an empty string.
		chosenRole = json.getProperty("chosenRole").getString();
		error = json.getProperty("error").getString();
		// The count was written as a JSONSimple, so getInt parses its text, for example "12" gives
		// 12.
		numberMembers = json.getProperty("numberMembers").getInt();
		uploadedFileUrl = json.getProperty("uploadedFileUrl").getString();
	}
	
	public static MemberListUploadResult initializeFromJSON(JSONSerializer.JSON json) {
		if(json instanceof JSONSerializer.JSONObject){
			// Returns null for any node that is not an object or whose ___className is not exactly
			// this class's name.
			String classname = ((JSONSerializer.JSONObject)json).getProperty("___className").getString();
			if(MemberListUploadResult.class.getName().equals(classname)){
				MemberListUploadResult ret = new MemberListUploadResult();
				ret.initializeFromJson((JSONSerializer.JSONObject)json);
				return ret;
			}
		}
		return null;
	}	
	
	@Override
	public JSONSerializer.JSONObject getJSONMap(boolean includechildren) throws SharedException{
		// getClass() writes the runtime class name, and initializeFromJSON accepts only the exact
		// MemberListUploadResult name.
		JSONSerializer.JSONObject ret = new JSONSerializer.JSONObject(getClass());
		
		ret.addProperty("availableRoles", JSONSerializer.parseObjectToJSON(availableRoles, includechildren));
		ret.addProperty("chosenRole", JSONSerializer.parseObjectToJSON(chosenRole, includechildren));
		ret.addProperty("error", JSONSerializer.parseObjectToJSON(error, includechildren));
		// The int is boxed to an Integer and so becomes a JSONSimple.
		ret.addProperty("numberMembers", JSONSerializer.parseObjectToJSON(numberMembers, includechildren));
		ret.addProperty("uploadedFileUrl", JSONSerializer.parseObjectToJSON(uploadedFileUrl, includechildren));
		
		return ret;
	}		
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getUploadedFileUrl() {
		return uploadedFileUrl;
	}

	public void setUploadedFileUrl(String uploadedFileUrl) {
		this.uploadedFileUrl = uploadedFileUrl;
	}

	public int getNumberMembers() {
		return numberMembers;
	}

	public void setNumberMembers(int numberMembers) {
		this.numberMembers = numberMembers;
	}


	public String getChosenRole() {
		return chosenRole;
	}

	public void setChosenRole(String chosenRole) {
		this.chosenRole = chosenRole;
	}

	public List<String> getAvailableRoles(){
		return availableRoles;
	}

	public void setAvailableRoles(List<String> availableRoles) {
		this.availableRoles = availableRoles;
	}
}
