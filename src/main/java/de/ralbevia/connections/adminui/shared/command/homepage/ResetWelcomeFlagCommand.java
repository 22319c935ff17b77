/*
 * Describes a request to reset a welcome flag for members, sent as JSON between client and server.
 * The int mode picks MODE_ALL or MODE_SELECTED, and members holds the MemberTO entries. Two
 * applicationLog fields carry the comment and login name for the log entry. getJSONMap writes
 * mode, members and both log fields under fixed keys that initializeFromJson reads back.
 * getCommandReturnValueInstance supplies the matching ResetWelcomeFlagCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.homepage;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import java.util.ArrayList;
import java.util.List;

@CommandBean("resetWelcomeFlagCommandImpl")
public class ResetWelcomeFlagCommand implements JSONCommand<ResetWelcomeFlagCommandReturnValue> {

	/**
	 * The two mode values. The mode field starts at -1, which matches neither, until a
	 * constructor, setMode or initializeFromJson sets it.
	 */
	public static final int MODE_ALL = 0;
	public static final int MODE_SELECTED = 1;
	
	public static final String IBM_SUCCESS_CODE = "CLFRQ0410I";
	public static final String IBM_ERROR_CODE_EMAIL_NOT_FOUND = "CLFRQ0407E";
	public static final String IBM_ERROR_CODE_LOGIN_NOT_FOUND = "CLFRQ0409E";
	
	private int mode = -1;
	/**
	 * Starts empty rather than null, and neither constructor replaces it.
	 */
	private List<MemberTO> members = new ArrayList<MemberTO>();
	private String applicationLogComment = "";
	private String applicationLogUser = "";

	private static final long serialVersionUID = 7143584857237446105L;

	/**
	 * Initializes from JSON
	 */
	@Override
	public void initializeFromJson(JSONObject json) {
		// mode, applicationLogComment and applicationLogUser are read without a check. members is
		// replaced only when the property is a JSONArray; for any other value the current list is
		// kept. Elements are built with MemberTO.initializeFromJSON in array order.
		mode = json.getProperty("mode").getInt();
		applicationLogComment = json.getProperty("applicationLogComment").getString();
		applicationLogUser = json.getProperty("applicationLogUser").getString();
		JSON memberArray = json.getProperty("members");
		if (memberArray instanceof JSONArray){
			members = new ArrayList<MemberTO>();
			for (int i = 0; i < ((JSONArray)memberArray).size(); i++){
				members.add(MemberTO.initializeFromJSON(((JSONArray)memberArray).getObject(i)));
			}
		}
	}

	/**
	 * Parses to JSON
	 */
	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// ___className is written for the receiver, but initializeFromJson does not read it back.
		object.addProperty("___className", parseObjectToJSON(getClass().getName(), false));
		object.addProperty("mode", parseObjectToJSON(mode, false));
		object.addProperty("members", parseObjectToJSON(members, false));
		object.addProperty("applicationLogComment", parseObjectToJSON(applicationLogComment, false));
		object.addProperty("applicationLogUser", parseObjectToJSON(applicationLogUser, false));
		return object;
	}

	/**
	 * Default constructor.
	 */
	public ResetWelcomeFlagCommand() {}
	
	/**
	 * Sets only the mode. members stays the empty list and both log fields stay empty strings.
	 */
	public ResetWelcomeFlagCommand(int mode) {
		this.mode = mode;
	}

	public void merge(Command command) {
	}
	
	/*
	 * Getter and Setter below...
	 */

	/**
	 * Sets the mode from the options.
	 * 
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Gets the mode from the options.
	 * 
	 * @return mode
	 */

	public int getMode() {
		return mode;
	}

	/**
	 * Sets the members-List.
	 *  
	 * @param members
	 */
	public void setMembers(List<MemberTO> members) {
		// Stores the given reference as is, so later changes to the caller's list show up in this
		// command.
		this.members = members;
	}

	/**
	 * Gets the members-List.
	 * 
	 * @return members
	 */
	public List<MemberTO> getMembers() {
		return members;
	}
	
	/**
	 * Sets the applicationLog comment
	 * 
	 * @param applicationLogComment
	 */
	public void setApplicationLogComment(String applicationLogComment){
		this.applicationLogComment = applicationLogComment;
	}
	
	/**
	 * Gets the applicationLog comment.
	 * 
	 * @return applicationLogComment
	 */
	public String getApplicationLogComment(){
		return applicationLogComment;
	}
	
	/**
	 * Sets the login name for the applicationLog,
	 * 
	 * @param applicationLogUser
	 */
	public void setApplicationLogUser(String applicationLogUser){
		this.applicationLogUser = applicationLogUser;
	}
	
	/**
	 * Gets the login name
	 * 
	 * @return applicationLogUser
	 */
	public String getApplicationLogUser(){
		return applicationLogUser;
	}

	@Override
	public ResetWelcomeFlagCommandReturnValue getCommandReturnValueInstance() {
		return new ResetWelcomeFlagCommandReturnValue();
	}
}
