/*
 * Carries the result of FolderManageCommand as JSON. getJSONMap writes a class-name tag,
 * errorMessage and the folder list, and initializeFromJson reads errorMessage and the folders
 * back. A result that nothing fills carries an empty error text and no folders.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of FolderManageCommand: the loaded folders and the errors, appended one after the other.
 */
public class FolderManageCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 1L;

	/**
	 * "" rather than null, so callers can compare against an empty string, unless JSON or
	 * setErrorMessage brings in null.
	 */
	private String errorMessage = "";
	private List<FolderTO> folders = new ArrayList<FolderTO>();

	@Override
	public void initializeFromJson(JSONObject json) {
		errorMessage = json.getProperty("errorMessage").getString();
		JSON foldersArray = json.getProperty("folders");
		// As in the command, only a JSON array replaces the list; any other value keeps the
		// current folders.
		if (foldersArray instanceof JSONArray) {
			// A new list is built, so folders from an earlier read are not kept.
			folders = new ArrayList<FolderTO>();
			for (int i = 0; i < ((JSONArray) foldersArray).size(); i++) {
				folders.add(FolderTO.initializeFromJSON(((JSONArray) foldersArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
		// Always serialized with false for children, independent of includechildren.
		object.addProperty("folders", JSONSerializer.parseObjectToJSON(folders, false));
		return object;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public List<FolderTO> getFolders() {
		return folders;
	}

	public void setFolders(List<FolderTO> folders) {
		this.folders = folders;
	}
}
