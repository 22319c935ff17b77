/*
 * Carries a member-role request between its JSON form and Java objects. initializeFromJson fills
 * every field from a JSONObject, and getJSONMap writes the same eight keys back along with a
 * ___className entry holding the runtime class name. The mode field selects one of four byte
 * constants and stays -1 until it is set or read. The member and feature lists start empty, and a
 * read replaces them only when the matching property is a JSON array, so any other value leaves
 * the current list in place. getCommandReturnValueInstance supplies the matching
 * AssignMemberRoleCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.members;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;
import de.ralbevia.connections.adminui.shared.utils.MemberListUploadResult;

import java.util.ArrayList;
import java.util.List;

@CommandBean("assignMemberRoleCommandImpl")
public class AssignMemberRoleCommand<T extends AbstractTO> implements JSONCommand<AssignMemberRoleCommandReturnValue>{

	private static final long serialVersionUID = 1543003666094237133L;
	
	/**
	 * Starts as an empty list rather than null, so getMembers returns a usable list on a fresh
	 * instance; setMembers stores the given reference as is, null included.
	 */
	private List<MemberTO> members = new ArrayList<MemberTO>();
	/**
	 * T is bounded by AbstractTO; on read, each JSON object entry is built by
	 * AbstractTO.initializeFromJSON and cast to T.
	 */
	private List<T> features = new ArrayList<>(); 
	private String applicationLogUser,applicationLogDescription;
	/**
	 * Stays null until it is set or read; the read passes the raw property to
	 * MemberListUploadResult.initializeFromJSON.
	 */
	private MemberListUploadResult memberListUploadResult = null;
	private String comment;

	public AssignMemberRoleCommand () { }

	public static final byte MODE_ADD_MEMBERS = 0;
	public static final byte MODE_DELETE_MEMBERS = 1;
	public static final byte MODE_CHANGE_ROLE = 2;
	public static final byte MODE_ADD_MEMBERS_BULK = 3;

	/**
	 * -1 matches none of the four MODE_ constants, so it marks a command whose mode has not been
	 * chosen; values 0 to 3 select add, delete, change role and bulk add.
	 */
	private byte mode = -1;
	private String cloudViewId;


	public void merge(Command command) {
	}

	public List<MemberTO> getMembers() {
		return members;
	}

	public void setMembers(List<MemberTO> members) {
		this.members = members;
	}

	public String getApplicationLogDescription() {
		return this.applicationLogDescription;
	}

	public String getApplicationLogUser() {
		return this.applicationLogUser;
	}
	
	public void setApplicationLogUser(String applicationLogUser) {
		this.applicationLogUser = applicationLogUser;
	}
	
	public void setApplicationLogDescription(String applicationLogDescription) {
		this.applicationLogDescription = applicationLogDescription;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<T> getFeatures() {
		return features;
	}

	public void setFeatures(List<T> features) {
		this.features = features;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		this.applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		this.applicationLogUser = json.getProperty("applicationLogUser").getString();
		this.cloudViewId = json.getProperty("cloudViewId").getString();
		this.comment = json.getProperty("comment").getString();
		JSON property = json.getProperty("features");
		// Only a JSON array replaces features; for any other value the list held before the call
		// is kept, which on a fresh instance is the empty default.
		if (property instanceof JSONArray){
			this.features =  new ArrayList<T>();
			// Example: an array holding an object, a number and an object gives a three-element
			// list whose middle element is null.
			for(int i = 0;i<((JSONArray)property).size();i++){
				JSON o = ((JSONArray)property).getObject(i);
				// non-object entries are kept as null to preserve positions
				if (o instanceof JSONObject){
					features.add((T) AbstractTO.initializeFromJSON(o));
				} else {
					features.add(null);
				}
			}
		}
		property = json.getProperty("members");
		// Unlike features, member entries are not type-checked: each array element goes straight
		// to MemberTO.initializeFromJSON, and a non-array value keeps the current list.
		if (property instanceof JSONArray){
			this.members =  new ArrayList<>();
			for(int i = 0;i<((JSONArray)property).size();i++){
				this.members.add(MemberTO.initializeFromJSON(((JSONArray)property).getObject(i)));
			}
		}
		this.memberListUploadResult = MemberListUploadResult.initializeFromJSON(json.getProperty("memberListUploadResult"));
		// Read with getByte to match the byte field that getJSONMap writes.
		this.mode = json.getProperty("mode").getByte();
	}

	
	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		// Uses getClass, so an instance of a subclass writes its own class name here, not
		// AssignMemberRoleCommand.
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		ret.addProperty("features", JSONSerializer.parseObjectToJSON(this.features,includechildren));
		ret.addProperty("cloudViewId", JSONSerializer.parseObjectToJSON(this.cloudViewId,false));
		ret.addProperty("comment", JSONSerializer.parseObjectToJSON(this.comment,false));
		ret.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(this.applicationLogUser,false));
		ret.addProperty("applicationLogDescription", JSONSerializer.parseObjectToJSON(this.applicationLogDescription,false));
		ret.addProperty("members", JSONSerializer.parseObjectToJSON(members,false));
		ret.addProperty("memberListUploadResult", JSONSerializer.parseObjectToJSON(memberListUploadResult,false));
		// The byte is boxed for parseObjectToJSON and read back with getByte in
		// initializeFromJson.
		ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode,false));
		return ret;
	}

	@Override
	public AssignMemberRoleCommandReturnValue getCommandReturnValueInstance() {
		return new AssignMemberRoleCommandReturnValue();
	}

	public String getCloudViewId() {
		return cloudViewId;
	}

	public void setCloudViewId(String cloudViewId) {
		this.cloudViewId = cloudViewId;
	}

	public MemberListUploadResult getMemberListUploadResult() {
		return memberListUploadResult;
	}

	public void setMemberListUploadResult(MemberListUploadResult memberListUploadResult) {
		this.memberListUploadResult = memberListUploadResult;
	}
	
	
}
