/*
 * Builds an XML export of forums with three sibling containers, forums, topics and replies, under
 * one content node. Topics and replies are not nested in their forum; they are listed flat and
 * linked back by forumUuid, topicUuid and parent attributes. Topics and their reply trees are
 * walked recursively. One members map is shared by every step and written once at the end, and
 * attachments are both written into the XML and gathered into the caller's attachmentsMap.
 */
package de.ralbevia.connections.adminui.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.exception.ExportProperties;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumImageTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumReplyTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Export forums and all contents to an XML document
 */
public class ForumContentExport extends AbstractContentExport {

	public ForumContentExport(ProfilesModelService pms, CommunitiesModelService cms, RestServiceFactory rsf) {
		super(pms, cms, rsf);
	}
	/**
	 * @param topicUuid key under which the attachments are collected
	 * @param attachmentsMap fill map with all found attachments
	 */
	private void createForumAttachmentNodes(String topicUuid, Element elParent, Document doc, List<ForumAttachmentTO> attachments, HashMap<String, List<ForumAttachmentTO>> attachmentsMap) {
		// The attachments element is added even when the list is empty, so every topic and reply
		// carries one.
		Element elAttachments = XMLParsingClass.createElement(elParent, "attachments", doc); 
		for (ForumAttachmentTO att : attachments) {
			Element elAtt = XMLParsingClass.createElement(elAttachments, "attachment", doc);
			elAtt.setAttribute("id", att.getUid());
			elAtt.setAttribute("name", att.getName());
			elAtt.setAttribute("contentType", att.getMimeType());
			// Set to "true" only when the attachment is a ForumImageTO, otherwise "false".
			elAtt.setAttribute("image", (att instanceof ForumImageTO) + "");
			// Entries are grouped per topic: replies pass their topic's uuid here, so a topic's
			// list also holds the attachments of all its replies. Replies are handled before the
			// topic's own attachments, so for a topic with one attachment and a reply with two,
			// the list holds the reply's two first, then the topic's one.
			List<ForumAttachmentTO> attList = attachmentsMap.get(topicUuid);
			if (attList == null) {
				attList = new ArrayList<ForumAttachmentTO>();
				attachmentsMap.put(topicUuid, attList);
			}
			attList.add(att);
		}
	}
	
	/**
	 * Entries that are not ForumTopicTO are logged and skipped; each accepted topic becomes a
	 * "topic" element under the shared topics container.
	 */
	private void createForumTopicNodes(String forumUuid, HashMap<String, MemberTO> membersMap, Element topics, Element replies, Document doc,  List<ForumTO> topicsList, HashMap<String, List<ForumAttachmentTO>> attachmentsMap) {
		log.trace("entering(" +forumUuid + ", " + topicsList.size() + ")");
		for (ForumTO topic : topicsList) {
			if (!(topic instanceof ForumTopicTO)) {
				log.error(topic + " is not a forum topic! it will not be exported. Class: " + topic.getClass());
			} else {
				ForumTopicTO t = (ForumTopicTO) topic;
				Element elTopic = XMLParsingClass.createElement(topics, "topic", doc);
				elTopic.setAttribute("forumUuid", forumUuid);
				elTopic.setAttribute("id", t.getUid());
				elTopic.setAttribute("name", t.getName());
				elTopic.setAttribute("creationTime", t.getCreationDateLong() + "");
				elTopic.setAttribute("locked", t.isLocked()+ "");
				elTopic.setAttribute("sticky", "" + t.isSticky());
				elTopic.setAttribute("question", t.getQuestionState() + "");
				writeCreator(doc, elTopic, t, membersMap);
				writeDescriptionNode(doc, elTopic, "content", t.getDescription(), membersMap);
				writeTags(t.getTags(), elTopic, doc);
				// An empty parent uuid marks replies made directly to the topic.
				createTopicReplyNodes(forumUuid, t.getUid(), "", membersMap, replies, doc,  t.getChildren(), attachmentsMap);
				createForumAttachmentNodes(t.getUid(), elTopic, doc, t.getAttachments(), attachmentsMap);
			}			
		}
	}
	
