/*
 * An entry node that refuses section children and carries one extra string. That string is read
 * from and written to JSON under the key "unknown", after the inherited node keys.
 */
package de.ralbevia.connections.adminui.shared.to.activities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class ActivityEntryTO extends ActivityNodeTO {

	private static final long serialVersionUID = 1L;

	private String unknown = "";

	/**
	 * Sections are ignored without error; all other children go through the sorted, parent-linking
	 * add.
	 */
	@Override
	public void addChild(ActivityNodeTO child) {
		if (child instanceof ActivitySectionTO)
			return;

		super.addChild(child);
	}

	@Override
	public void setUid(String uid) {
		super.setUid(uid);
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);

		unknown = json.getProperty("unknown").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("unknown", JSONSerializer.parseObjectToJSON(unknown, false));
		return ret;
	}

	public String getUnknown() {
		return unknown;
	}

	public void setUnknown(String unknown) {
		this.unknown = unknown;
	}
}
