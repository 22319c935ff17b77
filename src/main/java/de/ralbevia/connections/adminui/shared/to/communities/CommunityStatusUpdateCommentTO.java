/*
 * Represents a comment on a community status update by extending CommunityStatusUpdateTO with a
 * position and the UUID of the update it belongs to. Its JSON form is the parent's plus "position"
 * and "updateUuid". The static initializeFromJSON builds an instance only when the JSON's
 * "___className" names this exact class.
 */
package de.ralbevia.connections.adminui.shared.to.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class CommunityStatusUpdateCommentTO extends CommunityStatusUpdateTO {
	private static final long serialVersionUID = -2923654732894030078L;
	private int position;
	private String updateUuid = "";

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public static CommunityStatusUpdateCommentTO initializeFromJSON(JSON json) {
		if (json instanceof JSONObject) {
			// A null class name makes the factory return null instead of building anything.
			String className = ((JSONObject) json).getProperty("___className").getString();
			if (className == null) {
				return null;
			}
			CommunityStatusUpdateCommentTO ret = null;
			// The name is compared with getName(), so it must be the fully qualified name of this
			// class. A parent or other class name gives null rather than being read as a comment.
			if (className.equals(CommunityStatusUpdateCommentTO.class.getName())) {

				ret = new CommunityStatusUpdateCommentTO();
			}
			if (ret == null) {
				return null;
			}
			ret.initializeFromJson((JSONObject) json);
			return ret;
		}
		return null;
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includechildren);
		ret.addProperty("position", JSONSerializer.parseObjectToJSON(this.position, false));
		ret.addProperty("updateUuid", JSONSerializer.parseObjectToJSON(this.updateUuid, false));
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		// The superclass reads its fields first, then position is read as an int and updateUuid as
		// a string, matching what getJSONMap wrote.
		this.position = json.getProperty("position").getInt();
		this.updateUuid = json.getProperty("updateUuid").getString();
	}

	public String getUpdateUuid() {
		return updateUuid;
	}

	public void setUpdateUuid(String updateUuid) {
		this.updateUuid = updateUuid;
	}

}
