/*
 * Transfer object for a forum topic: the topic flags (question state, sticky, locked), its
 * attachments, the forum it belongs to, a content zip file and its reply children. addChild admits
 * only replies and links each one back to this topic. initializeFromJson and getJSONMap extend the
 * base JSON round trip, and both call the superclass first, so the base fields always travel with
 * the topic fields under the same keys. toHtmlString builds on the base HTML and adds an escaped
 * attachment list, unless the topic is deleted and not flagged for copying.
 */
package de.ralbevia.connections.adminui.shared.to.forums;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ForumTopicTO extends ForumTO {

	/**
	 * Codes for questionState; the field starts at 0 (QUESTION_STATE_NORMAL), and setQuestionState
	 * stores any int without checking it against these.
	 */
	public static final int QUESTION_STATE_NORMAL = 0, QUESTION_STATE_OPEN = 1, QUESTION_STATE_ANSWERED = 2;
	
	private static final long serialVersionUID = 2911778498291056402L;
	private ForumGeneralTO forum = null;
	private int questionState = 0;
	/**
	 * Starts as an empty list, so a new topic renders no attachment section; getAttachments hands
	 * out this same list, so changes made through it show up in JSON and HTML output.
	 */
	private List<ForumAttachmentTO> attachments = new ArrayList<ForumAttachmentTO>();
	private boolean sticky = false;
	private boolean locked = false;
	private de.ralbevia.connections.adminui.shared.to.FileTO contentZipFile;
	/**
	 * When true, toHtmlString renders a deleted topic in full instead of the short placeholder.
	 */
	private boolean copyDespiteBeingDeleted = false;

	@Override
	public void addChild(ForumTO child){
		if(!(child instanceof ForumReplyTO)){
			return;
		}
		if(childrenContain(child)){
			return;
		}
		super.addChild(child);
		((ForumReplyTO)child).setParent(this);
	}

	public void setForum(ForumGeneralTO forum) {
		this.forum = forum;
	}

	public ForumGeneralTO getForum() {
		return forum;
	}

	public void setQuestionState(int questionState) {
		this.questionState = questionState;
	}

	public int getQuestionState() {
		return questionState;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setAttachments(List<ForumAttachmentTO> attachments) {
		this.attachments = attachments;
	}

	public List<ForumAttachmentTO> getAttachments() {
		return attachments;
	}
	
	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		
		// The attachment list is replaced only when the property is a JSONArray; otherwise the
		// list the object already had is kept. Each element goes through
		// ForumAttachmentTO.initializeFromJSON and is cast back.
		JSON attachments = json.getProperty("attachments");
		if(attachments instanceof JSONArray){
			this.attachments = new ArrayList<ForumAttachmentTO>();
			for(int i = 0; i < ((JSONArray)attachments).size(); i++){
				this.attachments.add((ForumAttachmentTO) ForumAttachmentTO.initializeFromJSON(((JSONArray)attachments).getObject(i)));
			}
		}
		// These keys must match the ones getJSONMap writes below, or a copy or round trip loses
		// the value.
		this.locked = json.getProperty("locked").getBoolean();
		this.questionState = json.getProperty("questionState").getInt();
		this.sticky = json.getProperty("sticky").getBoolean();
		this.copyDespiteBeingDeleted = json.getProperty("copyDespiteBeingDeleted").getBoolean();
		this.contentZipFile = FileTO.initializeFromJSON(json.getProperty("contentZipFile"));
		
		// The owning forum is deserialized through ForumGeneralTO's static initializer and cast to
		// ForumGeneralTO.
		this.forum = (ForumGeneralTO) ForumGeneralTO.initializeFromJSON(json.getProperty("forum"));
	}
	
	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// The base map comes first, so the topic fields are added on top of id, uid, name and the
		// other inherited keys.
		JSONObject ret = super.getJSONMap(includeChildren);

		ret.addProperty("attachments", JSONSerializer.parseObjectToJSON(attachments,false));
		ret.addProperty("locked", JSONSerializer.parseObjectToJSON(locked,false));
		ret.addProperty("questionState", JSONSerializer.parseObjectToJSON(questionState,false));
		ret.addProperty("sticky", JSONSerializer.parseObjectToJSON(sticky,false));
		ret.addProperty("contentZipFile", JSONSerializer.parseObjectToJSON(contentZipFile,false));
		ret.addProperty("copyDespiteBeingDeleted", JSONSerializer.parseObjectToJSON(copyDespiteBeingDeleted,false));
		
		ret.addProperty("forum", JSONSerializer.parseObjectToJSON(forum,false));

		return ret;
	}
	
	@Override
	public String toHtmlString() {
		StringBuilder build = new StringBuilder();
		
		// A deleted topic without the copy flag yields only the text "deleted topic", with no base
		// HTML and no attachments.
		if(isDeleted() && !copyDespiteBeingDeleted){
			build.append("deleted topic");
			return build.toString();
		}
		
		build.append(super.toHtmlString());
		
		if(attachments.size() > 0){
			build.append("<br><b>Attachments:</b><br>");
			for(ForumAttachmentTO att : attachments){
				// Image attachments get an "Image " prefix. Names are HTML-escaped, and
				// String.valueOf turns a null name into "null". For example, an image named
				// a<b.png becomes "Image a&lt;b.png<br>".
				if(att instanceof ForumImageTO){
					build.append("Image ");
				}
				build.append(SafeHtmlUtils.htmlEscape(String.valueOf(att.getName())) + "<br>");
			}
		}
		
		return build.toString();
	}
	
	public FileTO getContentZipFile() {
		return contentZipFile;
	}

	public void setContentZipFile(FileTO contentZipFile) {
		this.contentZipFile = contentZipFile;
	}
	
	public boolean isCopyDespiteBeingDeleted() {
		return copyDespiteBeingDeleted;
	}

	public void setCopyDespiteBeingDeleted(boolean copyDespiteBeingDeleted) {
		this.copyDespiteBeingDeleted = copyDespiteBeingDeleted;
	}
}
