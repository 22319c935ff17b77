/*
 * Carries a user deletion request as JSON: a list of MemberTO users plus an application log user
 * and comment. getJSONMap writes these under fixed keys with ___className, and initializeFromJson
 * reads the same keys back. getCommandReturnValueInstance pairs the command with
 * DeleteUserCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean(value = "deleteUserCommandImpl")
public class DeleteUserCommand implements JSONCommand<DeleteUserCommandReturnValue> {

	private static final long serialVersionUID = 7883683776898517612L;

	@Override
	public void initializeFromJson(JSONObject json) {
		applicationLogUser = json.getProperty("applicationLogUser").getString();
		applicationLogComment = json.getProperty("applicationLogComment").getString();
		JSON userArray = json.getProperty("users");
		// users is rebuilt only when the property is a JSON array, and the current list is kept
		// otherwise. Elements are converted by index, so an array of two objects becomes a
		// two-element list in the same order.
		if (userArray instanceof JSONArray) {
			users = new ArrayList<MemberTO>();
			for (int i = 0; i < ((JSONArray) userArray).size(); i++)
				users.add(MemberTO.initializeFromJSON(((JSONArray) userArray).getObject(i)));
		}

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		ret.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(applicationLogUser, false));
		ret.addProperty("applicationLogComment", JSONSerializer.parseObjectToJSON(applicationLogComment, false));
		ret.addProperty("users", JSONSerializer.parseObjectToJSON(users, false));
		return ret;
	}

	/**
	 * Does nothing, so merging another command leaves this one unchanged.
	 */
	public void merge(Command command) {

	}

	public List<MemberTO> getUsers() {
		return users;
	}

	public void setUsers(List<MemberTO> users) {
		this.users = users;
	}

	public void setApplicationLogUser(String logUser) {
		this.applicationLogUser = logUser;
	}

	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	public void setApplicationLogComment(String logComment) {
		this.applicationLogComment = logComment;
	}

	public String getApplicationLogComment() {
		return applicationLogComment;
	}

	private String applicationLogUser = "";
	private String applicationLogComment = "";
	private List<MemberTO> users;

	{
		// Each new instance starts with an empty list, so getUsers still returns a list when the
		// JSON held no users array.
		users = new ArrayList<MemberTO>();
	}

	@Override
	public DeleteUserCommandReturnValue getCommandReturnValueInstance() {
		return new DeleteUserCommandReturnValue();
	}

}
