/*
 * Extends the generic fetch command for FileTO with an operation mode, a list of files and three
 * log texts. It inherits the start, page size, sort, filter, excludeIDs and view fields. To write
 * JSON, the base getJSONMap writes its own fields first and then calls
 * getAdditionalJSONProperties. To read JSON, initializeFromJson reads the base fields and then
 * calls initializeAdditionalJSONProperties. The JSON keys in the two methods here must therefore
 * stay identical. The server answers with a ContentTransferDirectoryManageCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;

@CommandBean("contentTransferDirectoryManageCommandImpl")
public class ContentTransferDirectoryManageCommand extends AbstractFetchFeaturesCommand<FileTO, ContentTransferDirectoryManageCommandReturnValue> {

	private static final long serialVersionUID = -7354878513641858086L;

	/**
	 * The mode starts as MODE_LOAD_FILTER, which is 0. setMode accepts any byte, not only the two
	 * constants declared below.
	 */
	private byte mode = MODE_LOAD_FILTER;

	public final static byte MODE_LOAD_FILTER = 0;
	public final static byte MODE_DELETE_FILES = 1;
	
	/**
	 * Holds the FileTO entries the command works on. This list is separate from the filters
	 * inherited from the base class.
	 */
	private ArrayList<FileTO> files = new ArrayList<FileTO>();
	
	/**
	 * All three log texts default to empty strings rather than null, so serializing a fresh
	 * command writes empty values.
	 */
	private String logComment="";
	private String logUser="";
	private String logDescription="";

	/**
	 * @return the mode
	 */
	public byte getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * @return the files
	 */
	public ArrayList<FileTO> getFiles() {
		return files;
	}

	/**
	 * @param files the files to set
	 */
	public void setFiles(ArrayList<FileTO> files) {
		this.files = files;
	}

	/**
	 * @return the logComment
	 */
	public String getLogComment() {
		return logComment;
	}

	/**
	 * @param logComment the logComment to set
	 */
	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	/**
	 * @return the logUser
	 */
	public String getLogUser() {
		return logUser;
	}

	/**
	 * @param logUser the logUser to set
	 */
	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	/**
	 * @return the logDescription
	 */
	public String getLogDescription() {
		return logDescription;
	}

	/**
	 * @param logDescription the logDescription to set
	 */
	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {

		// These reads use the same keys written in getAdditionalJSONProperties. Renaming a key in
		// one method requires renaming it in the other.
		this.mode = json.getProperty("mode").getByte();
		this.logComment = json.getProperty("logComment").getString();
		this.logDescription = json.getProperty("logDescription").getString();
		this.logUser = json.getProperty("logUser").getString();
		final JSON f = json.getProperty("files");
		// A new list is built only when "files" is a JSON array. Otherwise the current list, empty
		// by default, is kept.
		if (f instanceof JSONArray) {
			this.files = new ArrayList<FileTO>();
			for (int i=0; i<((JSONArray)f).size(); i++) {
				files.add(FileTO.initializeFromJSON(((JSONArray)f).getObject(i)));
			}
		}

	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {

		// The mode and the log strings are scalars, so they are written with includechildren set
		// to false. The files are written with true, so each FileTO's nested data goes into the
		// JSON.
		ret.addProperty("mode", parseObjectToJSON(this.mode, false));
		ret.addProperty("logComment", parseObjectToJSON(this.logComment, false));
		ret.addProperty("logDescription", parseObjectToJSON(this.logDescription, false));
		ret.addProperty("logUser", parseObjectToJSON(this.logUser, false));
		ret.addProperty("files", parseObjectToJSON(this.files, true));
	}

	@Override
	public ContentTransferDirectoryManageCommandReturnValue getCommandReturnValueInstance() {

		// Each call returns a fresh, empty result object for the dispatcher to fill.
		return new ContentTransferDirectoryManageCommandReturnValue();
	}
}
