/*
 * Returns the result of a news scheduled-task command: an error message and a count of
 * load-balanced emails, both written to and read from a JSONSerializer object under their field
 * names.
 */
package de.ralbevia.connections.adminui.shared.command.news;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class NewsScheduledTasksCommandReturnValue implements
		JSONCommandReturnValue {

	private static final long serialVersionUID = -7758106749347443566L;
	
	/**
	 * Both fields have non-null defaults, the empty string and 0, which a fresh instance keeps
	 * until they are set or read from JSON.
	 */
	private String errorMessage = "";
	private int loadBalancedEmails = 0;
	
	public NewsScheduledTasksCommandReturnValue() {
		
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		this.errorMessage = json.getProperty("errorMessage").getString();
		// The count is read as an int, so a JSON value of 12 gives 12; neither key here is
		// type-checked before it is read.
		this.loadBalancedEmails = json.getProperty("loadBalancedEmails").getInt();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer
				.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(this.errorMessage, false));
		object.addProperty("loadBalancedEmails", JSONSerializer.parseObjectToJSON(this.loadBalancedEmails, false));
		
		return object;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getLoadBalancedEmails() {
		return loadBalancedEmails;
	}

	public void setLoadBalancedEmails(int loadBalancedEmails) {
		this.loadBalancedEmails = loadBalancedEmails;
	}

}
