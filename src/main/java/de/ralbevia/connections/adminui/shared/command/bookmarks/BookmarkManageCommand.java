/*
 * Sends a bookmark deletion request to the server-side bean named in @CommandBean. The request
 * carries a mode choosing between the two delete variants, the BookmarkTO entries to act on and
 * three application log strings. getJSONMap writes the class name and each field, and
 * initializeFromJson reads them back under the same keys. The reply type is
 * BookmarkManageCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.bookmarks;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.BookmarkTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("bookmarkManageCommandImpl")
public class BookmarkManageCommand implements JSONCommand<BookmarkManageCommandReturnValue> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The mode values are exchanged as plain ints in JSON, so these numbers must match whatever
	 * reads the mode on the other side.
	 */
	public static final int MODE_DELETE_LINK = 0;
	public static final int MODE_DELETE_URL = 1;
	
	/**
	 * -1 matches neither mode constant, so a command that is sent without setMode carries no valid
	 * mode.
	 */
	private int mode = -1;
	
	private List<BookmarkTO> data = new ArrayList<>();
	
	private String applicationLogUser = "";
    private String applicationLogComment ="";
    private String applicationLogDescription ="";
    
	@Override
	public void initializeFromJson(JSONObject json) {
		// Mode and the three log strings are read unconditionally, so the JSON must contain all
		// four keys.
		mode = json.getProperty("mode").getInt();
		applicationLogUser = json.getProperty("applicationLogUser").getString();
		applicationLogComment = json.getProperty("applicationLogComment").getString();
		applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		JSON linkArray = json.getProperty("data");
		// Only an array replaces data, with one BookmarkTO per element; otherwise the existing
		// list, initially empty, is kept.
		if(linkArray instanceof JSONArray) {
			data = new ArrayList<>();
			for(int i = 0; i < ((JSONArray)linkArray).size(); i++) {
				data.add(BookmarkTO.initializeFromJSON(((JSONArray)linkArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
		object.addProperty("data", JSONSerializer.parseObjectToJSON(data, false));
		object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(applicationLogUser, false));
		object.addProperty("applicationLogComment", JSONSerializer.parseObjectToJSON(applicationLogComment, false));
		object.addProperty("applicationLogDescription", JSONSerializer.parseObjectToJSON(applicationLogDescription, false));
		return object;
	}

	/**
	 * Has no body, so merging another command has no effect.
	 */
	public void merge(Command command) {
		
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setData(List<BookmarkTO> data) {
		this.data = data;
	}

	public List<BookmarkTO> getData() {
		return data;
	}

	public void setApplicationLogUser(String applicationLogUser) {
		this.applicationLogUser = applicationLogUser;
	}

	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	public void setApplicationLogComment(String applicationLogComment) {
		this.applicationLogComment = applicationLogComment;
	}

	public String getApplicationLogComment() {
		return applicationLogComment;
	}

	public void setApplicationLogDescription(String applicationLogDescription) {
		this.applicationLogDescription = applicationLogDescription;
	}

	public String getApplicationLogDescription() {
		return applicationLogDescription;
	}

	@Override
	public BookmarkManageCommandReturnValue getCommandReturnValueInstance() {
		return new BookmarkManageCommandReturnValue();
	}

}
