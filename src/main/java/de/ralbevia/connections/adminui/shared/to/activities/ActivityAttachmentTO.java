/*
 * A leaf node for an attachment, holding a type code, an alias, a bookmark URL and an assigned
 * member. These are written under their own keys after the inherited node keys. It accepts no
 * children and takes its display name from the URL when it is a file.
 */
package de.ralbevia.connections.adminui.shared.to.activities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class ActivityAttachmentTO extends ActivityNodeTO {

	public static final byte TYPE_FILE = 6;
	public static final byte TYPE_BOOKMARK = 4;
	public static final byte TYPE_DATE = 2;
	public static final byte TYPE_PERSON = 3;
	public static final byte TYPE_TEXT = 5;

	private static final long serialVersionUID = 5764169366360408755L;

	private String nodeAlias = "";
	private String bookmarkUrl = "";
	/**
	 * Starts at -1, which matches none of the TYPE_ constants until it is set or read from JSON.
	 */
	private byte type = -1;

	private MemberTO assignedTo = new MemberTO();

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("assignedTo", JSONSerializer.parseObjectToJSON(assignedTo, false));
		ret.addProperty("bookmarkUrl", JSONSerializer.parseObjectToJSON(bookmarkUrl, false));
		ret.addProperty("nodeAlias", JSONSerializer.parseObjectToJSON(nodeAlias, false));
		ret.addProperty("type", JSONSerializer.parseObjectToJSON(type, false));
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		assignedTo = MemberTO.initializeFromJSON(json.getProperty("assignedTo"));
		bookmarkUrl = json.getProperty("bookmarkUrl").getString();
		nodeAlias = json.getProperty("nodeAlias").getString();
		type = json.getProperty("type").getByte();
	}

	public ActivityAttachmentTO() {
		super();
	}

	/**
	 * The empty body drops every child, including any "children" entries read by
	 * initializeFromJson.
	 */
	@Override
	public void addChild(ActivityNodeTO child) {
		/*
		 * Attachments cannot have children
		 */
	}

	public void setNodeAlias(String nodeAlias) {
		this.nodeAlias = nodeAlias;
	}

	public String getNodeAlias() {
		return nodeAlias;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	public void setBookmarkUrl(String bookmarkUrl) {
		this.bookmarkUrl = bookmarkUrl;
	}

	public String getBookmarkUrl() {
		return bookmarkUrl;
	}

	public void setAssignedTo(MemberTO assignedTo) {
		this.assignedTo = assignedTo;
	}

	public MemberTO getAssignedTo() {
		return assignedTo;
	}

	@Override
	public String getName() {
		// For a file with a URL, the name is the text after the last slash. Example:
		// "docs/a/report.pdf" gives "report.pdf". A URL without a slash gives lastIndexOf -1, so
		// substring(0) returns the whole URL. Other cases use the stored name.
		if (type == TYPE_FILE && bookmarkUrl != null && !bookmarkUrl.isEmpty()) {
			return bookmarkUrl.substring(bookmarkUrl.lastIndexOf('/') + 1);
		}
		return super.getName();
	}

	@Override
	public String toString() {
		return nodeAlias + " -- " + getName() + " (" + getUid() + ")";
	}
}
