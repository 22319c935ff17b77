/*
 * Result holding the created community as a CommunityTO, a message and a success flag, converted
 * to and from JSON under matching keys. initializeFromJson rebuilds the community through
 * CommunityTO.initializeFromJSON and reads the message and flag directly, and getJSONMap writes
 * all three with the class name.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Result of CreateCommunityCommand: the created community and a message for the user.
 */
public class CreateCommunityCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setCommunity is called.
	 */
	private CommunityTO community;
	private String message = "";
	/**
	 * Defaults to false; nothing in this class ties it to the message or to whether a community is
	 * set, so the handler must keep them consistent.
	 */
	private boolean successful = false;

	@Override
	public void initializeFromJson(JSONObject json) {
		// The community is rebuilt from its JSON entry by CommunityTO's own factory, so what it
		// yields for a missing entry depends on that factory.
		community = CommunityTO.initializeFromJSON(json.getProperty("community"));
		message = json.getProperty("message").getString();
		successful = json.getProperty("successful").getBoolean();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		// The community is passed to parseObjectToJSON as it stands, null included.
		object.addProperty("community", JSONSerializer.parseObjectToJSON(community, false));
		object.addProperty("message", JSONSerializer.parseObjectToJSON(message, false));
		object.addProperty("successful", JSONSerializer.parseObjectToJSON(successful, false));
		return object;
	}

	public CommunityTO getCommunity() {
		return community;
	}

	public void setCommunity(CommunityTO community) {
		this.community = community;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
}
