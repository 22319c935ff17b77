/*
 * A request command listing the LibraryTO entries to remove, together with application log data:
 * user, date, comment and description. It converts itself to and from a JSON object, writing each
 * field under its own key plus the runtime class name under ___className, and initializeFromJson
 * reads those keys back except ___className. getCommandReturnValueInstance supplies a fresh
 * RemoveFilesCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@CommandBean("removeFilesCommandImpl")
public class RemoveFilesCommand implements JSONCommand<RemoveFilesCommandReturnValue> {

	private static final long serialVersionUID = -5940032723163526687L;

	// applicationlogObjects

	private Date applicationLogDate;
	private String applicationLogUser;
	/**
	 * Log comment, stored in JSON under the key comment rather than applicationLogComment.
	 */
	private String comment;
	private String applicationLogDescription;

	@Override
	public void initializeFromJson(JSONObject json) {
		// These four keys are read with no presence check; only librariesToRemove below is
		// checked.
		applicationLogUser = json.getProperty("applicationLogUser").getString();
		comment = json.getProperty("comment").getString();
		applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		// The long is taken as milliseconds since the epoch when building the Date.
		applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());
		JSON libraryArray = json.getProperty("librariesToRemove");
		// If librariesToRemove is missing or not an array, the current list stays, which is empty
		// for a fresh command.
		if (libraryArray instanceof JSONArray) {
			// A new list replaces the old one rather than adding to it.
			this.librariesToRemove = new ArrayList<LibraryTO>();
			for (int i = 0; i < ((JSONArray) libraryArray).size(); i++)
				this.librariesToRemove.add(LibraryTO.initializeFromJSON(((JSONArray) libraryArray).getObject(i)));
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// initializeFromJson does not read the class name back.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(applicationLogUser, false));
		object.addProperty("applicationLogDate", JSONSerializer.parseObjectToJSON(applicationLogDate, false));
		object.addProperty("comment", JSONSerializer.parseObjectToJSON(comment, false));
		object.addProperty("applicationLogDescription", JSONSerializer.parseObjectToJSON(applicationLogDescription, false));
		object.addProperty("librariesToRemove", JSONSerializer.parseObjectToJSON(librariesToRemove, false));
		return object;
	}

	/**
	 * Empty: merging another command leaves this one unchanged.
	 */
	public void merge(Command command) {

	}

	// list of libraries that will be removed
	private List<LibraryTO> librariesToRemove = new ArrayList<LibraryTO>();

	/**
	 * Returns the live list, so a caller can add libraries to it directly and getJSONMap will
	 * write them.
	 */
	public List<LibraryTO> getLibrariesToRemove() {
		return librariesToRemove;
	}

	public void setLibrariesToRemove(List<LibraryTO> librariesToRemove) {
		this.librariesToRemove = librariesToRemove;
	}

	public void setApplicationLogDate(Date applicationLogDate) {
		this.applicationLogDate = applicationLogDate;
	}

	public void setApplicationLogUser(String applicationLogUser) {
		this.applicationLogUser = applicationLogUser;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getApplicationLogDate() {
		return applicationLogDate;
	}

	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	public String getComment() {
		return comment;
	}

	public void setApplicationLogDescription(String applicationLogDescription) {
		this.applicationLogDescription = applicationLogDescription;
	}

	public String getApplicationLogDescription() {
		return applicationLogDescription;
	}

	@Override
	public RemoveFilesCommandReturnValue getCommandReturnValueInstance() {
		// A new, empty result object on each call.
		return new RemoveFilesCommandReturnValue();
	}

}
