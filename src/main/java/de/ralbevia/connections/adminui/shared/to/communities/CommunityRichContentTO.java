/*
 * Describes a rich-content item of a community by a widget ID, a file ID and a file system URL on
 * top of the fields from AbstractTO, and moves it to and from the JSON object form. The static
 * initializeFromJSON wraps the instance reader for untyped input. toString gives a short label
 * naming the widget and the internal ID.
 */
package de.ralbevia.connections.adminui.shared.to.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class CommunityRichContentTO extends AbstractTO {
	private static final long serialVersionUID = -1699914947387138773L;
	public static final String ITEMSET_INFO = "wikicommunity";
	private String widgetId;
	private String fileSystemUrl;
	private String fileId;

	/**
	 * Returns null for null or any non-object JSON value. Otherwise it builds a new instance and
	 * lets initializeFromJson fill it.
	 */
	public static CommunityRichContentTO initializeFromJSON(JSON json) {
		if (json instanceof JSONObject) {
			CommunityRichContentTO ret = new CommunityRichContentTO();
			ret.initializeFromJson((JSONObject) json);
			return ret;
		}
		return null;
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includechildren);
		// The three keys here must match those read in initializeFromJson; all three fields start
		// null until set.
		ret.addProperty("fileId", JSONSerializer.parseObjectToJSON(this.fileId, false));
		ret.addProperty("fileSystemUrl",
		    JSONSerializer.parseObjectToJSON(this.fileSystemUrl, false));
		ret.addProperty("widgetId", JSONSerializer.parseObjectToJSON(this.widgetId, false));
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// The superclass fields are read first, then the three string keys written by getJSONMap.
		super.initializeFromJson(json);
		this.fileId = json.getProperty("fileId").getString();
		this.fileSystemUrl = json.getProperty("fileSystemUrl").getString();
		this.widgetId = json.getProperty("widgetId").getString();
	}

	@Override
	public String toString() {
		// For example, name "Welcome", widget ID "w1" and uid 42 give "Welcome (w1, internal ID
		// 42)".
		return this.getName() + " (" + this.widgetId + ", internal ID " + this.getUid() + ")";
	}

	public String getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
	}

	public String getFileSystemUrl() {
		return fileSystemUrl;
	}

	public void setFileSystemUrl(String fileSystemUrl) {
		this.fileSystemUrl = fileSystemUrl;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

}
