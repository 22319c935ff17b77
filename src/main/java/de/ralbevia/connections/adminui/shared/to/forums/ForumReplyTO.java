/*
 * Models a forum reply inside a tree of replies under a topic, with attachments, a deletion
 * reason, and flags for chosen answer and copying despite deletion. getJSONMap and
 * initializeFromJson round-trip these fields on top of ForumTO's own. addChild accepts only
 * replies and sets their parent to this reply, so following parent links upward ends at a
 * ForumTopicTO or at a null parent. getTopic and getForum walk that chain. When the parent is null
 * they return placeholders built from the stored original UIDs. toHtmlString renders the reply and
 * its descendants as nested lists.
 */
package de.ralbevia.connections.adminui.shared.to.forums;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ForumReplyTO extends ForumTO {

	private static final long serialVersionUID = 2011726805189476765L;

	/**
	 * Holds either a topic or another reply. getTopic casts any parent that is not a topic to
	 * ForumReplyTO.
	 */
	private ForumTO parent;

	private boolean chosenAnswerToQuestion = false;

	private boolean copyDespiteBeingDeleted = false;

	private String delReason = "";

	private List<ForumAttachmentTO> attachments = new ArrayList<ForumAttachmentTO>();
	
	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		
		ret.addProperty("attachments", JSONSerializer.parseObjectToJSON(attachments, false));
		ret.addProperty("chosenAnswerToQuestion", JSONSerializer.parseObjectToJSON(chosenAnswerToQuestion, false));
		ret.addProperty("copyDespiteBeingDeleted", JSONSerializer.parseObjectToJSON(copyDespiteBeingDeleted, false));
		ret.addProperty("delReason", JSONSerializer.parseObjectToJSON(delReason, false));
		ret.addProperty("parent", JSONSerializer.parseObjectToJSON(parent, false));
		
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		
		JSON attachments = json.getProperty("attachments");
		// If attachments is not an array, the current list is kept.
		if (attachments instanceof JSONArray) {
			this.attachments = new ArrayList<ForumAttachmentTO>();
			for (int i = 0; i < ((JSONArray)attachments).size(); i++) {
				// The factory's result is cast to ForumAttachmentTO. An element that builds any
				// other ForumTO type raises a ClassCastException.
				this.attachments.add((ForumAttachmentTO)ForumAttachmentTO.initializeFromJSON(((JSONArray)attachments).getObject(i)));
			}
		}
		
		chosenAnswerToQuestion = json.getProperty("chosenAnswerToQuestion").getBoolean();
		copyDespiteBeingDeleted = json.getProperty("copyDespiteBeingDeleted").getBoolean();
		delReason = json.getProperty("delReason").getString();
		
		// getTopic and getForum depend on this value. If it is restored as null, they fall back to
		// placeholder objects.
		parent = ForumTO.initializeFromJSON(json.getProperty("parent"));
	}
	
	@Override
	public void addChild(ForumTO child) {
		// Duplicates are skipped, and children that are not replies are ignored. The parent link
		// is set only on the first add.
		if (child instanceof ForumReplyTO && !childrenContain(child)) {
			super.addChild(child);
			((ForumReplyTO)child).setParent(this);
		}
	}

	/**
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(ForumTO parent) {
		this.parent = parent;
	}

	/**
	 * @return the parent
	 */
	public ForumTO getParent() {
		return parent;
	}

	/**
	 * @param chosenAnswerToQuestion
	 *            the chosenAnswerToQuestion to set
	 */
	public void setChosenAnswerToQuestion(boolean chosenAnswerToQuestion) {
		this.chosenAnswerToQuestion = chosenAnswerToQuestion;
	}

	/**
	 * @return the chosenAnswerToQuestion
	 */
	public boolean isChosenAnswerToQuestion() {
		return chosenAnswerToQuestion;
	}

	/**
	 * @param attachments
	 *            the attachments to set
	 */
	public void setAttachments(List<ForumAttachmentTO> attachments) {
		this.attachments = attachments;
	}

	/**
	 * @return the attachments
	 */
	public List<ForumAttachmentTO> getAttachments() {
		return attachments;
	}

	/**
	 * @param copyDespiteBeingDeleted
	 *            the copyDespiteBeingDeleted to set
	 */
	public void setCopyDespiteBeingDeleted(boolean copyDespiteBeingDeleted) {
		this.copyDespiteBeingDeleted = copyDespiteBeingDeleted;
	}

	/**
	 * @return the copyDespiteBeingDeleted
	 */
	public boolean isCopyDespiteBeingDeleted() {
		return copyDespiteBeingDeleted;
	}

	@Override
	public void setDelReason(String delReason) {
		this.delReason = delReason;
	}

	@Override
	public String getDelReason() {
		return delReason;
	}

	@Override
	public String toHtmlString() {

		StringBuilder build = new StringBuilder();

		// A deleted reply shows a grey placeholder unless copyDespiteBeingDeleted is set. Its
		// attachments and child replies are rendered either way.
		if (isDeleted() && !copyDespiteBeingDeleted) {
			build.append("<span style='color:grey'>Deleted Reply</span>");
		} else {
			build.append(toString());
		}

		if (attachments.size() > 0) {
			build.append("<br><b>Attachments:</b><br>");
			for (ForumAttachmentTO att : attachments) {
				// String.valueOf turns a null name into the text "null" before escaping.
				build.append(SafeHtmlUtils.htmlEscape(String.valueOf(att.getName())) + "<br>");
			}
		}

		if (getChildren().size() > 0) {
			build.append("<ul>");
			for (ForumTO child : getChildren()) {
				// Each child renders its own subtree, so the list nesting depth follows the reply
				// depth.
				build.append("<li>" + child.toHtmlString() + "</li>");
			}
			build.append("</ul>");
		}

		return build.toString();

	}

	public ForumGeneralTO getForum() {
		// With no parent, each call builds a new ForumGeneralTO whose only set field is the UID
		// from getOriginalForumUuid. Otherwise the forum is taken from the topic that getTopic
		// reaches.
		if (parent == null) {
			ForumGeneralTO ret = new ForumGeneralTO();
			
			ret.setUid(getOriginalForumUuid());
			
			return ret;
		} else {
			return getTopic().getForum();
		}
	}

	public ForumTopicTO getTopic() {
		// The chain is walked recursively. For reply C under reply B under topic T, C calls
		// B.getTopic, which returns T. If B's parent were null, the result would be a placeholder
		// built from B's original topic UID.
		if (parent == null) {
			ForumTopicTO ret = new ForumTopicTO();
			
			ret.setUid(getOriginalTopic());
			
			return ret;
		} else if (parent instanceof ForumTopicTO) {
			return (ForumTopicTO)parent;
		} else {
			return ((ForumReplyTO)parent).getTopic();
		}
	}

}
