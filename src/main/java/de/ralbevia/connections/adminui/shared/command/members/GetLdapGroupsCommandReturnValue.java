/*
 * Holds the result of an LDAP group query: an error message, a list of groups and a list of group
 * members. It converts them to and from JSON under errorMessage, groups and groupMembers, plus a
 * ___className entry. Both lists start empty, and a read rebuilds them only from JSON arrays.
 */
package de.ralbevia.connections.adminui.shared.command.members;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetLdapGroupsCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = -1968019147299163685L;
	/**
	 * Starts empty; a read overwrites it with whatever getString returns for errorMessage.
	 */
	private String errorMessage = "";
	private List<LDAPGroupTO> groups = new ArrayList<>();
	private List<MemberTO> groupMembers = new ArrayList<>();

	@Override
	public void initializeFromJson(JSONObject json) {
		this.errorMessage = json.getProperty("errorMessage").getString();
		JSON tmpObject = json.getProperty("groups");
		// For a non-array value, groups keeps its current list; otherwise each array element is
		// handed to LDAPGroupTO.initializeFromJSON.
		if (tmpObject instanceof JSONArray){
			this.groups =  new ArrayList<>();
			for(int i = 0;i<((JSONArray)tmpObject).size();i++){
				this.groups.add(LDAPGroupTO.initializeFromJSON(((JSONArray)tmpObject).getObject(i)));
			}
		}
		// The same variable is reused for the second property, and groupMembers follows the same
		// array-only rule as groups.
		tmpObject = json.getProperty("groupMembers");
		if (tmpObject instanceof JSONArray){
			this.groupMembers =  new ArrayList<>();
			for(int i = 0;i<((JSONArray)tmpObject).size();i++){
				this.groupMembers.add(MemberTO.initializeFromJSON(((JSONArray)tmpObject).getObject(i)));
			}
		}

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		ret.addProperty("errorMessage",JSONSerializer.parseObjectToJSON(this.errorMessage, false));
		ret.addProperty("groups", JSONSerializer.parseObjectToJSON(this.groups, false));
		ret.addProperty("groupMembers", JSONSerializer.parseObjectToJSON(this.groupMembers, false));
		return ret;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Replaces the groups list, the one getGroups returns and getJSONMap writes under groups; it
	 * stores the given reference, which may be null.
	 */
	public void setGroupNames(List<LDAPGroupTO> groups) {
		this.groups = groups;
	}
	public List<LDAPGroupTO> getGroups() {
		return this.groups;
	}





	public void setGroupMembers(List<MemberTO> groupMembers) {
		this.groupMembers = groupMembers;
	}
	public List<MemberTO> getGroupMembers() {
		return this.groupMembers;
	}



}
