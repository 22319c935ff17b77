/*
 * Carries a list of members and converts it to and from JSON, writing members and a ___className
 * entry and reading back only members.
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
import java.util.List;

public class GetAllMembersCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 5362859930923556806L;

	/**
	 * Starts as an empty list, so getMembers is non-null on a fresh instance; setMembers can still
	 * replace it with null.
	 */
	private List<MemberTO> members = new ArrayList<MemberTO>();

	@Override
	public void initializeFromJson(JSONObject json) {
		JSON tmpmembers = json.getProperty("members");
		// The list is rebuilt only when members is a JSON array; otherwise the existing list, such
		// as the empty default, is kept. Each element goes to MemberTO.initializeFromJSON without
		// a type check.
		if (tmpmembers instanceof JSONArray){
			this.members =  new ArrayList<MemberTO>();
			for(int i = 0;i<((JSONArray)tmpmembers).size();i++){
				this.members.add(MemberTO.initializeFromJSON(((JSONArray)tmpmembers).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		ret.addProperty("members", JSONSerializer.parseObjectToJSON(this.members, false));
		return ret;
	}

	/**
	 * @return the members
	 */
	public List<MemberTO> getMembers() {
		return members;
	}

	/**
	 * @param members the members to set
	 */
	public void setMembers(List<MemberTO> members) {
		this.members = members;
	}


}
