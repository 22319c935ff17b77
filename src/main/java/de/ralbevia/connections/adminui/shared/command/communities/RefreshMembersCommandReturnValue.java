/*
 * Carries a list of members as the reply to RefreshMembersCommand. getJSONMap converts the list to
 * JSON under "members", with the class name under "___className", and initializeFromJson reads the
 * same key back.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RefreshMembersCommandReturnValue implements
		JSONCommandReturnValue {

	private static final long serialVersionUID = -689969081614091982L;

	/**
	 * Starts as an empty list, so getMembers returns a list before any JSON has been read.
	 */
	private List<MemberTO> members = new ArrayList<MemberTO>();

	@Override
	public void initializeFromJson(JSONObject json) {

		JSON memberArray = json.getProperty("members");
		// The list is rebuilt only when "members" holds a JSONArray, and any other value leaves
		// the existing list untouched. Each element, including a null one, goes to
		// MemberTO.initializeFromJSON in array order.
		if (memberArray instanceof JSONArray) {
			members = new ArrayList<MemberTO>();
			for (int i = 0; i < ((JSONArray) memberArray).size(); i++) {

				members.add(MemberTO.initializeFromJSON(((JSONArray) memberArray)
						.getObject(i)));
			}
		}

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer
				.parseObjectToJSON(getClass().getName(), false));
		// The members are written with includechildren false, ignoring this method's argument.
		object.addProperty("members", JSONSerializer.parseObjectToJSON(members,
				false));

		return object;
	}

	/**
	 * @return the members
	 */
	public List<MemberTO> getMembers() {
		return members;
	}

	/**
	 * 
	 * @param members
	 *            the members to set
	 */
	public void setMembers(List<MemberTO> members) {
		this.members = members;
	}

}
