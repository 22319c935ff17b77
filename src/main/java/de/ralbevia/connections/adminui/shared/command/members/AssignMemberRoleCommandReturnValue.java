/*
 * Holds the outcome of a member-role command: an error text, an info text and a list of members.
 * It converts them to and from JSON under the keys error, info and convertMembers, plus a
 * ___className entry. The member list is reached through getMembers and setMembers but is stored
 * and serialized as convertMembers.
 */
package de.ralbevia.connections.adminui.shared.command.members;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;

public class AssignMemberRoleCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 7004329018885919254L;

	/**
	 * Both texts start empty, but only getError guards against a later null; getInfo returns null
	 * after setInfo(null).
	 */
	private String error = "";
	private String info = "";

	/**
	 * Null until it is set, or until a read finds a JSON array under convertMembers, so callers of
	 * getMembers must allow for null.
	 */
	private ArrayList<MemberTO> convertMembers;

	/**
	 * @return the error, never null
	 */
	public String getError() {
		return (error == null ? "" : error);
	}
	/**
	 * @param error the error to set
	 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * @return the convertMembers
	 */
	public ArrayList<MemberTO> getMembers() {
		return convertMembers;
	}
	/**
	 * @param convertMembers the convertMembers to set
	 */
	public void setMembers(ArrayList<MemberTO> convertMembers) {
		this.convertMembers = convertMembers;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		this.error = json.getProperty("error").getString();
		this.info = json.getProperty("info").getString();
		JSON convertMembersJson = json.getProperty("convertMembers");
		// Any non-array value leaves convertMembers as it was, which on a fresh instance is null;
		// each array element is handed to MemberTO.initializeFromJSON without a type check.
		if (convertMembersJson instanceof JSONArray){
			this.convertMembers =  new ArrayList<MemberTO>();
			for(int i = 0;i<((JSONArray)convertMembersJson).size();i++){
				this.convertMembers.add(MemberTO.initializeFromJSON(((JSONArray)convertMembersJson).getObject(i)));
			}
		}

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		ret.addProperty("error",JSONSerializer.parseObjectToJSON(this.error, false));
		ret.addProperty("info", JSONSerializer.parseObjectToJSON(this.info, false));
		ret.addProperty("convertMembers", JSONSerializer.parseObjectToJSON(this.convertMembers, false));
		return ret;
	}
	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}
	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}

}
