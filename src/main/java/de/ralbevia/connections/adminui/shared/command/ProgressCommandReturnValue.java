/*
 * Carries one progress text back to the caller. getJSONMap writes it together with the class name
 * under fixed keys, and initializeFromJson reads the progressMessage key back.
 */
package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
Transmits a progress message.
 */
public class ProgressCommandReturnValue implements JSONCommandReturnValue
{
	
	private static final long serialVersionUID = -1953374124808223483L;
	/**
	 * Starts as the empty string, so a value with no message set still returns a non-null string,
	 * unless the setter is given null.
	 */
	private String progressMessage = "";
	
	public void initializeFromJson(final JSONObject json)
	{
		progressMessage = json.getProperty("progressMessage").getString();
	}

	public JSONObject getJSONMap(final boolean includechildren) throws SharedException
	{
	    JSONObject object = new JSONObject();
	    
	    object.addProperty("___className", parseObjectToJSON(this.getClass().getName(), false));
	    object.addProperty("progressMessage", parseObjectToJSON(progressMessage, false));
        
		return object;
	}
	
	public void setProgressMessage(String progressMessage) {
		this.progressMessage = progressMessage;
	}

	public String getProgressMessage() {
		return progressMessage;
	}
	
}