	/**
	 * Walks the reply tree depth first, adding each reply to the flat replies container before its
	 * children, so a parent reply always comes before its answers in document order. The parent
	 * attribute carries the tree shape.
	 */
	private void createTopicReplyNodes(String forumUuid, String topicUuid, String parentUuid, HashMap<String, MemberTO> membersMap, Element replies, Document doc,  List<ForumTO> repliesList, HashMap<String, List<ForumAttachmentTO>> attachmentsMap){
		for (ForumTO reply : repliesList) {
			if (!(reply instanceof ForumReplyTO)) {
				log.error(reply + " is not a forum reply. It will not be exported. Class: " + reply.getClass());
			} else {
				ForumReplyTO r = (ForumReplyTO) reply;
				Element elReply = XMLParsingClass.createElement(replies, "reply", doc);
				elReply.setAttribute("name", r.getName());
				elReply.setAttribute("id", r.getUid());
				elReply.setAttribute("forumUuid", forumUuid);
				elReply.setAttribute("topicUuid", topicUuid);
				elReply.setAttribute("parent", (parentUuid == null) ? "" : parentUuid);
				elReply.setAttribute("creationDate", r.getCreationDateLong() + "");
				elReply.setAttribute("deleted", r.isDeleted() + "");
				elReply.setAttribute("isChosenAnswer", r.isChosenAnswerToQuestion() + "");
				writeCreator(doc, elReply, r, membersMap);
				writeDescriptionNode(doc, elReply, "content", r.getDescription(), membersMap);
				createTopicReplyNodes(forumUuid, topicUuid, r.getUid(), membersMap, replies, doc,  r.getChildren(), attachmentsMap);
				createForumAttachmentNodes(topicUuid, elReply, doc, r.getAttachments(), attachmentsMap);
			}
		}
	}
	
	/**
	 * attachmentsMap is filled as a side result for the caller. membersMap collects every member
	 * referenced by forums, topics and replies.
	 */
	public Document getForumXml(List<ForumTO> forums, HashMap<String, List<ForumAttachmentTO>> attachmentsMap, ExportProperties exportProperties) {
		log.info("Exporting forums " + forums);
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element content = createContentNode(doc, exportProperties);
		
		Element elForums = XMLParsingClass.createElement(content, "forums", doc);
		Element topics = XMLParsingClass.createElement(content, "topics", doc);
		Element replies = XMLParsingClass.createElement(content, "replies", doc);

		HashMap<String, MemberTO> membersMap = new HashMap<>();
		for (ForumTO forum : forums) {
			// Items that are not ForumGeneralTO are logged and left out, along with their topics.
			if (!(forum instanceof ForumGeneralTO)) {
				log.error("Item " + forum + " is not a Forum! It is a " + forum.getClass() + ".");
				continue;
			}
			
			ForumGeneralTO f = (ForumGeneralTO) forum;
			
			Element elForum = XMLParsingClass.createElement(elForums, "forum", doc);
			elForum.setAttribute("id", forum.getUid());
			elForum.setAttribute("title", forum.getName());
			
			createFeatureMembersRoleNode(elForum, doc, f.getMemberTO(), membersMap);

			writeDescriptionNode(doc, elForum, "description", f.getDescription(), membersMap);
			writeCreator(doc, elForum, f, membersMap);
			writeTags(f.getTags(), elForum, doc);
			
			
			createForumTopicNodes(f.getUid(), membersMap, topics, replies, doc, f.getChildren(), attachmentsMap);
		}
		
		// Runs after the loop so that members gathered from every forum, topic and reply are
		// written in one block.
		writeMembers(doc, content, membersMap);
		
		log.trace("leaving");
		return doc;
	}
	
	
}
