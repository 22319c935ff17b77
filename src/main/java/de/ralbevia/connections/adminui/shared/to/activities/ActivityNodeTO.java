/*
 * Base for every element of an activity tree. It adds a parent link, an ordering position, a
 * sorted attachment list and file and origin metadata to the shared activity fields. The static
 * initializeFromJSON picks the concrete subclass from the "___className" property and lets that
 * instance read itself, so nested children and attachments are rebuilt recursively through the
 * same factory. addChild sets the parent link after the sorted insert. That is the only way the
 * back references arise, because the parent is never written to JSON.
 */
package de.ralbevia.connections.adminui.shared.to.activities;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ActivityNodeTO extends AbstractActivityTO {

	private static final long serialVersionUID = -5813301324232467511L;

	private String originalActivityUuid = "";
	/**
	 * Not serialized; it is set only when a parent adds this node through addChild, so a node read
	 * on its own has no parent.
	 */
	private ActivityNodeTO parent;
	/**
	 * Starts at -1 until set or read; the parent's child and attachment lists are ordered by this
	 * value.
	 */
	private int position = -1;

	private String originalActivityName = "";
	private String originalOwner = "";
	private String originalCreateDate = "";
	private FileTO contentZipFile;

	private String fileUrl = "";
	private String mimeType = "";
	/**
	 * Not part of the JSON map, so it does not survive a JSON round trip.
	 */
	private byte[] byteContent;

	private List<ActivityAttachmentTO> attachments = new ArrayList<ActivityAttachmentTO>();

	private String kudosBoardPayload = "";

	public ActivityNodeTO() {
		super();
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);

		// Attachments are replaced only when an array is present. The factory called here is this
		// class's static method reached through the subclass name, so each entry must name
		// ActivityAttachmentTO as its class. Any other node kind fails the cast, and an unknown
		// class yields null.
		JSON attachments = json.getProperty("attachments");
		if (attachments instanceof JSONArray) {
			this.attachments = new ArrayList<ActivityAttachmentTO>();
			for (int i = 0; i < ((JSONArray) attachments).size(); i++) {
				addAttachment((ActivityAttachmentTO) ActivityAttachmentTO.initializeFromJSON(((JSONArray) attachments)
						.getObject(i)));
			}
		}

		originalActivityName = json.getProperty("originalActivityName").getString();
		position = json.getProperty("position").getInt();
		fileUrl = json.getProperty("fileUrl").getString();
		kudosBoardPayload = json.getProperty("kudosBoardPayload").getString();
		mimeType = json.getProperty("mimeType").getString();
		originalCreateDate = json.getProperty("originalCreateDate").getString();
		originalOwner = json.getProperty("originalOwner").getString();
		contentZipFile = FileTO.initializeFromJSON(json.getProperty("contentZipFile"));

		originalActivityUuid = json.getProperty("originalActivityUuid").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("attachments", JSONSerializer.parseObjectToJSON(attachments, false));
		ret.addProperty("originalActivityName", JSONSerializer.parseObjectToJSON(originalActivityName, false));
		ret.addProperty("position", JSONSerializer.parseObjectToJSON(position, false));
		ret.addProperty("fileUrl", JSONSerializer.parseObjectToJSON(fileUrl, false));
		ret.addProperty("kudosBoardPayload", JSONSerializer.parseObjectToJSON(kudosBoardPayload, false));
		ret.addProperty("mimeType", JSONSerializer.parseObjectToJSON(mimeType, false));
		ret.addProperty("originalCreateDate", JSONSerializer.parseObjectToJSON(originalCreateDate, false));
		ret.addProperty("originalOwner", JSONSerializer.parseObjectToJSON(originalOwner, false));
		ret.addProperty("contentZipFile", JSONSerializer.parseObjectToJSON(contentZipFile, false));
		ret.addProperty("originalActivityUuid", JSONSerializer.parseObjectToJSON(originalActivityUuid, false));
		return ret;
	}

	@Override
	public void addChild(ActivityNodeTO child) {
		// The parent is set after the sorted insert. Subclasses that reject a child return before
		// reaching this method, so a rejected child keeps its old parent.
		super.addChild(child);
		child.setParent(this);
	}

	public void setParent(ActivityNodeTO parent) {
		this.parent = parent;
	}

	public ActivityNodeTO getParent() {
		return parent;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public List<ActivityAttachmentTO> getAttachments() {
		return attachments;
	}

	/**
	 * Re-sorts by position after each add, as addChild does for children, but attachments get no
	 * parent link.
	 */
	public void addAttachment(ActivityAttachmentTO att) {
		attachments.add(att);

		Collections.sort(attachments, COMPARE_POSITION);
	}

	@Override
	public String toHtmlStringIncludingChildren() {
		// Attachments are listed after the inherited output, so they follow this node's tags and
		// nested children. Each line is the attachment's toString, HTML-escaped.
		StringBuilder build = new StringBuilder(super.toHtmlStringIncludingChildren());

		if (attachments.size() > 0) {
			build.append("<b>Attachments:</b><br/>");
			for (ActivityAttachmentTO att : attachments) {
				build.append(SafeHtmlUtils.htmlEscape(att.toString()) + "<br/>");
			}
		}

		return build.toString();
	}

	public void setOriginalActivityName(String originalActivityName) {
		this.originalActivityName = originalActivityName;
	}

	public String getOriginalActivityName() {
		return originalActivityName;
	}

	public void setOriginalOwner(String originalOwner) {
		this.originalOwner = originalOwner;
	}

	public String getOriginalOwner() {
		return originalOwner;
	}

	public void setOriginalCreateDate(String originalCreateDate) {
		this.originalCreateDate = originalCreateDate;
	}

	public String getOriginalCreateDate() {
		return originalCreateDate;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * Returns null for anything that is not a JSON object, for a missing "___className" and for a
	 * class name not listed here. Names are compared with fully qualified Java class names, so
	 * moving or renaming a subclass changes the accepted value. Example: an object naming
	 * ActivityToDoTO becomes a new ActivityToDoTO, which then reads its own fields.
	 */
	public static ActivityNodeTO initializeFromJSON(JSON json) {
		if (json instanceof JSONObject) {
			String className = ((JSONObject) json).getProperty("___className").getString();
			if (className == null)
				return null;

			ActivityNodeTO ret = null;
			if (className.equals(ActivityEntryTO.class.getName())) {
				ret = new ActivityEntryTO();
			} else if (className.equals(ActivityReplyTO.class.getName())) {
				ret = new ActivityReplyTO();
			} else if (className.equals(ActivitySectionTO.class.getName())) {
				ret = new ActivitySectionTO();
			} else if (className.equals(ActivityToDoTO.class.getName())) {
				ret = new ActivityToDoTO();
			} else if (className.equals(ActivityAttachmentTO.class.getName())) {
				ret = new ActivityAttachmentTO();
			} else if (className.equals(ActivityEmailTO.class.getName())) {
				ret = new ActivityEmailTO();
			} else if (className.equals(ActivityTO.class.getName())) {
				ret = new ActivityTO();
			}
			if (ret == null)
				return null;

			ret.initializeFromJson((JSONObject) json);
			return ret;
		}
		return null;
	}

	public byte[] getByteContent() {
		return byteContent;
	}

	public void setByteContent(byte[] byteContent) {
		this.byteContent = byteContent;
	}

	public FileTO getContentZipFile() {
		return contentZipFile;
	}

	public void setContentZipFile(FileTO contentZipFile) {
		this.contentZipFile = contentZipFile;
	}

	public String getOriginalActivityUuid() {
		return originalActivityUuid;
	}

	public void setOriginalActivityUuid(String originalActivityUuid) {
		this.originalActivityUuid = originalActivityUuid;
	}

	public String getKudosBoardPayload() {
		return kudosBoardPayload;
	}

	public void setKudosBoardPayload(String kudosBoardPayload) {
		this.kudosBoardPayload = kudosBoardPayload;
	}
}
