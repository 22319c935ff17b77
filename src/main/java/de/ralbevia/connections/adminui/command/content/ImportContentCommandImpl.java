/*
 * Turns uploaded export archives into transfer objects for one import request, and picks the path
 * from the runtime class of the command's sample item. Wikis and communities go straight to the
 * import service. Blogs, forums and activities each read one XML entry per archive. Members are
 * parsed first, then the top-level items, then their children, which are linked to parents through
 * maps keyed by the exported id. A failure in one file is appended to a <br>-separated error text
 * and the loop moves on, so the other files still import.
 */
package de.ralbevia.connections.adminui.command.content;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.ImportService;
import de.ralbevia.connections.adminui.service.LdapService;
import de.ralbevia.connections.adminui.service.impl.ImportServiceImpl;
import de.ralbevia.connections.adminui.service.rest.ActivitiesRestService;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.command.contentManage.ImportContentCommand;
import de.ralbevia.connections.adminui.shared.command.contentManage.ImportContentCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEmailTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEntryTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityReplyTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivitySectionTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityToDoTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogCommentTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogMediaTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumImageTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumReplyTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Prototype scope gives each lookup a new instance, which matters because execute stores the
 * command and fills communityMembersMap in instance fields that the private helpers then read.
 */
@Service
@Scope("prototype")
public class ImportContentCommandImpl<T extends AbstractTO> implements
		Procedure<ImportContentCommand<T>, ImportContentCommandReturnValue<T>> {

	protected static Log log = LogFactory.getLog(ImportContentCommandImpl.class);

	/**
	 * Supplies the named XML entry (activity.xml, forum.xml or blog.xml) from each uploaded
	 * archive as a stream that the import loops close themselves.
	 */
	@Autowired
	protected ContentDirectoryService contentDirectoryService;
	@Autowired
	protected ProfilesModelService profilesModelService;
	@Autowired
	protected ApplicationModelService appModelService;
	/**
	 * ldapService and profilesModelService are used here only as arguments to
	 * ImportServiceImpl.parseMembers when the members of an archive are resolved.
	 */
	@Autowired
	protected LdapService ldapService;
	/**
	 * Handles wiki and community imports completely; the blog, forum and activity paths in this
	 * class only borrow its static parsing helpers.
	 */
	@Autowired
	protected ImportService importService;

	/**
	 * Shared between ImportServiceImpl.parseMembers, which receives it, and
	 * parseFeatureMembersRoleNode, which reads it when assigning roles. It is never cleared, so it
	 * keeps whatever earlier files of the same instance put into it.
	 */
	private HashMap<String, List<MemberTO>> communityMembersMap = new HashMap<String, List<MemberTO>>();

	/**
	 * Kept so the wiki and community paths can read the logged-in user and the cloud view id
	 * without taking the command as a parameter; it must be set before any import helper runs.
	 */
	private ImportContentCommand<T> command;

	@Override
	public ImportContentCommandReturnValue<T> execute(ImportContentCommand<T> command) throws SharedException {
		// Dereferences getFilesToLoad() before the try block, so a command without a file set
		// fails here rather than being wrapped in a SharedException.
		log.trace("entering( files: " + command.getFilesToLoad().size() + ")");
		ImportContentCommandReturnValue<T> ret = null;
		try {
			// Only the class of the sample item matters. A null sample matches no instanceof test
			// and ends in the exception below, with "null" as the class text.
			T item = command.getSampleItem();
			this.command = command;

			String httpProfilesUrl = "";//TODO: get http Url of profiles!

			// One map per call, handed to every file of that call, so member lookups made while
			// parsing one archive stay available to the archives after it.
			HashMap<String, MemberTO> membersMap = new HashMap<String, MemberTO>();

			if (item instanceof WikiTO) {
				// The flag is inverted on purpose: when dummy users are not requested, members are
				// loaded from the system.
				ret = importWikiTOs(command.getFilesToLoad(), membersMap, !command.isLoadDummyUsers());
			}
			else if (item instanceof BlogTO) {
				ret = importBlogTOs(command.getFilesToLoad(), httpProfilesUrl, membersMap, !command.isLoadDummyUsers());
			}
			else if (item instanceof ForumTO) {
				ret = importForumTOs(command.getFilesToLoad(), httpProfilesUrl, membersMap, !command.isLoadDummyUsers());
			}
			else if (item instanceof ActivityTO) {
				ret = importActivityTOs(command.getFilesToLoad(), httpProfilesUrl, membersMap, !command.isLoadDummyUsers());
			}
			else if (item instanceof CommunityTO) {
				ret = importCommunityTOs(command.getFilesToLoad(), httpProfilesUrl, membersMap, !command.isLoadDummyUsers());

			}
			else {
				// Reaching this branch means the sample type has no import path; the exception is
				// caught just below like any parse failure.
				throw new Exception("Cannot import items of class '" + (item == null ? "null" : item.getClass()) + "'.");
			}
		}
		catch (Exception e) {
			// Every exception, including the unsupported-type one above, reaches the client only
			// as a SharedException whose message carries the original text.
			log.error(e.getMessage(), e);
			throw new SharedException("", "Could not import the items from zip-file: " + e.getMessage());
		}

		// Each import helper catches its own failures and always returns a non-null value, so ret
		// is set whenever control gets here.
		log.trace("leaving " + ret.getImportedFeatures().size());
		return ret;
	}

	/**
	 * import Communities via the import service
	 */
	private ImportContentCommandReturnValue<T> importCommunityTOs(
			Set<FileTO> filesToLoad,
			String httpProfilesUrl,
			HashMap<String, MemberTO> membersMap,
			boolean loadMembersFromSystem) {

		// Built with the concrete CommunityTO type; the unchecked cast on return depends on
		// execute calling this only when the sample item is a CommunityTO.
		ImportContentCommandReturnValue<CommunityTO> ret = new ImportContentCommandReturnValue<CommunityTO>();
		try {
			ret.setImportedFeatures(importService.importCommunities(filesToLoad, loadMembersFromSystem, membersMap, command.getLoggedInUser(), command
					.getCloudViewId()));
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			// A failure is reported through the error message instead of an exception, so execute
			// still returns normally and the client sees the text.
			ret.setErrorMessage(e.getMessage());
		}
		return (ImportContentCommandReturnValue<T>) ret;
	}

	/**
	 * Same pattern as the community import, without the cloud view id: the import service does all
	 * the parsing and any exception becomes the error message.
	 */
	private ImportContentCommandReturnValue<T> importWikiTOs(Set<FileTO> filesToLoad, HashMap<String, MemberTO> membersMap, boolean loadMembersFromSystem) {

		ImportContentCommandReturnValue<WikiTO> ret = new ImportContentCommandReturnValue<WikiTO>();
		try {
			ret.setImportedFeatures(importService.importWikis(filesToLoad, loadMembersFromSystem, membersMap, command.getLoggedInUser()));
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage(e.getMessage());
		}
		return (ImportContentCommandReturnValue<T>) ret;
	}

	/**
	 * convert the activities of the given zip files to TOs
	 */
	private ImportContentCommandReturnValue<T> importActivityTOs(Set<FileTO> filesToLoad, String httpProfilesUrl, HashMap<String, MemberTO> membersMap,
			boolean loadMembersFromSystem) {

		ImportContentCommandReturnValue<ActivityTO> ret = new ImportContentCommandReturnValue<ActivityTO>();
		// Collects messages from every file, so a single return value can report several bad
		// archives at once.
		StringBuilder error = new StringBuilder();

		for (FileTO f : filesToLoad) {
			Document doc = null;
			try {
				// A missing activity.xml entry or XML that will not parse lands in the catch
				// below. The file is skipped with a message and the remaining files are still
				// processed.
				InputStream activitiesXml = contentDirectoryService.getIndividualFileFromZip(f, "activity.xml");
				try {
					doc = XMLParsingClass.parseXMLFeed(activitiesXml);
				}
				finally {
					// Closing in finally releases the archive stream even when parseXMLFeed
					// throws.
					activitiesXml.close();
				}

			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				error.append("File " + f.getTitle() + " is not an activity zip file: " + e.getMessage() + "<br>");
				continue;
			}

			// Parsing errors in this block drop the whole file, because its activities are added
			// to the result only as the last step. Members already put into membersMap stay there.
			try {
				//the activities, nodes and attachments contain user references, we need the users for them
				//so cache the user profiles first
				ImportServiceImpl.parseMembers(doc, loadMembersFromSystem, membersMap, communityMembersMap, ldapService, profilesModelService);

				HashMap<String, String> emoticonsMap = parseEmoticons(doc);

				//now the activities
				HashMap<String, ActivityTO> activitiesMap = parseActivities(f, error, doc, membersMap, httpProfilesUrl);

				//and at last the nodes of each activity
				HashMap<String, ActivityNodeTO> nodesMap = new HashMap<String, ActivityNodeTO>();
				// Must run after parseActivities, because every node is attached by looking up its
				// activity id in activitiesMap.
				parseActivityNodes(f, error, doc, membersMap, activitiesMap, nodesMap, emoticonsMap, httpProfilesUrl);

				ret.getImportedFeatures().addAll(activitiesMap.values());

			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				error.append("<br>The activity.xml file of " + f.getTitle() + " could not be parsed: " + e.getMessage() + "<br>");
			}

		}//for all filestoload

		// Always set, so an empty string means every file imported without a recorded problem.
		ret.setErrorMessage(error.toString());
		return (ImportContentCommandReturnValue<T>) ret;
	}

	private void parseActivityNodes(FileTO f, StringBuilder error, Document doc, HashMap<String, MemberTO> membersMap, HashMap<String, ActivityTO> activitiesMap,
			HashMap<String, ActivityNodeTO> nodesMap, HashMap<String, String> emoticonsMap, String httpUrlProfiles) throws TransformerException {
		// Nodes are handled in document order. A parent is found only if it appeared earlier in
		// the document, because nodesMap fills as the loop runs.
		NodeList nodesList = XPathAPI.selectNodeList(doc, "content/nodes/node");
		for (int i = 0; i < nodesList.getLength(); ++i) {
			Element elNode = (Element) nodesList.item(i);
			String type = elNode.getAttribute("type");
			ActivityNodeTO o;

			if ("todo".equals(type)) {
				o = new ActivityToDoTO();
				// DOM getAttribute returns an empty string for a missing attribute. A non-empty
				// single assignedTo attribute therefore takes precedence, and the assignedTos list
				// is read only when it is absent.
				String assignedGUID = elNode.getAttribute("assignedTo");
				if (assignedGUID != null && !assignedGUID.isEmpty()) {
					MemberTO assigned = membersMap.get(assignedGUID);
					if (assigned != null) {
						((ActivityToDoTO) o).getAssignedTo().add(assigned.clone());
					}
				}
				else {
					NodeList assList = XPathAPI.selectNodeList(elNode, "assignedTos/assignedTo");
					for (int j = 0; j < assList.getLength(); ++j) {
						Node elAss = assList.item(j);//might be a comment!
						if (elAss instanceof Element) {
							MemberTO assigned = membersMap.get(elAss.getTextContent());
							if (assigned != null) {
								((ActivityToDoTO) o).getAssignedTo().add(assigned.clone());
							}
						}
					}
				}
			}
			else if ("reply".equals(type)) {
				o = new ActivityReplyTO();
			}
			else if ("section".equals(type)) {
				o = new ActivitySectionTO();
			}
			else if ("entry".equals(type)) {
				o = new ActivityEntryTO();
			}
			else if ("email".equals(type)) {
				o = new ActivityEmailTO();
			}
			else {
				// An unknown type is reported and skipped before it is registered, so its children
				// later fall back to being attached directly to the activity.
				error.append("<br>Unknown node type '" + type + "' will not be added to activity.");
				continue;
			}

			o.setUid(elNode.getAttribute("id"));
			// Registered before the activity and parent checks, so later nodes can name this one
			// as their parent.
			nodesMap.put(o.getUid(), o);

			o.setName(elNode.getAttribute("title"));

			String dueDate = elNode.getAttribute("dueDate");
			// Accepts several date encodings and leaves the due date untouched when the attribute
			// is empty.
			parseActivityNodeDueDate(dueDate, o);

			// The position must be an integer string. A missing or non-numeric value throws
			// NumberFormatException, which aborts the rest of this file in importActivityTOs.
			o.setPosition(Integer.parseInt(elNode.getAttribute("position")));
			// Fills the creation time that is read back below for the original create date.
			ImportServiceImpl.parseCreationDate(elNode, "created", o);
			o.setContentZipFile(f);

			String activityUuid = elNode.getAttribute("activity");
			// The activity attribute must match an id read by parseActivities from the same
			// document.
			ActivityTO act = activitiesMap.get(activityUuid);
			if (act == null) {
				error.append("<br>Node " + o + " does not have an activity set. It will not be added.");
				continue;
			}
			o.setOriginalActivityUuid(act.getUid());

			String parentUuid = elNode.getAttribute("parentUuid");
			// An empty parentUuid means a top-level node directly under the activity.
			if (parentUuid == null || parentUuid.isEmpty()) {
				act.addChild(o);
			}
			else {
				ActivityNodeTO parent = nodesMap.get(parentUuid);
				if (parent == null) {
					// A parent that is missing or listed later in the document does not drop the
					// node: it is reported and hung under the activity instead.
					error.append("<br>Parent " + parentUuid + " of node " + o + " could not be found in the nodes map. The node will be added directly to the activity.");
					act.addChild(o);
				}
				else {
					parent.addChild(o);
				}
			}

			ImportServiceImpl.parseCreator(elNode, o, membersMap);

			List<TagTO> tags = ImportServiceImpl.parseTags(elNode);
			o.setTags(tags);

			//content (description)
			String contentString = ImportServiceImpl.parseDescriptionNode(elNode, "content", membersMap, o.toString(), httpUrlProfiles);
			// Keys are sorted longest first so a shorter key cannot match inside a longer one. For
			// example, replacing "____emoticonToReplace:1" before "____emoticonToReplace:12" would
			// turn the second key into the first URL followed by "2".
			List<String> emoticonKeys = new ArrayList<String>(emoticonsMap.keySet());
			Collections.sort(emoticonKeys, new Comparator<String>() {
				@Override
				public int compare(String k1, String k2) {
					// Descending length. Collections.sort is stable, so keys of equal length keep
					// the HashMap iteration order, which is harmless because equal-length distinct
					// keys cannot contain each other.
					return k2.length() - k1.length();
				}
			});
			for (String key : emoticonKeys) {
				// String.replace is literal, not a regex, so URLs or keys containing regex
				// metacharacters are inserted unchanged.
				contentString = contentString.replace(key, emoticonsMap.get(key));
			}
			o.setContent(contentString);

			//it always belongs to the activityNode
			o.setOriginalActivityName(act.getName());
			// Converts the creation time parsed above back into a timestamp string; a node without
			// a creation date gets whatever longTimeToTimestamp makes of the default value.
			o.setOriginalCreateDate(DateParser.longTimeToTimestamp(o.getCreationDateLong()));
			// The literal "unknown" stands in when parseCreator found no matching member.
			o.setOriginalOwner(o.getCreator() == null ? "unknown" : o.getCreator().toOriginallyPostedByString());

			// The path is relative to this node element, so only attachments nested under it are
			// read.
			NodeList attList = XPathAPI.selectNodeList(elNode, "attachments/attachment");
			parseActivityAttachments(attList, doc, o, act, membersMap, f);

		}
	}

	/**
	 * try to assign a due date
	 * @param dueDate
	 * @param node
	 */
	private void parseActivityNodeDueDate(String dueDate, ActivityNodeTO node) {
		if (dueDate == null || dueDate.isEmpty()) {
			return;
		}

		try {
			//maybe it is a plain long?
			node.setDueDate(Long.parseLong(dueDate));
		}
		catch (NumberFormatException e) {
			log.trace("Node " + node + ": Due date " + dueDate + "is not a long.");

			//no plain long... maybe it is a CAT date string?
			try {
				// Any exception is caught here, not only parse exceptions, so every kind of
				// DateParser failure moves on to the next format.
				node.setDueDate(DateParser.timestampToLongTime(dueDate));
			}
			catch (Exception e1) {
				log.trace("Node " + node + ": Due date " + dueDate + "is not a CAT Timestamp.");

				//no CAT, maybe it is the XML format?
				try {
					node.setDueDate(ActivitiesRestService.FORMAT_TODO_ATTACHMENT_DUEDATE.parse(dueDate).getTime());
				}
				catch (ParseException e2) {
					log.trace("Node " + node + ": Due date " + dueDate + "is not a " + ActivitiesRestService.FORMAT_TODO_ATTACHMENT_DUEDATE.toPattern()
							+ " Timestamp.");

					//no connections date! it's the database just to string format
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					try {
						node.setDueDate(sdf.parse(dueDate).getTime());
					}
					catch (ParseException e3) {
						log.error("The due date '" + dueDate
								+ "' of node " + node
								+ " is not a long, CAT timestamp, REST tODO/Attachment format or DB.toString() format. It will not be set.");
					}
				}
			}
		}
	}

	private void parseActivityAttachments(NodeList attList, Document doc, ActivityNodeTO node, ActivityTO act, HashMap<String, MemberTO> membersMap,
			FileTO contentZipFile) {
		for (int i = 0; i < attList.getLength(); ++i) {
			// Each attachment is stamped with the owning activity's id and the source archive so
			// it can be matched back to its files later.
			Element elAtt = (Element) attList.item(i);
			ActivityAttachmentTO att = new ActivityAttachmentTO();
			att.setOriginalActivityUuid(act.getUid());
			att.setContentZipFile(contentZipFile);
			att.setUid(elAtt.getAttribute("id"));
			att.setName(elAtt.getAttribute("name"));
			// Same rule as for nodes: a missing or non-numeric position throws and aborts the rest
			// of the file.
			att.setPosition(Integer.parseInt(elAtt.getAttribute("position")));
			att.setNodeAlias(elAtt.getAttribute("nodealias"));

			// An unknown type string leaves the type unset, but the attachment is still added.
			// Comparisons are exact, so at most one branch runs.
			String type = elAtt.getAttribute("type");
			if ("bookmark".equals(type)) {
				att.setType(ActivityAttachmentTO.TYPE_BOOKMARK);
				att.setBookmarkUrl(elAtt.getAttribute("bookmarkUrl"));
			}
			if ("date".equals(type)) {
				att.setType(ActivityAttachmentTO.TYPE_DATE);
				// Date attachments reuse the due-date parser, so the date is stored as the
				// attachment's due date and accepts the same four formats.
				parseActivityNodeDueDate(elAtt.getAttribute("date"), att);
			}
			if ("file".equals(type)) {
				att.setType(ActivityAttachmentTO.TYPE_FILE);
				att.setMimeType(elAtt.getAttribute("mimeType"));
			}
			if ("person".equals(type)) {
				att.setType(ActivityAttachmentTO.TYPE_PERSON);
				String personUuid = elAtt.getAttribute("personUuid");
				// An unknown person id leaves assignedTo unset; the attachment is still added.
				MemberTO person = membersMap.get(personUuid);
				if (person != null) {
					att.setAssignedTo(person.clone());
				}
			}
			if ("text".equals(type)) {
				att.setType(ActivityAttachmentTO.TYPE_TEXT);
				att.setContent(elAtt.getAttribute("content"));
			}

			log.trace("Node.add attachment " + att.getName() + " (" + att + ")");
			node.addAttachment(att);
		}
	}

	/**
	 * convert the activities of the export document to TOs
	 */
	private HashMap<String, ActivityTO> parseActivities(FileTO f, StringBuilder error, Document doc, HashMap<String, MemberTO> membersMap, String httpUrlProfiles)
			throws TransformerException {
		// Returns the activities keyed by their id. If two activities share an id, the later put
		// replaces the earlier one, so only the last survives in the result.
		NodeList activityNodes = XPathAPI.selectNodeList(doc, "content/activities/activity");
		HashMap<String, ActivityTO> ret = new HashMap<String, ActivityTO>();
		for (int i = 0; i < activityNodes.getLength(); ++i) {
			Element elAct = (Element) activityNodes.item(i);
			ActivityTO act = new ActivityTO();
			act.setUid(elAct.getAttribute("id"));
			act.setContentZipFile(f);
			ret.put(act.getUid(), act);

			act.setName(elAct.getAttribute("title"));
			// Boolean.parseBoolean yields true only for "true" in any case; a missing attribute
			// yields false.
			act.setCompleted(Boolean.parseBoolean(elAct.getAttribute("completed")));
			act.setPrivate(Boolean.parseBoolean(elAct.getAttribute("private")));
			act.setTemplate(Boolean.parseBoolean(elAct.getAttribute("template")));
			// This element uses the lowercase attribute "duedate", unlike "dueDate" on nodes.
			parseActivityNodeDueDate(elAct.getAttribute("duedate"), act);
			log.trace("Due date: " + act.getDueDate());

			// Resolves the activity's members and their roles from the role names "owner" and
			// "author", with problems appended to error.
			List<MemberTO> members = ImportServiceImpl.parseFeatureMembersRoleNode(elAct, error, membersMap, communityMembersMap, "owner", "author");
			act.setAssignedMembers(members);

			act.setContent(ImportServiceImpl.parseDescriptionNode(elAct, "description", membersMap, act.toString(), httpUrlProfiles));

			ImportServiceImpl.parseCreator(elAct, act, membersMap);

			List<TagTO> tags = ImportServiceImpl.parseTags(elAct);
			act.setTags(tags);
		}
		return ret;
	}

	private ImportContentCommandReturnValue<T> importForumTOs(Set<FileTO> filesToLoad, String httpProfilesUrl, HashMap<String, MemberTO> membersMap,
			boolean loadMembersFromSystem) {

		ImportContentCommandReturnValue<ForumTO> ret = new ImportContentCommandReturnValue<ForumTO>();
		StringBuilder error = new StringBuilder();

		for (FileTO f : filesToLoad) {
			Document doc = null;
			try {
				// Same per-file structure as the activity import: a missing or unreadable
				// forum.xml skips the file and stores a message.
				InputStream forumsXml = contentDirectoryService.getIndividualFileFromZip(f, "forum.xml");
				try {
					doc = XMLParsingClass.parseXMLFeed(forumsXml);
				}
				finally {
					// Closing in finally releases the archive stream even when parsing fails.
					forumsXml.close();
				}

			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				error.append("File " + f.getTitle() + " is not a forum zip file: " + e.getMessage() + "<br>");
				continue;
			}

			try {
				//get the users first, all the other elements have references to them.
				ImportServiceImpl.parseMembers(doc, loadMembersFromSystem, membersMap, communityMembersMap, ldapService, profilesModelService);

				//first the forum
				HashMap<String, ForumGeneralTO> forumsMap = parseForums(f, error, doc, membersMap, httpProfilesUrl);

				//now the topics
				HashMap<String, ForumTopicTO> topicsMap = parseForumTopics(f, error, doc, membersMap, forumsMap, httpProfilesUrl);

				//now the replies
				parseForumReplies(error, doc, membersMap, forumsMap, topicsMap, httpProfilesUrl);

				// Only forums go into the result; topics and replies are reachable through each
				// forum's children.
				ret.getImportedFeatures().addAll(forumsMap.values());

			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				error.append("<br>The forum.xml file of " + f.getTitle() + " could not be parsed: " + e.getMessage() + "<br>");
			}

		}//for all filestoload

		ret.setErrorMessage(error.toString());
		return (ImportContentCommandReturnValue<T>) ret;
	}

	private void parseForumReplies(StringBuilder error, Document doc, HashMap<String, MemberTO> membersMap, HashMap<String, ForumGeneralTO> forumsMap,
			HashMap<String, ForumTopicTO> topicsMap, String httpUrlProfiles) throws DOMException, TransformerException {
		// Holds the replies seen so far, so a reply can find its parent reply only if that parent
		// appeared earlier in the document.
		HashMap<String, ForumReplyTO> ret = new HashMap<String, ForumReplyTO>();
		NodeList repliesList = XPathAPI.selectNodeList(doc, "content/replies/reply");
		for (int i = 0; i < repliesList.getLength(); ++i) {
			Element elReply = (Element) repliesList.item(i);
			ForumReplyTO reply = new ForumReplyTO();
			reply.setUid(elReply.getAttribute("id"));
			ret.put(reply.getUid(), reply);

			String topicId = elReply.getAttribute("topicUuid");

			String parentUuid = elReply.getAttribute("parent");
			// An empty parent attribute means the reply hangs directly under its topic.
			if (parentUuid == null || parentUuid.isEmpty()) {
				ForumTopicTO parent = topicsMap.get(topicId);
				if (parent == null) {
					error.append("<br>Parent topic '" + topicId + "' of reply " + reply + " was not exported.");
					// The placeholder topic carries only the id and is put into topicsMap, so
					// later replies to the same topic join it.
					parent = new ForumTopicTO();
					parent.setUid(topicId);
					topicsMap.put(topicId, parent);
				}
				parent.addChild(reply);
			}
			else {
				ForumReplyTO parent = ret.get(parentUuid);
				if (parent == null) {
					error.append("<br>Parent '" + parentUuid + "' of reply " + reply + " was not exported.");
					// The placeholder parent reply carries only the id; later replies naming the
					// same parent attach to this same object.
					parent = new ForumReplyTO();
					parent.setUid(parentUuid);
					ret.put(parentUuid, parent);
				}
				parent.addChild(reply);
			}

			reply.setName(elReply.getAttribute("name"));
			ImportServiceImpl.parseCreationDate(elReply, "creationDate", reply);
			reply.setDeleted(Boolean.parseBoolean(elReply.getAttribute("deleted")));
			reply.setChosenAnswerToQuestion(Boolean.parseBoolean(elReply.getAttribute("isChosenAnswer")));
			ImportServiceImpl.parseCreator(elReply, reply, membersMap);

			String forumId = elReply.getAttribute("forumUuid");
			ForumGeneralTO forum = forumsMap.get(forumId);
			// A reply whose forum is not in forumsMap keeps its original forum name and id unset,
			// but is still kept.
			if (forum != null) {
				//reply allows for reply only topics..
				reply.setOriginalForumName(forum.getName());
				reply.setOriginalForumUuid(forumId);
			}

			reply.setOriginalCreateDate(DateParser.longTimeToTimestamp(reply.getCreationDateLong()));
			// "unknown" stands in when no creator could be matched.
			reply.setOriginalOwner(reply.getCreator() != null ? reply.getCreator().toOriginallyPostedByString() : "unknown");

			reply.setDescription(ImportServiceImpl.parseDescriptionNode(elReply, "content", membersMap, reply.toString(), httpUrlProfiles));

			//parse the attachments
			NodeList attachmentsList = XPathAPI.selectNodeList(elReply, "attachments/attachment");
			// Attachments are parsed only when at least one exists, so replies without any keep
			// their attachment list as created.
			if (attachmentsList != null && attachmentsList.getLength() > 0) {
				parseForumAttachments(attachmentsList, reply);
			}

		}
	}

	/**
	 * parse forum topics 
	 * @param zipFile
	 * @param error
	 * @param doc
	 * @param membersMap
	 * @param forumsMap
	 * @param httpUrlProfiles
	 * @return
	 * @throws TransformerException
	 */
	private HashMap<String, ForumTopicTO> parseForumTopics(FileTO zipFile, StringBuilder error, Document doc, HashMap<String, MemberTO> membersMap,
			HashMap<String, ForumGeneralTO> forumsMap, String httpUrlProfiles) throws TransformerException {

		// Topics are returned keyed by id so parseForumReplies can attach replies to them.
		HashMap<String, ForumTopicTO> ret = new HashMap<String, ForumTopicTO>();
		NodeList topicsList = XPathAPI.selectNodeList(doc, "content/topics/topic");
		for (int i = 0; i < topicsList.getLength(); ++i) {
			Element elTopic = (Element) topicsList.item(i);
			ForumTopicTO topic = new ForumTopicTO();
			topic.setUid(elTopic.getAttribute("id"));
			ret.put(topic.getUid(), topic);

			String forumId = elTopic.getAttribute("forumUuid");
			ForumGeneralTO forum = forumsMap.get(forumId);
			// A topic whose forum was not exported gets a placeholder forum holding only the id.
			// It is added to forumsMap, so it also ends up in the import result.
			if (forum == null) {
				error.append("<br>Forum '" + forumId + "' of topic " + topic + " was not exported.");
				forum = new ForumGeneralTO();
				forum.setUid(forumId);
				forumsMap.put(forumId, forum);
			}
			forum.addTopic(topic);
			topic.setName(elTopic.getAttribute("name"));
			ImportServiceImpl.parseCreationDate(elTopic, "creationTime", topic);
			topic.setLocked(Boolean.parseBoolean(elTopic.getAttribute("locked")));
			topic.setSticky(Boolean.parseBoolean(elTopic.getAttribute("sticky")));
			String question = elTopic.getAttribute("question");
			// A missing question attribute gives state 0; a non-numeric value throws
			// NumberFormatException and aborts the file.
			topic.setQuestionState(question != null && !question.isEmpty() ? Short.parseShort(question) : 0);
			ImportServiceImpl.parseCreator(elTopic, topic, membersMap);

			// For a placeholder forum this copies whatever name the new ForumGeneralTO holds,
			// since no title was read for it.
			topic.setOriginalForumName(forum.getName());
			topic.setOriginalForumUuid(forumId);
			topic.setOriginalCreateDate(DateParser.longTimeToTimestamp(topic.getCreationDateLong()));
			topic.setOriginalOwner(topic.getCreator() != null ? topic.getCreator().toOriginallyPostedByString() : "unknown");
			topic.setContentZipFile(zipFile);

			topic.setDescription(ImportServiceImpl.parseDescriptionNode(elTopic, "content", membersMap, topic.toString(), httpUrlProfiles));

			List<TagTO> tags = ImportServiceImpl.parseTags(elTopic);
			topic.setTags(tags);

			//parse the attachments
			NodeList attachmentsList = XPathAPI.selectNodeList(elTopic, "attachments/attachment");
			if (attachmentsList != null && attachmentsList.getLength() > 0) {
				parseForumAttachments(attachmentsList, topic);
			}
		}//for al topics

		//now we have all topics, sort the children of the forums
		for (ForumGeneralTO forum : forumsMap.values()) {
			Collections.sort(forum.getChildren(), new Comparator<ForumTO>() {
				@Override
				public int compare(ForumTO o1, ForumTO o2) {
					// The long difference is clamped instead of cast directly. For example, a gap
					// of 3,000,000,000 ms exceeds Integer.MAX_VALUE (2,147,483,647); a plain cast
					// would wrap to a negative value and reverse the order.
					long timediff = o1.getCreationDateLong() - o2.getCreationDateLong();
					if (timediff > Integer.MAX_VALUE) {
						return Integer.MAX_VALUE;
					}
					if (timediff < Integer.MIN_VALUE) {
						return Integer.MIN_VALUE;
					}
					return (int) timediff;
				}
			});
		}

		return ret;
	}

	/**
	 * Builds a new list for every call and replaces the container's attachments with it.
	 * Containers that are neither topics nor replies get nothing assigned.
	 */
	private void parseForumAttachments(NodeList attachmentsList, ForumTO attachmentContainer) {
		log.trace("entering("+attachmentsList.getLength()+","+attachmentContainer+")");
		List<ForumAttachmentTO> attachments = new ArrayList<ForumAttachmentTO>();
		for (int i = 0; i < attachmentsList.getLength(); ++i) {
			Element elAtt = (Element) attachmentsList.item(i);
			String image = elAtt.getAttribute("image");
			ForumAttachmentTO o;
			// image="true" in any case creates a ForumImageTO; any other value, or none, creates a
			// plain attachment.
			if (Boolean.parseBoolean(image)) {
				o = new ForumImageTO();
			}
			else {
				o = new ForumAttachmentTO();
			}
			attachments.add(o);
			o.setUid(elAtt.getAttribute("id"));
			o.setName(elAtt.getAttribute("name"));
			o.setMimeType(elAtt.getAttribute("contentType"));
		}

		if (attachmentContainer instanceof ForumTopicTO) {
			((ForumTopicTO) attachmentContainer).setAttachments(attachments);
		}
		if (attachmentContainer instanceof ForumReplyTO) {
			((ForumReplyTO) attachmentContainer).setAttachments(attachments);
		}
		log.trace("leaving");
	}

	/**
	 * parse the forums of the export .zip file and generate the TOs from it
	 * @param zipFile
	 * @param error
	 * @param doc
	 * @param membersMap
	 * @param httpUrlProfiles
	 * @return
	 * @throws TransformerException
	 */
	private HashMap<String, ForumGeneralTO> parseForums(FileTO zipFile, StringBuilder error, Document doc, HashMap<String, MemberTO> membersMap, String httpUrlProfiles)
			throws TransformerException {

		// Forums are returned keyed by id, which parseForumTopics uses to attach topics and may
		// extend with placeholders.
		HashMap<String, ForumGeneralTO> ret = new HashMap<String, ForumGeneralTO>();
		NodeList forumsList = XPathAPI.selectNodeList(doc, "content/forums/forum");
		for (int i = 0; i < forumsList.getLength(); ++i) {
			Element elForum = (Element) forumsList.item(i);
			String id = elForum.getAttribute("id");
			String name = elForum.getAttribute("title");

			//technical data
			ForumGeneralTO forum = new ForumGeneralTO();
			forum.setUid(id);
			ret.put(id, forum);

			forum.setName(name);
			forum.setContentImportZipfile(zipFile);

			// Member roles come from the role names "owner" and "reader".
			forum.setMemberTO(ImportServiceImpl.parseFeatureMembersRoleNode(elForum, error, membersMap, communityMembersMap, "owner", "reader"));
			forum.setDescription(ImportServiceImpl.parseDescriptionNode(elForum, "description", membersMap, forum.toString(), httpUrlProfiles));
			ImportServiceImpl.parseCreator(elForum, forum, membersMap);

			List<TagTO> tags = ImportServiceImpl.parseTags(elForum);
			forum.setTags(tags);
		}

		return ret;
	}

	/**
	 * parse the blogs of the export .zip files and generate the TOs from it
	 * @param filesToLoad
	 * @param httpProfilesUrl
	 * @param membersMap
	 * @param loadMembersFromSystem
	 * @return
	 */
	private ImportContentCommandReturnValue<T> importBlogTOs(Set<FileTO> filesToLoad, String httpProfilesUrl, HashMap<String, MemberTO> membersMap,
			boolean loadMembersFromSystem) {

		ImportContentCommandReturnValue<BlogTO> ret = new ImportContentCommandReturnValue<BlogTO>();
		StringBuilder error = new StringBuilder();//error messages, if any

		for (FileTO f : filesToLoad) {
			Document doc = null;
			try {
				// Same per-file structure as the other imports: a missing or unreadable blog.xml
				// skips the file with a message.
				InputStream blogsXml = contentDirectoryService.getIndividualFileFromZip(f, "blog.xml");
				try {
					doc = XMLParsingClass.parseXMLFeed(blogsXml);
				}
				finally {
					// Closing in finally releases the archive stream even when parsing fails.
					blogsXml.close();
				}
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				error.append("File " + f.getTitle() + " is not a blog zip file: " + e.getMessage() + "<br>");
				continue;
			}

			try {
				//get the users first, all the parts have references to them.
				ImportServiceImpl.parseMembers(doc, loadMembersFromSystem, membersMap, communityMembersMap, ldapService, profilesModelService);

				HashMap<String, BlogTO> blogsMap = parseBlogs(f, error, doc, membersMap, httpProfilesUrl);

				// Needs blogsMap from the previous step, and may add placeholder blogs to it for
				// entries whose blog was not exported.
				parseBlogEntries(f, error, doc, membersMap, blogsMap, httpProfilesUrl);

				// Only blogs go into the result; entries and comments hang below them.
				ret.getImportedFeatures().addAll(blogsMap.values());
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				error.append("The blog.xml file of " + f.getTitle() + " could not be parsed: " + e.getMessage() + "<br>");
			}
		}//for all files to import

		ret.setErrorMessage(error.toString());
		return (ImportContentCommandReturnValue<T>) ret;
	}

	private void parseBlogEntries(FileTO f, StringBuilder error, Document doc, HashMap<String, MemberTO> membersMap, HashMap<String, BlogTO> blogsMap,
			String httpUrlProfiles) throws TransformerException {
		NodeList entriesList = XPathAPI.selectNodeList(doc, "content/entries/entry");
		for (int i = 0; i < entriesList.getLength(); ++i) {
			Element elEntry = (Element) entriesList.item(i);
			BlogEntryTO entry = new BlogEntryTO();
			entry.setUid(elEntry.getAttribute("id"));

			String blogId = elEntry.getAttribute("blogUuid");
			BlogTO blog = blogsMap.get(blogId);
			// The placeholder blog holds only the id; because it is put into blogsMap, it is
			// returned alongside the exported blogs.
			if (blog == null) {
				error.append("<br>Blog '" + blogId + "' of entry " + entry + " was not exported.");
				blog = new BlogTO();
				blog.setUid(blogId);
				blogsMap.put(blogId, blog);
			}
			blog.addBlogEntry(entry);
			entry.setName(elEntry.getAttribute("name"));
			ImportServiceImpl.parseCreationDate(elEntry, "creationTime", entry);
			entry.setHandle(elEntry.getAttribute("handle"));
			entry.setCommentsEnabled(Boolean.parseBoolean(elEntry.getAttribute("commentsAllowed")));

			String commentDays = elEntry.getAttribute("commentDays");
			// A missing commentDays value becomes 0; a non-numeric one throws and aborts the file.
			entry.setNumberDaysCanBeCommented(commentDays != null && !commentDays.isEmpty() ? Integer.parseInt(commentDays) : 0);

			String votes = elEntry.getAttribute("numberLikes");
			// A missing like count becomes -1, which keeps it apart from a real count of 0.
			entry.setNumberVotes(votes != null && !votes.isEmpty() ? Integer.parseInt(votes) : -1);

			entry.setLikers(ImportServiceImpl.parseLikers(elEntry, membersMap));

			ImportServiceImpl.parseCreator(elEntry, entry, membersMap);

			// Reads the name and handle from the blog object, so for a placeholder blog they are
			// whatever a new BlogTO holds.
			entry.setOriginalBlogName(blog.getName());
			entry.setOriginalDate(DateParser.longTimeToTimestamp(entry.getCreationDateLong()));
			entry.setOriginalBlogHandle(blog.getHandle());
			// Unlike the forum and activity paths, an unmatched creator leaves an empty string
			// here rather than "unknown".
			entry.setOriginalOwner(entry.getCreator() != null ? entry.getCreator().toOriginallyPostedByString() : "");
			entry.setContentImportFile(f);

			String content = ImportServiceImpl.parseDescriptionNode(elEntry, "content", membersMap, entry.toString(), httpUrlProfiles);
			entry.setText(content);

			List<TagTO> tags = ImportServiceImpl.parseTags(elEntry);
			entry.setTags(tags);

			NodeList commentsList = XPathAPI.selectNodeList(elEntry, "comments/comment");
			// A new map for each entry, so a comment's parent is looked up only among comments of
			// the same entry.
			HashMap<String, BlogCommentTO> commentsMap = new HashMap<String, BlogCommentTO>();
			parseBlogComments(commentsList, entry, commentsMap, membersMap, httpUrlProfiles);

		}
	}

	private void parseBlogComments(NodeList commentsList, BlogEntryTO entry, HashMap<String, BlogCommentTO> commentsMap, HashMap<String, MemberTO> membersMap,
			String httpUrlProfiles) throws DOMException, TransformerException {
		for (int i = 0; i < commentsList.getLength(); ++i) {
			Element elComment = (Element) commentsList.item(i);
			BlogCommentTO comment = new BlogCommentTO();

			//id and parent.
			String parentUuid = elComment.getAttribute("parent");
			// A parent id that is empty, or not yet seen earlier in this entry's comment list,
			// makes the comment a top-level comment of the entry.
			BlogCommentTO parent = parentUuid == null || parentUuid.isEmpty() ? null : commentsMap.get(parentUuid);
			if (parent == null) {
				entry.addComment(comment);
			}
			else {
				parent.addComment(comment);
			}
			String uuid = elComment.getAttribute("id");
			// Registered after attaching, so only comments that come later can use this one as
			// their parent.
			commentsMap.put(uuid, comment);
			comment.setName(elComment.getAttribute("name"));
			comment.setUid(uuid);
			ImportServiceImpl.parseCreationDate(elComment, "creationDate", comment);

			ImportServiceImpl.parseCreator(elComment, comment, membersMap);
			comment.setText(ImportServiceImpl.parseDescriptionNode(elComment, "content", membersMap, comment.toString(), httpUrlProfiles));

			log.trace("imported comment " + comment + " of parent " + comment.getParent());
		}
	}

	/**
	 * parse the blogs of the export .zip file and generate the TOs from it
	 * @param f
	 * @param error
	 * @param doc
	 * @param membersMap
	 * @param httpUrlProfiles
	 * @return
	 * @throws TransformerException
	 */
	private HashMap<String, BlogTO> parseBlogs(FileTO f, StringBuilder error, Document doc, HashMap<String, MemberTO> membersMap, String httpUrlProfiles)
			throws TransformerException {
		HashMap<String, BlogTO> ret = new HashMap<String, BlogTO>();
		// Blogs are returned keyed by id so parseBlogEntries can attach entries to them.
		NodeList blogsList = XPathAPI.selectNodeList(doc, "content/blogs/blog");
		for (int i = 0; i < blogsList.getLength(); ++i) {
			Element elBlog = (Element) blogsList.item(i);
			String id = elBlog.getAttribute("id");
			String name = elBlog.getAttribute("title");
			String handle = elBlog.getAttribute("handle");
			String type = elBlog.getAttribute("type");

			BlogTO blog = new BlogTO();
			blog.setContentImportFile(f);
			blog.setUid(id);
			ret.put(id, blog);

			// The type is set only when present and must parse as a short; otherwise the BlogTO
			// keeps its own default.
			if (type != null && !type.isEmpty()) {
				blog.setType(Short.parseShort(type));
			}
			blog.setName(name);
			blog.setHandle(handle);
			// The role names are passed exactly as the export writes them for this element.
			blog.setMemberTO(ImportServiceImpl.parseFeatureMembersRoleNode(elBlog, error, membersMap, communityMembersMap, "15", "7"));
			blog.setDescription(ImportServiceImpl.parseDescriptionNode(elBlog, "description", membersMap, blog.toString(), httpUrlProfiles));
			ImportServiceImpl.parseCreator(elBlog, blog, membersMap);

			List<TagTO> tags = ImportServiceImpl.parseTags(elBlog);
			blog.setTags(tags);

			NodeList mediaList = XPathAPI.selectNodeList(elBlog, "media/medium");
			// Media are tied to this blog's id and archive so the files can later be read from the
			// same zip.
			List<BlogMediaTO> media = parseBlogMedia(mediaList, id, f);
			blog.setMedia(media);
		}
		return ret;
	}

	private List<BlogMediaTO> parseBlogMedia(NodeList mediaList, String blogUuid, FileTO blogZipFile) {
		List<BlogMediaTO> ret = new ArrayList<BlogMediaTO>();
		for (int i = 0; i < mediaList.getLength(); ++i) {
			Element elMedia = (Element) mediaList.item(i);
			BlogMediaTO m = new BlogMediaTO();
			ret.add(m);
			m.setFilePath(elMedia.getAttribute("filePath"));
			m.setName(elMedia.getAttribute("name"));
			m.setContentType(elMedia.getAttribute("mimeType"));
			//PNG files may come with "application/octet-stream" as MimeType,
			//so we set the proper Image-Mime-Type here
			if (m.getContentType().equals("application/octet-stream")) {
				String aName = m.getName().toLowerCase();
				// The lowercased name is searched for ".png" anywhere, so "Logo.PNG" becomes
				// "logo.png" and matches.
				if (aName.contains(".png")) {
					m.setContentType("image/png");
				}
			}

			m.setHref(elMedia.getAttribute("url"));
			m.setBlogUuid(blogUuid);
			m.setZipContentFile(blogZipFile);
		}

		return ret;
	}

	/**
	 * The emoticon prefix is joined to each emoticon id to build the placeholder keys that
	 * parseActivityNodes replaces in node content.
	 */
	public static final String EMOTICON_REPLACE_STRING = "____emoticonToReplace:";
	public static final String WIKI_PAGE_LINK_REPLACE_STRING = "___wikiPageToReplace:";

	/**
	 * parse the emoticons 
	 * @param doc
	 * @return
	 * @throws TransformerException
	 */
	public HashMap<String, String> parseEmoticons(Document doc) throws TransformerException {
		// Maps each placeholder key to the emoticon's src value. If two emoticons share an id, the
		// later one overwrites the earlier mapping.
		NodeList emoList = XPathAPI.selectNodeList(doc, "content/emoticons/emoticon");
		HashMap<String, String> ret = new HashMap<String, String>();
		for (int i = 0; i < emoList.getLength(); ++i) {
			Element elEmo = (Element) emoList.item(i);
			String key = EMOTICON_REPLACE_STRING + elEmo.getAttribute("id");
			elEmo.getAttribute("base64Content");
			String url = elEmo.getAttribute("src");
			ret.put(key, url);
		}

		return ret;
	}

}
