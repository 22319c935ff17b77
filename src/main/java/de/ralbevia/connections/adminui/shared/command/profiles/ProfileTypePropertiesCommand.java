/*
 * Holds one command that carries a mode byte, four log texts, a list of profile-type names to
 * delete, a profile-type-to-parent map and a map from each profile type to its property list, and
 * converts all of it to and from JSON. getJSONMap and initializeFromJson use the same keys, plus a
 * class-name entry on write, so they must change together. getCommandReturnValueInstance supplies
 * ProfileTypePropertiesCommandReturnValue as the matching reply.
 */
package de.ralbevia.connections.adminui.shared.command.profiles;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ProfileTypePropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

@CommandBean("profileTypePropertiesCommandImpl")
public class ProfileTypePropertiesCommand  implements JSONCommand<ProfileTypePropertiesCommandReturnValue> {

	private static final long serialVersionUID = -6037024547730352559L;

	/**
	 * Defaults to -1, which matches neither MODE_SAVE (0) nor MODE_LOAD (1), so a command whose
	 * mode was never set can be told apart from both.
	 */
	private byte mode = (byte)-1;
	
	public final static byte MODE_SAVE = (byte)0;

	public final static byte MODE_LOAD = (byte)1;

	/**
	 * The four log strings start empty rather than null.
	 */
	private String logComment = "";
	
	private String logUser = "";

	private String logDescription = "";
	
	private String logInformation = "";

	private ArrayList<String> profileTypesToDelete = new ArrayList<String>();

	private HashMap<String,String> profileTypeToParentMapping = new HashMap<String,String>();

	private HashMap<String,ArrayList<ProfileTypePropertyTO>> profileTypeToPropertiesMapping = new HashMap<String,ArrayList<ProfileTypePropertyTO>>();

	public ProfileTypePropertiesCommand(){}
	
	@Override
	public ProfileTypePropertiesCommandReturnValue getCommandReturnValueInstance() {
		return new ProfileTypePropertiesCommandReturnValue();
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		this.mode = json.getProperty("mode").getByte();
		this.logComment = json.getProperty("logComment").getString();
		this.logUser = json.getProperty("logUser").getString();
		this.logDescription = json.getProperty("logDescription").getString();
		this.logInformation = json.getProperty("logInformation").getString();
		
		JSON prof = json.getProperty("profileTypesToDelete");
		if(prof instanceof JSONArray){
			// The result of getStringList is cast to ArrayList, so it must be an ArrayList at
			// runtime.
			this.profileTypesToDelete = (ArrayList<String>)((JSONArray)prof).getStringList();
		}
		JSON profileTypeMapJson = json.getProperty("profileTypeToParentMapping");
		if(profileTypeMapJson instanceof JSONObject){
			this.profileTypeToParentMapping = profileTypeMapJson.getStringHashMap(); 
		}
		JSON profileMapJson = json.getProperty("profileTypeToPropertiesMapping");
		if(profileMapJson instanceof JSONObject){
			// The map is rebuilt from scratch, so keys from an earlier decode do not survive.
			// Every key is kept: an array value becomes a list of ProfileTypePropertyTO in array
			// order, and any other value is stored as null. For example, {"A":[p1,p2],"B":"x"}
			// yields A mapped to a two-element list and B mapped to null, so readers of this map
			// must allow null lists.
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
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
		object.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, false));
		object.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, false));
		object.addProperty("logDescription", JSONSerializer.parseObjectToJSON(logDescription, false));
		object.addProperty("logInformation", JSONSerializer.parseObjectToJSON(logInformation, false));
		object.addProperty("profileTypesToDelete", JSONSerializer.parseObjectToJSON(profileTypesToDelete, false));
		object.addProperty("profileTypeToParentMapping", JSONSerializer.parseObjectToJSON(profileTypeToParentMapping, false));
		object.addProperty("profileTypeToPropertiesMapping", JSONSerializer.parseObjectToJSON(profileTypeToPropertiesMapping, false));
		return object;
	}

	public void merge(Command command) {
	}

	public String getLogComment() {
		return logComment;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public String getLogDescription() {
		return logDescription;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getLogInformation() {
		return logInformation;
	}

	public void setLogInformation(String logInformation) {
		this.logInformation = logInformation;
	}

	public HashMap<String,String> getProfileTypeToParentMapping() {
		return profileTypeToParentMapping;
	}

	public void setProfileTypeToParentMapping(HashMap<String,String> hashMap) {
		this.profileTypeToParentMapping = hashMap;
	}

	public HashMap<String,ArrayList<ProfileTypePropertyTO>> getProfileTypeToPropertiesMapping() {
		// Returns the live map, so edits made through it change what getJSONMap writes next.
		return profileTypeToPropertiesMapping;
	}

	public void setProfileTypeToPropertiesMapping(HashMap<String,ArrayList<ProfileTypePropertyTO>> profileTypeToPropertiesMapping) {
		this.profileTypeToPropertiesMapping = profileTypeToPropertiesMapping;
	}

	public ArrayList<String> getProfileTypesToDelete() {
		// Returns the live list, not a copy.
		return profileTypesToDelete;
	}

	public void setProfileTypesToDelete(ArrayList<String> profileTypesToDelete) {
		this.profileTypesToDelete = profileTypesToDelete;
	}
}
