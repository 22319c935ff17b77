package de.ralbevia.connections.adminui.command.forums;

import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.command.AbstractCopyContentCommandImpl;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.rest.ForumsRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommand;
import de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumReplyTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;
import de.ralbevia.connections.adminui.utils.StreamUtils;
import de.ralbevia.connections.adminui.utils.impersonation.ForumsImpersonationHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.jdom2.JDOMException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * Backend implementation for {@link ForumManageCommand}.
 */
@Service
@Scope("prototype")
public class ForumManageCommandImpl extends
		AbstractCopyContentCommandImpl<ForumManageCommand, ForumManageCommandReturnValue, ForumsRestService> {

	@Autowired
	@Qualifier("profilesModelService")
	private ProfilesModelService profilesModelService;
	@Autowired
	private ContentDirectoryService contentDirectoryService;
	@Autowired
	private SystemControlService systemControlService;
	@Autowired
	protected ForumModelService forumModelService;
	@Autowired
	protected ApplicationLoggingService applicationLoggingService;
	@Autowired
	private ConfigurationService configurationService;
	@Autowired
	@Qualifier("restServiceFactory")
	protected RestServiceFactory factory;
	@Autowired
	@Qualifier("cloudRestServiceFactory")
	protected RestServiceFactory cloudfactory;

	private static final Comparator<ForumTO> createDateLongComparator = new Comparator<ForumTO>() {
		@Override
		public int compare(ForumTO o1, ForumTO o2) {
			// Clamps the long difference instead of casting it, because a plain cast wraps: a
			// 3,000,000,000 ms gap would become -1,294,967,296 and sort the newer item first.
			// Ascending order puts the oldest item first and the newest last.
			long comp = o1.getCreationDateLong() - o2.getCreationDateLong();
			if (comp > Integer.MAX_VALUE) {
				return Integer.MAX_VALUE;
			} else if (comp < Integer.MIN_VALUE) {
				return Integer.MIN_VALUE;
			} else {
				return (int) comp;
			}
		}
	};

	/**
	 * This creates a {@link CopyProcessOldToNewHandler} according to current command. That is, data is read from settings like server url and data in
	 * zipfile to create it.
	 * 
	 * @param forum
	 * @return {@link CopyProcessOldToNewHandler} according to current command
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws JDOMException
	 * @throws TransformerException 
	 */
	private CopyProcessOldToNewHandler createOldToNewHandler(ForumGeneralTO forum) throws IOException, SAXException,
			ParserConfigurationException, JDOMException, TransformerException {
		FileTO importZipFile = forum.getContentImportZipfile();
		// determine old connections host name
		String cnxHostname = this.systemControlService.getSystemControlValue("restHostnameAndProtocol");
		String[] split = cnxHostname.split("://");
		if (split.length >= 2) {
			cnxHostname = split[1];
		}
		String oldConnectionsHostname;
		// Without an import zip file the content comes from this same server, so old and new host
		// are the same.
		if (importZipFile == null) {
			// this is a copy
			oldConnectionsHostname = cnxHostname;
		} else {
			oldConnectionsHostname = contentDirectoryService.getConnectionsHostnameFromZipfileXml(importZipFile, getImportXmlFileName());
		}
		// determine new connections host name
		String newConnectionsHostname;
		// Without a cloud view the target is the same server as the source; otherwise the host
		// comes from the target REST service.
		if (command.getCloudViewId() == null) {
			newConnectionsHostname = cnxHostname;
		} else {
			// imports / merges into online cloud
			newConnectionsHostname = this.targetRestService.getCNXHostname();
			split = newConnectionsHostname.split("://");
			if (split.length >= 2) {
				newConnectionsHostname = split[1];
			}
		}
		log.info("Old CNX Hostname: '" + oldConnectionsHostname + "', new: '" + newConnectionsHostname + "'");

		return new CopyProcessOldToNewHandler(oldConnectionsHostname, newConnectionsHostname);
	}

	private void loadDetails(ForumGeneralTO forum, ForumManageCommandReturnValue ret) throws Exception {
		log.trace("entering(" + forum + ")");
		ForumGeneralTO loadedForum = forumModelService.loadCompleteForum(forum.getUid(), true);
		// load the byte content of all attachments
		loadAttachmentByteContent(loadedForum.getChildren());
		ret.getForums().add(loadedForum);
	}
	
	private void loadAttachmentByteContent(List<ForumTO> checkForAttachmentByteContent){
		// A null or empty list ends the recursion. Attachments are read with an empty topic uid
		// and no zip file, so they come from each attachment's file system url.
		if(checkForAttachmentByteContent==null || checkForAttachmentByteContent.isEmpty()){
			return;
		}
		for(ForumTO f: checkForAttachmentByteContent){
			List<ForumAttachmentTO> attachments=null;
			if(f instanceof ForumTopicTO){
				attachments=((ForumTopicTO)f).getAttachments();
			}else if(f instanceof ForumReplyTO){
				attachments=((ForumReplyTO)f).getAttachments();
			}
			if(attachments!=null && !attachments.isEmpty()){
				for(ForumAttachmentTO att: attachments){
					loadAttachmentByteContent(att, "", null);
				}
			}
			loadAttachmentByteContent(f.getChildren());
		}
		log.trace("leaving");
	}

	private void moveTopics(ForumGeneralTO forum, List<ForumTopicTO> topics, ForumManageCommandReturnValue ret) {
		log.trace("entering(" + forum + ", " + topics + ")");
		try {
			// Without a uid the forum is looked up by name, among both standalone and community
			// forums with state "0". If several share the name, the first result is used.
			if (forum.getUid() == null || forum.getUid().isEmpty()) {
				// Forum has no uid -> find forum with name
				List<FilterTO> filters = new ArrayList<FilterTO>();
				FilterTO filter = new FilterTO();
				filter.put("name", forum.getName());
				filter.put("state", "0");
				filter.put("type", "application/forum");
				filters.add(filter);
				FilterTO filter2 = new FilterTO();
				filter2.put("name", forum.getName());
				filter2.put("state", "0");
				filter2.put("type", "community");
				filters.add(filter2);

				List<ForumTO> forums = forumModelService.fetchForums(filters, new ArrayList<>(), 0, -1, true, "");
				if (forums.size() == 0) {
					ret.setErrorMessage("Cannot find forum with name " + forum.getName());
					return;
				} else {
					forum = (ForumGeneralTO) forums.get(0);
				}
			}
			log.trace("Forum has Uid now.");

			StringBuilder errorMessage = new StringBuilder();
			StringBuilder success = new StringBuilder();

			for (ForumTopicTO t : topics) {
				String error = this.targetRestService.moveTopic(forum, t);
				// moveTopic returns an empty string on success. Errors are joined with "<br>" for
				// display, and the success list keeps a trailing ", ".
				if (!error.isEmpty()) {
					errorMessage.append("<br>" + error);
				} else {
					success.append(t.getName() + ", ");
				}
			}
			// The change log is written only if at least one topic moved.
			if (success.length() > 0) {
				this.applicationLoggingService.logChanges(this.command.getLogDescription(), this.command.getLogUser(), new Date(), this.command.getLogComment(),
						"Successfully moved topics " + success.toString() + " to forum " + forum);
			}
			if (errorMessage.length() > 0) {
				ret.setErrorMessage(errorMessage.toString());
			}

		} catch (Exception e) {
			String errorMessage = "Could not execute command. Reason: " + e.getMessage();
			log.error(errorMessage, e);
			ret.setErrorMessage(errorMessage);
		}

		log.trace("leaving");
	}

	private void merge(ForumGeneralTO forum, ForumManageCommandReturnValue ret, ForumsImpersonationHelper impersonationHelper) {
		log.trace("entering");
		try {
			int currentTopic = 0;
			// Every child must be a ForumTopicTO. Any other child throws, which ends the whole
			// merge with a single error.
			for (ForumTO child : forum.getChildren()) {
				ForumTopicTO topic = (ForumTopicTO) child;
				// Each topic gets its own return value, so a failing topic does not stop the
				// following ones.
				ForumManageCommandReturnValue topicRet = new ForumManageCommandReturnValue();
				postTopicIncludingChildren(forum, topic, impersonationHelper, topicRet);
				if (!topicRet.getErrorMessage().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + topicRet.getErrorMessage());
				}

				if (topic != null) {
					currentTopic++;
					// Integer percentage, e.g. topic 3 of 8 gives 300 / 8 = 37. An empty child
					// list never enters the loop, so there is no division by zero.
					int perc = currentTopic * 100 / forum.getChildren().size();
					ProgressState.setProgressMessage(this.command.getLogUser(), "Starting...");
					ProgressState.addProgressMessage(this.command.getLogUser(), perc + "% (" + currentTopic + "/" + forum.getChildren().size() + ")");
				}
			}

			// This is logged even when some topics failed; those failures are only in ret.
			this.applicationLoggingService.logChanges(this.command.getLogDescription(), this.command.getLogUser(), new Date(), this.command.getLogComment(),
					this.command.getLogInformation());
		} catch (Exception e) {
			String errorMessage = "Could not execute command. Reason: " + e.getMessage();
			log.error(errorMessage, e);
			ret.setErrorMessage(errorMessage);
		}
		log.trace("leaving");
	}

	/**
	 * Posts a topic and its childen to the target rest service
	 * 
	 * @param forum
	 *            Target forum
	 * @param topic
	 *            Topic to copy
	 * @param impersonationHelper
	 * @param ret
	 *            Log information are put there
	 */
	private void postTopicIncludingChildren(ForumGeneralTO forum, ForumTopicTO topic, ForumsImpersonationHelper impersonationHelper,
			ForumManageCommandReturnValue ret) {
		log.trace("entering(" + forum + "," + topic + ")");

		try {

			// don't copy topics which already belong to this forum
			if (topic.getOriginalForumUuid().equals(forum.getUid())) {
				log.info("Topic " + topic + " already belongs to forum " + forum + ". It will not be posted again.");
				return;
			}

			// register old forum uuid and new forum id
			ForumGeneralTO originalForum = new ForumGeneralTO();
			originalForum.setUid(topic.getOriginalForumUuid());
			oldToNew.registerOldToNew(originalForum, forum);

			// A deleted topic is dropped together with all its replies unless it is flagged to be
			// copied anyway.
			if (topic.isDeleted() && !topic.isCopyDespiteBeingDeleted()) {
				return;
			}

			for (ForumAttachmentTO att : topic.getAttachments()) {
				if (att.getByteContent() == null) {
					String attError = loadAttachmentByteContent(att, topic.getUid(), topic.getContentZipFile());
					if (!attError.isEmpty()) {
						ret.setErrorMessage(ret.getErrorMessage() + "<br>Topic " + topic + ": " + attError);
					}
				}
			}

			// A null result means the post failed. The topic's replies are then not posted at all.
			ForumTopicTO postedTopic = this.targetRestService.postForumTopic(forum, topic, impersonationHelper, 0);
			if (postedTopic == null) {
				ret.setErrorMessage("Could not post the topic " + topic + ". Please check the server logs for more information.");
				return;
			}

			// The attachment mapping must be registered before updateAttachmentUrls, so that
			// replaceUrls can point links in the description at the new attachments.
			createOldToNewAttachmentsMap(topic.getAttachments(), postedTopic.getAttachments(), this.oldToNew);

			// reposition image urls to new connections server
			String error = updateAttachmentUrls(oldToNew, null, postedTopic, topic.getDescription(), impersonationHelper);
			if (!error.isEmpty()) {
				ret.setInfo(ret.getInfo() + "<br>" + error);
			}

			// sort replies by creation time, newest last
			Collections.sort(topic.getChildren(), createDateLongComparator);

			// post all replies in selected topic
			log.trace("Post " + topic.getChildren().size() + " replies");
			for (ForumTO child : topic.getChildren()) {
				if (!(child instanceof ForumReplyTO)) {
					log.error("Child " + child + " is not a reply");
					ret.setErrorMessage(ret.getErrorMessage() + "<br>Child " + child + " is not a reply!");
					continue;
				}

				ForumReplyTO reply = (ForumReplyTO) child;

				// Each reply gets its own return value, and its errors and info are appended to
				// this topic's messages.
				ForumManageCommandReturnValue topicRet = new ForumManageCommandReturnValue();
				postReplyIncludingChildren(topic.getUid(), topic.getContentZipFile(), postedTopic, reply, topicRet, oldToNew, impersonationHelper);
				if (!topicRet.getErrorMessage().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + topicRet.getErrorMessage());
				}

				if (!topicRet.getInfo().isEmpty()) {
					ret.setInfo(ret.getInfo() + "<br>" + topicRet.getInfo());
				}
			}

		} catch (Exception e) {
			String errorMessage = "Could not post the topic " + topic + " because of an unexpected exception: " + e.getMessage();
			log.error(errorMessage, e);
			ret.setErrorMessage(errorMessage);
		}
		log.trace("leaving");
	}

	/**
	 * updates the map linking old attachment to new attachments
	 * 
	 * @param original
	 *            original attachments
	 * @param copy
	 * @param oldToNew
	 */
	private void createOldToNewAttachmentsMap(List<ForumAttachmentTO> original, List<ForumAttachmentTO> copy,
			CopyProcessOldToNewHandler oldToNew) {
		// With differing counts, each new attachment takes the first original with the same name.
		// A new attachment without a name match stays unmapped, and duplicate names all map to the
		// first original.
		if (original.size() != copy.size()) {
			// match attachments by file name
			for (ForumAttachmentTO newAtt : copy) {
				for (ForumAttachmentTO oldAtt : original) {
					if (oldAtt.getName().equals(newAtt.getName())) {
						oldToNew.registerOldToNew(oldAtt, newAtt);
						break;
					}
				}
			}
		} else {
			// assume the order is the same
			for (int i = 0; i < copy.size(); i++) {
				ForumAttachmentTO n = copy.get(i);
				ForumAttachmentTO o = original.get(i);
				oldToNew.registerOldToNew(o, n);
			}
		}
	}

	/**
	 * Updates urls within a forum item. Uses hostname replacement in {@link CopyProcessOldToNewHandler}.
	 * 
	 * @param oldToNew
	 *            {@link CopyProcessOldToNewHandler}
	 * @param parentUuid
	 *            for a reply, the parent's uid
	 * @param itemToUpdate
	 *            item to be updated
	 * @param impersonationhelper
	 *            {@link ForumsImpersonationHelper}
	 * @param content
	 *            html content containing an image
	 */
	private String updateAttachmentUrls(CopyProcessOldToNewHandler oldToNew, String parentUuid, ForumTO itemToUpdate, String content,
			ForumsImpersonationHelper impersonationhelper) {
		StringBuilder errorBuilder = new StringBuilder();
		// reposition image urls to new connections server
		String newContent = oldToNew.replaceUrls(content,true);

		// modify forum item to now reference new connections server
		if (!newContent.equals(content)) {
			// The item is changed locally before the update call, and the update sends the item
			// itself. An empty string is returned when nothing needed updating.
			itemToUpdate.setDescription(newContent);
			if (itemToUpdate instanceof ForumReplyTO) {
				// parentUuid is used only for replies; topics pass null.
				errorBuilder.append(this.targetRestService.updateForumReply(parentUuid, (ForumReplyTO) itemToUpdate, impersonationhelper));
			} else if (itemToUpdate instanceof ForumTopicTO) {
				errorBuilder.append(this.targetRestService.updateForumTopic((ForumTopicTO) itemToUpdate, impersonationhelper));
			}
		}
		return errorBuilder.toString();
	}

	/**
	 * Posts a reply and its children recursively at topic level
	 * 
	 * @param topicUuid
	 *            Uid of the original topic, used to load attachments
	 * @param directParent
	 *            Reply's parent
	 * @param reply
	 *            Reply to copy
	 * @param ret
	 *            {@link ForumManageCommandReturnValue} which receives log messages
	 * @param oldToNew
	 * @param impersonationHelper
	 */
	private void postReplyIncludingChildren(String topicUuid, FileTO contentZipFile, ForumTO directParent, ForumReplyTO reply,
			ForumManageCommandReturnValue ret, CopyProcessOldToNewHandler oldToNew, ForumsImpersonationHelper impersonationHelper) {
		log.trace("entering(" + topicUuid + ", " + directParent + ", " + reply + ")");

		try {

			for (ForumAttachmentTO att : reply.getAttachments()) {
				if (att.getByteContent() == null) {
					String attError = loadAttachmentByteContent(att, topicUuid, contentZipFile);
					if (!attError.isEmpty()) {
						ret.setErrorMessage(ret.getErrorMessage() + "<br>Topic " + reply.getTopic() + ", reply " + reply + ": " + attError);
					}
				}
			}
			
			ForumReplyTO postedReply = this.targetRestService.postForumReply(directParent, reply, impersonationHelper);
			if (postedReply == null) {
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not post the reply " + reply
						+ ". Please check the server logs for more information.");
				return;
			}
			createOldToNewAttachmentsMap(reply.getAttachments(), postedReply.getAttachments(), oldToNew);

			// keep the original creator on the new reply
			postedReply.setCreator(reply.getCreator());

			// reposition image urls to new connections server
			String error = updateAttachmentUrls(oldToNew, directParent.getUid(), postedReply, reply.getDescription(), impersonationHelper);
			if (!error.isEmpty()) {
				ret.setInfo(ret.getInfo() + "<br>Topic " + reply.getTopic() + ", reply " + reply + ": " + error);
			}

			// sort replies by creation time, newest last
			Collections.sort(reply.getChildren(), createDateLongComparator);

			// Children are posted under postedReply, the new reply's id, not under the original
			// reply.
			for (ForumTO child : reply.getChildren()) {
				if (!(child instanceof ForumReplyTO)) {
					log.error("Child " + child + " is not a reply");
					ret.setErrorMessage(ret.getErrorMessage() + "<br>Child " + child + " is not a reply!");
					continue;
				}
				ForumReplyTO r = (ForumReplyTO) child;
				ForumManageCommandReturnValue topicRet = new ForumManageCommandReturnValue();
				postReplyIncludingChildren(topicUuid, contentZipFile, postedReply, r, topicRet, oldToNew, impersonationHelper);
				if (!topicRet.getErrorMessage().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + topicRet.getErrorMessage());
				}
			}

			// A deleted reply is still posted and its children are posted under it first. Only
			// then is it deleted, so those children had a parent to attach to. Deleted topics, by
			// contrast, are skipped whole at the check above.
			if (reply.isDeleted() && !reply.isCopyDespiteBeingDeleted()) {
				// The reply returned by the server is given its parent before the delete call.
				postedReply.setParent(directParent);// set parent explicitly before deleting
				String del = this.targetRestService.deleteReply(postedReply, false);
				if (!del.isEmpty()) {
					ret.setInfo(ret.getInfo() + "<br>" + del);
				}
			}
		} catch (Exception e) {
			String errorMessage = "Topic " + reply.getTopic() + ": Could not post the reply " + reply + " because of an unexpected exception: "
					+ e.getMessage();
			log.error(errorMessage, e);
			ret.setErrorMessage(errorMessage);
		}

		log.trace("leaving");
	}

	/**
	 * Loads a forum attachment's content into byte content, either from the zip file or from the file system.
	 * 
	 * @param att
	 *            forum attachment
	 * @param topicUuid
	 *            uid of the topic the attachment is stored under in the zip file
	 * @param contentZipFile
	 *            if the item is stored in a zip file, this is the reference to this file; if null, we need to go to file system
	 * @return error message
	 */
	private String loadAttachmentByteContent(ForumAttachmentTO att, String topicUuid, FileTO contentZipFile) {
		log.trace("entering(" + att + "," + contentZipFile + ")");
		if (contentZipFile != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// Zip entries are read at "topicUuid/attachmentUid".
				StreamUtils.writeInputStreamToOutputStream(
						contentDirectoryService.getIndividualFileFromZip(contentZipFile, topicUuid + "/" + att.getUid()), out);
				att.setByteContent(out.toByteArray());
				out.close();
			} catch (Exception e) {
				// Load failures are only logged. A byte content still null afterwards is what
				// reports the failure.
				log.error("Could not load content from zip file: " + e.getMessage(), e);
			}
		} else {
			// load content from file system
			try {
				String fileSystemUrl = att.getFileSystemUrl();
				att.setByteContent(StreamUtils.getFileContentFromFilesystem(fileSystemUrl));
			} catch (Exception e) {
				log.error("Could not load content from hard disk: " + e.getMessage(), e);
			}
		}
		if (att.getByteContent() == null) {
			return "Could not load the attachment " + att + " byte content.";
		}

		// do we need to attach the filename extension?
		if (!att.getName().contains(".")) {
			int index = att.getMimeType().indexOf('/');
			if (index == -1) {
				String s = "Cannot post image " + att + " because mime type is " + att.getMimeType();
				log.info(s);
				return s;
			}
			String extension = att.getMimeType().substring(index + 1);
			att.setName(att.getName() + "." + extension);
			log.trace("New filename: " + att.getName());
		}
		log.trace("leaving");
		return "";
	}

	/**
	 * Copies the forum and all its contents
	 * 
	 * @param forum
	 *            {@link ForumGeneralTO} to copy
	 * @param ret
	 *            return value
	 * @param impersonationHelper
	 *            {@link ForumsImpersonationHelper} helping with impersonation
	 */
	private void copy(ForumGeneralTO forum, ForumManageCommandReturnValue ret, ForumsImpersonationHelper impersonationHelper) {
		log.trace("entering(" + forum + ")");
		try {
			// The forum is created first. All topics are posted into postedForum, the new forum,
			// not into the source forum.
			ForumGeneralTO postedForum = this.targetRestService.postForumGeneral(forum);
			if (postedForum == null) {
				ret.setErrorMessage("Could not post the forum " + forum + ". Please check the server logs for more information.");
				return;
			}
			this.applicationLoggingService.logChanges(this.command.getLogDescription(), this.command.getLogUser(), new Date(), this.command.getLogComment(),
					this.command.getLogInformation());

			ret.getForums().add(postedForum);

			// post forum items
			int currentTopic = 0;
			log.trace("post " + forum.getChildren() + " forum topics");
			for (ForumTO child : forum.getChildren()) {
				// Children that are not topics are reported and skipped, and the rest are still
				// copied.
				if (!(child instanceof ForumTopicTO)) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>Child " + child + " is not a topic!");
					continue;
				}

				ForumTopicTO topic = (ForumTopicTO) child;

				ForumManageCommandReturnValue topicRet = new ForumManageCommandReturnValue();
				postTopicIncludingChildren(postedForum, topic, impersonationHelper, topicRet);
				if (!topicRet.getErrorMessage().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + topicRet.getErrorMessage());
				}
				if (!topicRet.getInfo().isEmpty()) {
					ret.setInfo(ret.getInfo() + "<br>" + topicRet.getInfo());
				}

				if (topic != null) {
					currentTopic++;
					int perc = currentTopic * 100 / forum.getChildren().size();
					ProgressState.setProgressMessage(this.command.getLogUser(), "Starting...");
					ProgressState.addProgressMessage(this.command.getLogUser(), perc + "% (" + currentTopic + "/" + forum.getChildren().size() + ")");
				}
			}

			// post members only for forums without community
			if (forum.getCommunity() == null) {
				String memberRet = this.targetRestService.postForumMembers(forum.getMemberTO(), postedForum);
				if (memberRet != null && !memberRet.isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + memberRet);
				}
			}

		} catch (Exception e) {
			String errorMessage = "Could not copy the forum " + forum + " because of an unexpected exception: " + e.getMessage();
			log.error(errorMessage, e);
			ret.setErrorMessage(errorMessage);
		}
		log.trace("leaving");
	}

	@Override
	protected ContentDirectoryService getContentDirectoryService() {
		return this.contentDirectoryService;
	}

	@Override
	protected FileTO getZipfileFromCopyItem() {
		return this.command.getForum().getContentImportZipfile();
	}

	@Override
	protected SystemControlService getApplicationModelService() {
		return this.systemControlService;
	}

	@Override
	protected CommunitiesModelService getCommunitiesModelService(boolean cloud) {
		return null;
	}

	@Override
	protected RestServiceFactory getRestServiceFactory(boolean cloud) {
		// A cloud target uses the cloud factory; otherwise the default factory is used.
		if(cloud){
			return cloudfactory;
		}
		return factory;
	}

	@Override
	protected ForumsRestService getRestserviceFromFactory(RestServiceFactory rsf) throws Exception {
		return rsf.createForumsRestService();
	}

	/**
	 * Executes the command
	 * 
	 * @param command
	 *            {@link ForumManageCommand}
	 * @param ret
	 *            {@link ForumManageCommandReturnValue}
	 * @throws Exception
	 *             on any error condition
	 */
	@Override
	public void executeCommand(ForumManageCommand command, ForumManageCommandReturnValue ret) throws Exception {

		ProgressState.setProgressMessage(command.getLogUser(), "Starting...");

		// for impersonation/non-impersonation of forum communities
		ForumsImpersonationHelper helper = new ForumsImpersonationHelper(this.targetRestService.getRESTUser());
		helper.setOriginallyPostedByHtml(command.getOriginallyPostedByHTML());

		// The modes are 0 copy, 1 merge, 2 move topics and 3 load details. Only copy and merge
		// need the old-to-new handler, and an existing one is reused.
		switch (command.getMode()) {
		case ForumManageCommand.MODE_COPY_FORUMS:
			if (oldToNew == null) {
				oldToNew = createOldToNewHandler(command.getForum());
			}
			// copy forum and all its replies into cnx server of current user
			copy(command.getForum(), ret, helper);
			log.trace("old to new: " + oldToNew);
			break;
		case ForumManageCommand.MODE_MERGE_FORUMS:
			if (oldToNew == null) {
				oldToNew = createOldToNewHandler(command.getForum());
			}
			// merge forum with all its replies to an existing forum in a cnx server
			merge(command.getForum(), ret, helper);
			break;
		case ForumManageCommand.MODE_MOVE_TOPICS:
			// move topics from one forum to another within cnx server
			moveTopics(command.getForum(), command.getTopics(), ret);
			break;
		case ForumManageCommand.MODE_LOAD_BYTE_CONTENT:
			loadDetails(command.getForum(), ret);
			break;
		default:
			log.error("Don't know command-mode " + command.getMode());
			ret.setErrorMessage("Unknown command mode " + command.getMode() + " of ForumManageCommand.");
			break;
		}

		// This is reached after errors that were recorded in ret, but not when loadDetails or
		// createOldToNewHandler throws.
		ProgressState.addProgressMessage(command.getLogUser(), "Finished.");
	}

	@Override
	protected String getImportXmlFileName() {
		return "forum.xml";
	}
}
