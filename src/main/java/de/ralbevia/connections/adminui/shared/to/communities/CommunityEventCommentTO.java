/*
 * Carries one comment on a community event as a transfer object, adding the name of its source
 * community to the fields handled by AbstractTO. getJSONMap and initializeFromJson each call the
 * superclass first for the shared fields, and both must use the same "originalCommunityName" key
 * for a value to survive a round trip.
 */
package de.ralbevia.connections.adminui.shared.to.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class CommunityEventCommentTO extends AbstractTO implements ICommunityTO {
	private static final long serialVersionUID = -8073879405575925249L;
	/**
	 * Starts as an empty string, so getOriginalCommunityName returns "" rather than null until it
	 * is set or read from JSON.
	 */
	private String originalCommunityName = "";

	@Override
	public String getOriginalCommunityName() {
		return originalCommunityName;
	}

	public void setOriginalCommunityName(String originalCommunityName) {
		this.originalCommunityName = originalCommunityName;
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("originalCommunityName",
		    JSONSerializer.parseObjectToJSON(this.originalCommunityName, false));
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		this.originalCommunityName = json.getProperty("originalCommunityName").getString();
	}

}
