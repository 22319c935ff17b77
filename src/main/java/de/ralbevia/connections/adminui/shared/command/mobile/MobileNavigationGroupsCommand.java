/*
 * Carries either a load or a save of mobile navigation groups, chosen by a mode byte, together
 * with four audit strings. The command travels as JSON. getJSONMap writes the class name, the
 * audit strings, the mode and the group list. initializeFromJson reads those same keys back and
 * rebuilds each group through MobileNavigationGroupTO.initializeFromJSON. The list held here is
 * handed out and stored by reference, so a caller that edits it changes the command directly.
 */
package de.ralbevia.connections.adminui.shared.command.mobile;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.MobileNavigationGroupTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("mobileNavigationGroupsCommandImpl")
public class MobileNavigationGroupsCommand implements JSONCommand<MobileNavigationGroupsCommandReturnValue> {

	private static final long serialVersionUID = 8885913470188565344L;
	
	/**
	 * These two values are what the mode field is meant to hold; the command itself does not check
	 * the mode against them.
	 */
	public static final byte MODE_LOAD = 0;
	public static final byte MODE_SAVE = 1;
	
	/**
	 * The audit strings start as empty strings rather than null, so a command sent without setting
	 * them still carries four string values.
	 */
	private String logUser = ""; //$NON-NLS-1$
	private String logDescription = ""; //$NON-NLS-1$
	private String logComment = ""; //$NON-NLS-1$
	private String logInformation = ""; //$NON-NLS-1$
	/**
	 * The default of -1 matches neither MODE_LOAD nor MODE_SAVE, so a command whose mode was never
	 * set can be told apart from a real load or save.
	 */
	private byte mode = -1;
	/**
	 * The list starts empty, not null, so getGroups returns a usable list on a freshly built
	 * command.
	 */
	private List<MobileNavigationGroupTO> groups = new ArrayList<MobileNavigationGroupTO>();
	
	@Override
	public void initializeFromJson(JSONObject json) {
        logUser = json.getProperty("logUser").getString();
        logDescription = json.getProperty("logDescription").getString();
        logComment = json.getProperty("logComment").getString();
        logInformation = json.getProperty("logInformation").getString();
        // The mode is read with getByte, matching the byte that getJSONMap writes.
        mode = json.getProperty("mode").getByte();
        
        JSON groupArray = json.getProperty("groups");
        // The list is replaced only when "groups" arrives as a JSONArray; for any other value the
        // current list is kept, which on a new instance is the empty default.
        if (groupArray instanceof JSONArray) {
                groups = new ArrayList<MobileNavigationGroupTO>();
                // Groups are appended in array order, so index i of the JSON array becomes index i
                // of the list.
                for (int i = 0; i < ((JSONArray)groupArray).size(); i++) {
                        groups.add(MobileNavigationGroupTO.initializeFromJSON(((JSONArray)groupArray).getObject(i)));
                }
        }
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
	        JSONObject object = new JSONObject();
	        object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false)); //$NON-NLS-1$
	        object.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, false));
	        object.addProperty("logDescription", JSONSerializer.parseObjectToJSON(logDescription, false));
	        object.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, false));
	        object.addProperty("logInformation", JSONSerializer.parseObjectToJSON(logInformation, false));
	        object.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
	        // The group list is converted as one value; initializeFromJson expects it back as a
	        // JSONArray of objects.
	        object.addProperty("groups", JSONSerializer.parseObjectToJSON(groups, false));
	        return object;
	}

	public void merge(Command command) {
	}
	
	public String getLogUser() {
		return logUser;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogDescription() {
		return logDescription;
	}


	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}


	public String getLogComment() {
		return logComment;
	}


	
	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public List<MobileNavigationGroupTO> getGroups() {
		return groups;
	}
	
	public void setGroups(List<MobileNavigationGroupTO> groups) {
		this.groups = groups;
	}

	public String getLogInformation() {
		return logInformation;
	}


	public void setLogInformation(String logInformation) {
		this.logInformation = logInformation;
	}

	@Override
	public MobileNavigationGroupsCommandReturnValue getCommandReturnValueInstance() {
        return new MobileNavigationGroupsCommandReturnValue();
}

}
