/*
 * Result object for RemoveFilesCommand that reports whether the delete succeeded and an error
 * text, converting both to and from JSON under the keys successfulDelete and exception plus the
 * runtime class name.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class RemoveFilesCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = -2892962466910165561L;
	
	/**
	 * False until set, so a result that was never filled in reads as not deleted.
	 */
	private boolean successfulDelete = false;
	/**
	 * Holds error text as a String, not a Throwable; empty by default.
	 */
	private String exception = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		// Both keys are read with no presence check, replacing the defaults.
		exception = json.getProperty("exception").getString();
		successfulDelete = json.getProperty("successfulDelete").getBoolean();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        object.addProperty("exception", JSONSerializer.parseObjectToJSON(exception, false));
        object.addProperty("successfulDelete", JSONSerializer.parseObjectToJSON(successfulDelete, false));
        return object;
	}

	public boolean isSuccessfulDelete() {
		return successfulDelete;
	}

	public void setSuccessfulDelete(boolean successfulDelete) {
		this.successfulDelete = successfulDelete;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

}
