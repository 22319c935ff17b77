/*
 * Sends the logged-in user's name between client and server as a JSON object. getJSONMap writes
 * the name under "logUser", together with the concrete class name under "___className".
 * initializeFromJson reads "logUser" back, so the key used by the two methods must stay identical.
 * getCommandReturnValueInstance supplies DatabaseFilesystemCommandReturnValue as the matching
 * result type.
 */
package de.ralbevia.connections.adminui.shared.command.general;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.command.IProgressCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("databaseFilesystemCommandImpl")
public class DatabaseFilesystemCommand implements IProgressCommand, JSONCommand<DatabaseFilesystemCommandReturnValue> {


	private static final long serialVersionUID = 2626691235053013349L;
	
	
	public DatabaseFilesystemCommand() {}
	
	@Override
	public String getLoggedInUser() {
		return this.logUser;
	}
	
	@Override
	public void setLoggedInUser(String userName) {
		this.logUser = userName;
	}
	
	/**
	 * Property for loggedin user
	 */
	private String logUser = "";
	
	
	public static final String TYPE_IN_DB_NOT_FS = "dbToFS";
	public static final String TYPE_IN_FS_NOT_DB = "fsToDb";
	
	
	@Override
	public boolean isAbortable() {
		// Always false, so this progress command reports that it cannot be aborted once started.
		return false;
	}

	/**
	 * Empty: merging another command leaves this one unchanged.
	 */
	public void merge(Command command) {
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// Replaces the default empty name with the value stored under the same key that getJSONMap
		// writes.
		this.logUser = json.getProperty("logUser").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		// Records the runtime class name next to the data; the includechildren flag is not
		// consulted because there are no nested objects.
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		ret.addProperty("logUser", JSONSerializer.parseObjectToJSON(this.logUser, false));
		return ret;
	}

	
	
	@Override
	public DatabaseFilesystemCommandReturnValue getCommandReturnValueInstance() {
		// Each call returns a new result whose three strings are all empty.
		return new DatabaseFilesystemCommandReturnValue();
	}

}
