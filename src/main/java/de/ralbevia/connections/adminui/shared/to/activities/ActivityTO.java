/*
 * The root activity of the tree. It adds a type string, a member list with roles and an optional
 * community object to the node fields. It also provides owner summaries and extra CSV columns for
 * export. JSON reading and writing extend the inherited keys with "assignedMembers", "type" and
 * "communityObject".
 */
package de.ralbevia.connections.adminui.shared.to.activities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityTO extends ActivityNodeTO {

	public static final String ROLE_AUTHOR = "author";
	public static final String ROLE_OWNER = "owner";
	public static final String ROLE_CREATOR = "creator";
	public static final String ROLE_READER = "reader";

	private static final long serialVersionUID = 1693163129220056613L;
	/**
	 * Values stored in the type field; the CSV export writes the field as it is.
	 */
	public static final String TYPE_ACTIVITY = "application/activity";
	public static final String TYPE_COMMUNITY_ACTIVITY = "application/community_activity";
	public static final String TYPE_COMMUNITY_EXPLICIT_MEMBERSHIP_ACTIVITY = "application/explicit_membership_community_activity";

	private String type = "";

	private List<MemberTO> assignedMembers = new ArrayList<MemberTO>();

    private CommunityTO communityObject;

	public String getType() {
		return type;
	}

	public ActivityTO() {
		super();
	}

	@Override
	public void setUid(String uid) {
		super.setUid(uid);
	}

	@Override
	public boolean isCommunity() {
		return super.isCommunity();
	}

	@Override
	public void setCommunity(boolean community) {
		super.setCommunity(community);
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<MemberTO> getAssignedMembers() {
		return assignedMembers;
	}

	public void setAssignedMembers(List<MemberTO> assignedMembers) {
		this.assignedMembers = assignedMembers;
	}

	/**
	 * Matches members by toString, ignoring case, and the first match wins. A null member or no
	 * match returns an empty string.
	 */
	public String getMemberRole(MemberTO member) {
		for (MemberTO m : assignedMembers) {
			if (member != null && m.toString().equalsIgnoreCase(member.toString())) {
				return m.getRole();
			}
		}
		return "";
	}

	/**
	 * Joins owner names with ", " and then cuts off the last separator. Example: owners A and B
	 * build "A, B, ", which becomes "A, B". With no owners the literal "empty" is returned.
	 */
	public String getOwners() {

		String ownersNames = "";
		for (MemberTO memberTO : getAssignedMembers()) {
			if (memberTO.getRole().equalsIgnoreCase("owner")) {
				ownersNames += memberTO.getName() + ", ";
			}
		}

		return ownersNames.isEmpty() ? "empty" : ownersNames.substring(0, ownersNames.lastIndexOf(", "));
	}

	/**
	 * Uses the same case-insensitive "owner" test as getOwners, so the count matches the names
	 * listed there.
	 */
	public int getOwnersSize() {
		int i = 0;
		for (MemberTO memberTO : getAssignedMembers()) {
			if (memberTO.getRole().equalsIgnoreCase("owner")) {
				i++;
			}
		}
		return i;
	}

	@Override
	public List<String> getObjectAsCSV() {
		List<String> stringBuffer = super.getObjectAsCSV();
		stringBuffer.add(getOwners());
		stringBuffer.add(getType());
		stringBuffer.add(isTemplate() + "");
		stringBuffer.add(getConnectionsUrl());
		return stringBuffer;
	}

	/**
	 * A relative path ending with the uid; no host is included.
	 */
	public String getConnectionsUrl() {
		return "/activities/service/html/mainpage#activitypage," + getUid();
	}

	@Override
	public List<String> getHeaderForCSV() {
		List<String> stringBuffer = super.getHeaderForCSV();
		stringBuffer.add("owners");
		stringBuffer.add("type");
		stringBuffer.add("template");
		stringBuffer.add("url");
		return stringBuffer;
	}

	@Override
	public String toString() {
		return getName() + " (" + getUid() + ")";
	}

	/**
	 * Fills a fresh ActivityTO through copy. If copy throws, the stack trace is printed and the
	 * new instance is returned as far as it was filled, so the caller sees no error.
	 */
	public ActivityTO clone(boolean includeChildren){
		ActivityTO clone = new ActivityTO();
		try {
			return copy(clone, includeChildren);
		} catch (SharedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("assignedMembers", JSONSerializer.parseObjectToJSON(assignedMembers, false));
		ret.addProperty("type", JSONSerializer.parseObjectToJSON(type, false));
        ret.addProperty("communityObject", JSONSerializer.parseObjectToJSON(communityObject, false));
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		JSON assignedMembers = json.getProperty("assignedMembers");
		if (assignedMembers instanceof JSONArray) {
			this.assignedMembers = new ArrayList<MemberTO>();
			for (int i = 0; i < ((JSONArray) assignedMembers).size(); i++) {
				this.assignedMembers.add(MemberTO.initializeFromJSON(((JSONArray) assignedMembers).getObject(i)));
			}
		}
		type = json.getProperty("type").getString();
        communityObject = CommunityTO.initializeFromJSON(json.getProperty("communityObject"));
	}

    /**
     * Sets the community object only; the inherited boolean set through setCommunity(boolean) is
     * not touched, and the two are not kept in step.
     */
    public void setCommunity(CommunityTO community) {
        this.communityObject = community;
    }

    public CommunityTO getCommunity() {
        return communityObject;
    }
}
