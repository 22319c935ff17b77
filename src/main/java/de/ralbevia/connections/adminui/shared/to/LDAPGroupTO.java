/*
 * Holds an LDAP group's repository id, display name, cn and member list, and converts them to and
 * from JSONSerializer's model on top of AbstractTO. Serialization appends the four fields to the
 * parent's JSON object. Deserialization reads the three strings, then rebuilds the member list
 * element by element through MemberTO.initializeFromJSON. The static initializeFromJSON compares
 * the "___className" tag with this class's name before building anything.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LDAPGroupTO extends AbstractTO {

	private static final long serialVersionUID = 8140520914806061533L;
	/**
	 * The strings start as "" and the members as an empty list, so a group built with new has no
	 * null fields until a setter or JSON input replaces them.
	 */
	private String repositoryId = "";
	private String displayName = "";
	private String cn = "";

	private List<MemberTO> members = new ArrayList<MemberTO>();

	@SuppressWarnings({ "incomplete-switch" })
	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);    	
		ret.addProperty("repositoryId", JSONSerializer.parseObjectToJSON(this.repositoryId, false));
		ret.addProperty("displayName", JSONSerializer.parseObjectToJSON(this.displayName, false));
		ret.addProperty("cn", JSONSerializer.parseObjectToJSON(this.cn, false));

		ret.addProperty("members", JSONSerializer.parseObjectToJSON(this.members, false));

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		this.repositoryId = json.getProperty("repositoryId").getString();
		this.displayName = json.getProperty("displayName").getString();
		this.cn = json.getProperty("cn").getString();

		JSON memberArray = json.getProperty("members");
		// A new list replaces the old one only when "members" is a JSONArray; otherwise a fresh
		// instance keeps its empty list. Elements are converted from index 0 to size-1, so the
		// list keeps the array's order.
		if(memberArray instanceof JSONArray) {
			this.members = new ArrayList<MemberTO>();
			for(int i = 0; i < ((JSONArray)memberArray).size(); i++) {
				this.members.add(MemberTO.initializeFromJSON(((JSONArray)memberArray).getObject(i)));
			}
		}

	}

	/**
	 * Returns null for a non-object and throws a RuntimeException when the class tag is not
	 * exactly this class's name.
	 */
	public static LDAPGroupTO initializeFromJSON(JSON object) {
		if(object instanceof JSONObject) {
			String classname = ((JSONObject)object).getProperty("___className").getString();
			String targetClassname = LDAPGroupTO.class.getName();
			if(targetClassname.equals(classname)) {
				LDAPGroupTO ret = new LDAPGroupTO();
				ret.initializeFromJson((JSONObject)object);
				return ret;
			}
			throw new RuntimeException(object + " ist kein LDAPGroupTO objekt");
		}
		return null;
	}

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	public String getRepositoryId() {
		return this.repositoryId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getCn() {
		return this.cn;
	}

	public void setMembers(List<MemberTO> members) {
		this.members = members;
	}

	public List<MemberTO> getMembers() {
		return this.members;
	}
	
	@Override
	public String toString() {
		// Built from getName and getUid inherited from AbstractTO, not from cn, giving the shape
		// "name(uid): displayName".
		return this.getName() + "(" + this.getUid() + "): " + this.getDisplayName(); 
	}

}
