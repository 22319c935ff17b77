/*
 * Carries a request to delete broken profiles as JSON: a list of MemberTO users plus an
 * application log user and comment. getJSONMap writes the three fields and ___className, and
 * initializeFromJson rebuilds them from the same keys. getCommandReturnValueInstance pairs the
 * command with DeleteBrokenProfileCommandReturnValue.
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

@CommandBean(value = "deleteBrokenProfileCommandImpl")
public class DeleteBrokenProfileCommand implements JSONCommand<DeleteBrokenProfileCommandReturnValue> {
	
	private static final long serialVersionUID = 7883683776898517612L;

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
		// The instance initializer gives each new command an empty list, so getUsers returns a
		// list rather than null before any users are set.
		users = new ArrayList<MemberTO>();
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		applicationLogComment = json.getProperty("applicationLogComment").getString();
		applicationLogUser = json.getProperty("applicationLogUser").getString();
		JSON usrs = json.getProperty("users");
		// The list is replaced only when users is a JSON array; otherwise the current list is
		// kept. Each element is turned into a MemberTO by index, so an array of three objects
		// yields three MemberTOs in the same order.
		if (usrs instanceof JSONArray) {
			users = new ArrayList<MemberTO>();
			for (int i=0;i<((JSONArray)usrs).size(); i++) 
				users.add(MemberTO.initializeFromJSON(((JSONArray)usrs).getObject(i)));
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		ret.addProperty("applicationLogComment", JSONSerializer.parseObjectToJSON(applicationLogComment, false));
		ret.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(applicationLogUser, false));
		ret.addProperty("users", JSONSerializer.parseObjectToJSON(users, false));
		return ret;
	}

	@Override
	public DeleteBrokenProfileCommandReturnValue getCommandReturnValueInstance() {
		return new DeleteBrokenProfileCommandReturnValue();
	}
}
