/*
 * Builds the XML export of a list of activities on top of the shared export helpers. Each activity
 * becomes an element under "activities", and all of its nodes, at any depth, are written as flat
 * siblings under one "nodes" element, linked through "activity" and "parentUuid" attributes. While
 * writing, every referenced person (members, creators, assignees, mentioned users, person
 * attachments) is collected in one map keyed by member id. The members are written once at content
 * level after all activities are done. File attachments are collected in a caller-supplied map so
 * their contents can be handled after the document is built.
 */
package de.ralbevia.connections.adminui.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.exception.ExportProperties;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEmailTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEntryTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityReplyTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivitySectionTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityToDoTO;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ActivityContentExport extends AbstractContentExport {

    public ActivityContentExport(ProfilesModelService pms, CommunitiesModelService cms, RestServiceFactory rsf) {
		super(pms, cms, rsf);
	}

	/**
     * creates an activity node by adding all mandatory attributes. It calls itself recursively to create all child nodes.
     * @param activityUuid activity's UUID - all node ids are connected to this activity.
     * @param nodes -
     * @param membersMap -
     * @param doc -
     * @param children current activity nodes - either root children or child nodes
     * @param parent, the parent of the child. might be null for root notes
     * @param attachmentsToUpload -
     * @param emoticonsMap
     * @throws Exception
     */
    private void createActivityNodes(String activityUuid, Element nodes, HashMap<String, MemberTO> membersMap, Document doc, List<ActivityNodeTO> children, ActivityNodeTO parent, HashMap<String, ActivityAttachmentTO> attachmentsToUpload, HashMap<String, String> emoticonsMap)
            throws Exception {
        // Pre-order walk: each node is written before its children, which are appended right after
        // it. For example, a root section S holding entry E yields node S with an empty
        // parentUuid, then node E with parentUuid set to S's uid.
        for (ActivityNodeTO child : children) {
            Element node = XMLParsingClass.createElement(nodes, "node", doc);
            node.setAttribute("id", child.getUid());
            node.setAttribute("title", child.getName());
            node.setAttribute("activity", activityUuid);
            node.setAttribute("created", child.getCreationDateLong() + "");
            node.setAttribute("dueDate", child.getDueDate() + "");
            node.setAttribute("position", child.getPosition() + "");
            node.setAttribute("parentUuid", parent == null ? "" : parent.getUid());
            String type = "";
            if (child instanceof ActivityEntryTO) {
                type = "entry";
            } else if (child instanceof ActivitySectionTO) {
                type = "section";
            } else if (child instanceof ActivityReplyTO) {
                type = "reply";
            } else if (child instanceof ActivityToDoTO) {
                type = "todo";

                List<MemberTO> assignedTo = ((ActivityToDoTO) child).getAssignedTo();
                if (assignedTo != null && !assignedTo.isEmpty()) {
                    // One assignee goes into an attribute; two or more become an "assignedTos"
                    // element with one "assignedTo" child per member id.
                    if (assignedTo.size() == 1) {
                        MemberTO ass = assignedTo.get(0);
                        node.setAttribute("assignedTo", ass.getMemberId());
                        membersMap.put(ass.getMemberId(), ass);
                    } else {
                        Element elAssignedTo = XMLParsingClass.createElement(node, "assignedTos", doc);
                        for (MemberTO ass : assignedTo) {
                            Element elAss = XMLParsingClass.createElement(elAssignedTo, "assignedTo", doc);
                            elAss.setTextContent(ass.getMemberId());
                            membersMap.put(ass.getMemberId(), ass);
                        }
                    }
                }
            } else if (child instanceof ActivityEmailTO) {
                type = "email";
            } else if (child instanceof ActivityAttachmentTO) {
                node.setAttribute("title", "Wrapper for attachment "+child.getName());
                node.setAttribute("id", Math.random()+"");
                
                // for simple attachment nodes, we create a wrapping entry node that holds the attachment.
				ActivityEntryTO entry = new ActivityEntryTO();
                entry.setContent(child.getContent());
                entry.addAttachment((ActivityAttachmentTO)child);
                entry.setCreator(child.getCreator());
				child = entry;
                type = "entry";
            } else {
                // Unknown node types are still written, with an empty type attribute.
                log.info("Unknown activity node type " + child + " - " + child.getClass());
            }

            node.setAttribute("type", type);
            // Each of these helpers also records the people they meet in membersMap, so the member
            // list written at the end covers them.
            writeCreator(doc, node, child, membersMap);
            
            writeTags(child.getTags(), node, doc);
            writeDescriptionNode(doc, node, "content", child.getContent(), membersMap);
            Element summary = XMLParsingClass.createElement(node, "summary", doc);
            summary.setTextContent("");

            Element attachments = XMLParsingClass.createElement(node, "attachments", doc);
            createActivityAttachments(child.getAttachments(), attachments, doc, attachmentsToUpload, membersMap);

            // Recursion ends when a node has no children, because the loop then has nothing to
            // visit.
            createActivityNodes(activityUuid, nodes, membersMap, doc, child.getChildren(), child, attachmentsToUpload, emoticonsMap);
        }
    }

    /**
     * Writes one "attachment" element per attachment under the given element, with type-specific
     * attributes. Person attachments add their person to membersMap. File attachments are recorded
     * in attachmentsToUpload under their uid, so a repeated uid keeps only the last one.
     */
    private void createActivityAttachments(List<ActivityAttachmentTO> attachmentsList, Element attachments, Document doc, HashMap<String, ActivityAttachmentTO> attachmentsToUpload, HashMap<String, MemberTO> membersMap) {
        for (ActivityAttachmentTO att : attachmentsList) {
            Element attNode = XMLParsingClass.createElement(attachments, "attachment", doc);
            attNode.setAttribute("id", att.getUid());
            attNode.setAttribute("name", att.getName());
            attNode.setAttribute("position", att.getPosition() + "");
            attNode.setAttribute("nodealias", att.getNodeAlias());

            String type = "";
            // A type matching none of these cases leaves the type attribute empty and adds no
            // extra attributes.
            switch (att.getType()) {
                case ActivityAttachmentTO.TYPE_DATE:
                    type = "date";
                    attNode.setAttribute("date", att.getDueDate() + "");
                    break;

                case ActivityAttachmentTO.TYPE_PERSON:
                    type = "person";
                    MemberTO person = att.getAssignedTo();
                    if (person != null) {
                        attNode.setAttribute("personUuid", person.getMemberId());
                        membersMap.put(person.getMemberId(), person);
                    }
                    break;

                case ActivityAttachmentTO.TYPE_BOOKMARK:
                    type = "bookmark";
                    attNode.setAttribute("bookmarkUrl", att.getBookmarkUrl());
                    break;

                case ActivityAttachmentTO.TYPE_TEXT:
                    type = "text";
                    attNode.setAttribute("content", att.getContent());
                    break;

                case ActivityAttachmentTO.TYPE_FILE:
                    type = "file";
                    attNode.setAttribute("mimeType", att.getMimeType());
                    // Only file attachments are collected, since the others carry their whole
                    // value in attributes.
                    attachmentsToUpload.put(att.getUid(), att);
                    break;
            }

            attNode.setAttribute("type", type);
        }
    }

    /**
     *
     *
     * @param activityList
     * @param attachmentsMap map to collect all attachments to download exported files in addendum
     * @param exportProperties
     * @return
     * @throws Exception
     */
    public Document getActivityXml(List<ActivityTO> activityList, HashMap<String, ActivityAttachmentTO> attachmentsMap, ExportProperties exportProperties) throws Exception {
        log.info("Exporting activities " + activityList);
        Document doc = XMLParsingClass.createEmptyDocumnet();
        log.trace("created empty document " + XMLParsingClass.nodeToString(doc));

        // create activities node
        Element content = createContentNode(doc, exportProperties);
        Element activities = XMLParsingClass.createElement(content, "activities", doc);
        Element nodes = XMLParsingClass.createElement(content, "nodes", doc);

        // Shared across all activities: a member referenced many times is stored once, keyed by
        // member id.
        HashMap<String, MemberTO> membersMap = new HashMap<String, MemberTO>();
        HashMap<String, String> emoticonsMap = new HashMap<String, String>();
        for (ActivityTO act : activityList) {
            log.trace("write activity " + act);

            // An activity without a uid is skipped, since its nodes could not be linked to it
            // through the "activity" attribute.
            if (act.getUid() == null) {
                log.error("UUID of activity '" + act + "' is null! Can't be exported!");
                continue;
            }

            Element w = XMLParsingClass.createElement(activities, "activity", doc);
            w.setAttribute("id", act.getUid());
            w.setAttribute("title", act.getName());
            w.setAttribute("completed", act.isCompleted() + "");
            w.setAttribute("private", act.isPrivate() + "");
            w.setAttribute("template", act.isTemplate() + "");
            w.setAttribute("duedate", act.getDueDate() + "");

            createFeatureMembersRoleNode(w, doc, act.getAssignedMembers(), membersMap);
            writeDescriptionNode(doc, w, "description", act.getContent(), membersMap);
            writeCreator(doc, w, act, membersMap);
            writeTags(act.getTags(), w, doc);

            // Root nodes get a null parent, which becomes an empty parentUuid attribute.
            createActivityNodes(act.getUid(), nodes, membersMap, doc, act.getChildren(), null, attachmentsMap, emoticonsMap);
        }

        // done. write all accumulated members
        log.trace("write members");
        // Must run after the loop, because the activity and node writers keep adding to membersMap
        // until the last activity is done.
        writeMembers(doc, content, membersMap);
        // and emoticons to replace inline images
        writeEmoticons(doc, content, emoticonsMap);

        log.trace("leaving");
        return doc;
    }


}
