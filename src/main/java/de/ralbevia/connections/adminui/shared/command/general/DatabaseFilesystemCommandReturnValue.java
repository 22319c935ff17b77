/*
 * Carries the outcome of the database/filesystem command as three strings: an error, a download
 * link and a status message, each empty by default. getJSONMap writes them under keys equal to the
 * field names, plus "___className". initializeFromJson reads the same three keys back. A new field
 * therefore has to be added to both methods, with the same key in each.
 */
package de.ralbevia.connections.adminui.shared.command.general;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class DatabaseFilesystemCommandReturnValue implements JSONCommandReturnValue {

	
	private static final long serialVersionUID = 1165059623987233430L;
	/**
	 * Filled in case of error
	 */
	private String error = "";
	
	/**
	 * Filled in case of success
	 */
	private String downloadlink = "";
	/**
	 * Status message
	 */
	private String message = "";
	
	public DatabaseFilesystemCommandReturnValue() {}


	@Override
	public void initializeFromJson(JSONObject json) {
		
		// The three reads are independent of each other, so their order does not matter; each read
		// overwrites the empty default.
		this.downloadlink = json.getProperty("downloadlink").getString();
		
		this.error = json.getProperty("error").getString();
		
		this.message = json.getProperty("message").getString();
		
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		// includechildren is ignored because every value is a plain string.
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		ret.addProperty("error", JSONSerializer.parseObjectToJSON(this.error, false));
		ret.addProperty("downloadlink", JSONSerializer.parseObjectToJSON(this.downloadlink, false));
		ret.addProperty("message", JSONSerializer.parseObjectToJSON(this.message, false));
		return ret;
	}


	/**
	 * An empty string, rather than null, means no error was set.
	 */
	public String getError() {
		return error;
	}


	public void setError(String error) {
		this.error = error;
	}


	public String getDownloadlink() {
		return downloadlink;
	}


	public void setDownloadlink(String downloadlink) {
		this.downloadlink = downloadlink;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}
}
