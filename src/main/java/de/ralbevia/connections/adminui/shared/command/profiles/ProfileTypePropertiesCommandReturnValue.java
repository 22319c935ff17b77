/*
 * Holds the reply to ProfileTypePropertiesCommand: an error message, a list of profile-type names,
 * a profile-type-to-parent map and a profile-type-to-properties map, written to and read from JSON
 * under matching keys. The two maps are decoded the same way as in the command class.
 */
package de.ralbevia.connections.adminui.shared.command.profiles;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ProfileTypePropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileTypePropertiesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = -1801805890419192213L;

	/**
	 * Starts empty rather than null, and initializeFromJson overwrites it with the errorMessage
	 * property.
	 */
	private String errorMessage = "";
	
	private ArrayList<String> profileTypes = new ArrayList<String>();
	private HashMap<String,String> profileTypeToParentMapping = new HashMap<String,String>();

	private HashMap<String,ArrayList<ProfileTypePropertyTO>> profileTypeToPropertiesMapping = new HashMap<String,ArrayList<ProfileTypePropertyTO>>();
	
	public ProfileTypePropertiesCommandReturnValue(){}
	
	@Override
	public void initializeFromJson(JSONObject json) {
		this.errorMessage = json.getProperty("errorMessage").getString();

		JSON prof = json.getProperty("profileTypes");
		if(prof instanceof JSONArray){
			// The result of getStringList is cast to ArrayList, so it must be an ArrayList at
			// runtime.
			this.profileTypes = (ArrayList<String>)((JSONArray)prof).getStringList();
		}

		JSON profileTypeMapJson = json.getProperty("profileTypeToParentMapping");
		if(profileTypeMapJson instanceof JSONObject){
			this.profileTypeToParentMapping = profileTypeMapJson.getStringHashMap(); 
		}

		JSON profileMapJson = json.getProperty("profileTypeToPropertiesMapping");
		if(profileMapJson instanceof JSONObject){
			// The map is built anew on each decode, and a key whose value is not an array is still
			// stored, mapped to null; for example, {"T":[]} maps T to an empty list, while {"T":5}
			// maps T to null.
			profileTypeToPropertiesMapping = new HashMap<String, ArrayList<ProfileTypePropertyTO>>();
			for(String key : ((JSONObject)profileMapJson).keySet()){
				JSON value = ((JSONObject)profileMapJson).getProperty(key);
				if(value instanceof JSONArray){
					ArrayList<ProfileTypePropertyTO> list = new ArrayList<ProfileTypePropertyTO>();
					for(int i = 0; i < ((JSONArray)value).size(); i++){
						list.add(ProfileTypePropertyTO.initializeFromJSON(((JSONArray)value).getObject(i)));
					}
					profileTypeToPropertiesMapping.put(key, list);
				}else{
					profileTypeToPropertiesMapping.put(key, null);
				}
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
		object.addProperty("profileTypes", JSONSerializer.parseObjectToJSON(profileTypes, false));
		object.addProperty("profileTypeToParentMapping", JSONSerializer.parseObjectToJSON(profileTypeToParentMapping, false));
		object.addProperty("profileTypeToPropertiesMapping", JSONSerializer.parseObjectToJSON(profileTypeToPropertiesMapping, false));
		return object;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ArrayList<String> getProfileTypes() {
		// Returns the live list, not a copy, so edits show up in the next getJSONMap.
		return profileTypes;
	}

	public void setProfileTypes(ArrayList<String> profileTypes) {
		this.profileTypes = profileTypes;
	}

	public HashMap<String,String> getProfileTypeToParentMapping() {
		return profileTypeToParentMapping;
	}

	public void setProfileTypeToParentMapping(HashMap<String,String> profileTypeToParentMapping) {
		this.profileTypeToParentMapping = profileTypeToParentMapping;
	}

	public HashMap<String,ArrayList<ProfileTypePropertyTO>> getProfileTypeToPropertiesMapping() {
		return profileTypeToPropertiesMapping;
	}

	public void setProfileTypeToPropertiesMapping(HashMap<String,ArrayList<ProfileTypePropertyTO>> profileTypeToPropertiesMapping) {
		this.profileTypeToPropertiesMapping = profileTypeToPropertiesMapping;
	}

}
