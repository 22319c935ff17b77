/*
 * Carries a folder operation request as JSON. getJSONMap writes a class-name tag, the mode, the
 * folder list, the community id and three log fields, and initializeFromJson reads the same data
 * keys back into the fields. getCommandReturnValueInstance supplies the empty result object that
 * the answer is read into. The logged-in user methods read and write the same logUser field, so
 * setting either one changes both.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.command.IProgressCommand;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages Files folders: mode 0 adds to folders, 1 loads folder details, 2 copies the folders into
 * the community communityUuid, 3 copies them with their subfolders. Carries the application log
 * fields.
 */
@CommandBean("folderManageCommandImpl")
public class FolderManageCommand implements JSONCommand<FolderManageCommandReturnValue>, IProgressCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks a command whose mode was never set; setMode or initializeFromJson replaces it.
	 */
	private int mode = -1;

	/**
	 * Starts as an empty list, so getFolders returns a list until setFolders passes something
	 * else.
	 */
	private List<FolderTO> folders = new ArrayList<FolderTO>();

	private String communityUuid;

	private String logLocation;

	private String logUser;

	private String logComment;

	public FolderManageCommand() {
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// The keys read here are exactly the ones getJSONMap writes, apart from ___className, so
		// the two methods must be changed together.
		mode = json.getProperty("mode").getInt();
		communityUuid = json.getProperty("communityUuid").getString();
		logLocation = json.getProperty("logLocation").getString();
		logUser = json.getProperty("logUser").getString();
		logComment = json.getProperty("logComment").getString();
		JSON folderArray = json.getProperty("folders");
		// Only a JSON array replaces the folder list; any other value for "folders" leaves the
		// current list in place.
		if (folderArray instanceof JSONArray) {
			// A fresh list is built instead of adding to the old one, so folders from before the
			// call do not remain.
			folders = new ArrayList<FolderTO>();
			for (int i = 0; i < ((JSONArray) folderArray).size(); i++) {
				// Elements are converted in array order, so the list keeps the order in which they
				// were written.
				folders.add(FolderTO.initializeFromJSON(((JSONArray) folderArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// ___className holds the runtime class name, the same key the transfer object factories in
		// this code check before they build an object.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
		// includechildren is not passed on: the list is always serialized with false, whatever the
		// caller asks.
		object.addProperty("folders", JSONSerializer.parseObjectToJSON(folders, false));
		object.addProperty("communityUuid", JSONSerializer.parseObjectToJSON(communityUuid, false));
		object.addProperty("logLocation", JSONSerializer.parseObjectToJSON(logLocation, false));
		object.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, false));
		object.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, false));
		return object;
	}

	public void merge(Command command) {
	}

	/**
	 * The logged-in user is the log user under another name.
	 */
	@Override
	public String getLoggedInUser() {
		return getLogUser();
	}

	@Override
	public void setLoggedInUser(String userName) {
		// Writes logUser, so the value sent under "logUser" is whichever of the two setters ran
		// last.
		setLogUser(userName);
	}

	@Override
	public boolean isAbortable() {
		// Returns false regardless of mode or state.
		return false;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public List<FolderTO> getFolders() {
		return folders;
	}

	public void setFolders(List<FolderTO> folders) {
		this.folders = folders;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}

	public String getLogLocation() {
		return logLocation;
	}

	public void setLogLocation(String logLocation) {
		this.logLocation = logLocation;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogComment() {
		return logComment;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	@Override
	public FolderManageCommandReturnValue getCommandReturnValueInstance() {
		// Each call returns a new result whose error text is "" and whose folder list is empty.
		return new FolderManageCommandReturnValue();
	}
}
