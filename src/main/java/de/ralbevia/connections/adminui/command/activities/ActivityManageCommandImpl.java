package de.ralbevia.connections.adminui.command.activities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.command.AbstractCopyContentCommandImpl;
import de.ralbevia.connections.adminui.command.members.AssignMemberRoleCommandImpl;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.activities.AccessControlServiceMBeanService;
import de.ralbevia.connections.adminui.service.activities.MemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.rest.ActivitiesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.UrlGetter;
import de.ralbevia.connections.adminui.shared.command.activities.ActivityManageCommand;
import de.ralbevia.connections.adminui.shared.command.activities.ActivityManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommand;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEntryTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;
import de.ralbevia.connections.adminui.utils.StreamUtils;
import de.ralbevia.connections.adminui.utils.impersonation.ActivitiesImpersonationHelper;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 
 * This class takes the given activitiy(ies) from command.
 * 
 * Modes: 0: merges the activity. 1: loads details for the activities in
 * activities. 2: Copies the activity. 3: Copies all activities in activities
 * to their community; the community is taken from each activity. 4: loads
 * details including the byte content of attachments.
 * 
 */
@Service
@Scope("prototype")
public class ActivityManageCommandImpl
		extends
		AbstractCopyContentCommandImpl<ActivityManageCommand, ActivityManageCommandReturnValue, ActivitiesRestService> {

	/** The logger. */
    protected static Log log = LogFactory
	            .getLog(ActivityManageCommandImpl.class);
	
	@Autowired
	@Qualifier("profilesModelService")
	protected ProfilesModelService pmf;

	@Autowired
	protected ActivitiesModelService activitiesModelService;

	@Autowired
	protected ConfigurationService cs;

	@Autowired
	protected ContentDirectoryService contentDirectoryService;

	@Autowired
	protected AccessControlServiceMBeanService accessControlServiceMBeanService;

	@Autowired
	protected MemberServiceMBeanService memberServiceMBeanService;

	@Autowired
	protected ApplicationLoggingService applicationLoggingService;

	@Autowired
	protected SystemControlService applicationModelService;

	@Autowired
	protected AssignMemberRoleCommandImpl<ActivityTO> assignMemberRoleCommandImpl;

	/**
	 * Copies the activity to the target server, including its child nodes.
	 * 
	 * @param activity
	 *            The activity to copy.
	 */
	private void copy(ActivityTO activity,
			ActivityManageCommandReturnValue ret, 
			ActivitiesImpersonationHelper impersonationHelper) {
		log.trace("entering("+activity + ", community? "+activity.getCommunity() + ")");
		copyActivity(activity, ret, impersonationHelper);
		log.trace("leaving");
	}

	public ActivityTO copyActivity(ActivityTO activity,
			ActivityManageCommandReturnValue ret, 
			ActivitiesImpersonationHelper impersonationHelper) {
		ActivityTO postedActivity = targetRestService
				.postActivity(activity, impersonationHelper);
		if (postedActivity != null) {
			// The mapping is registered before the children are posted, so the old-to-new handler
			// already knows the new activity when child content and nodes are sent.
			oldToNew.registerOldToNew(activity, postedActivity);

			// keep the original name:
			postedActivity.setName(activity.getName());

			ret.getActivities().add(postedActivity);
			// now post the kudos board meta data.
			if ((activity.getKudosBoardPayload() != null)
					&& (!activity.getKudosBoardPayload().isEmpty())) {
				createKudosRest();
				String error = kudosRest == null ? "Cannot create the kudos REST handler." : kudosRest.postKudosBoardsMeta(
						postedActivity.getUid(),
						activity.getKudosBoardPayload());
				if (!error.isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
				}
			}
			// Old members are copied only for standalone activities, meaning those that are
			// neither flagged as community activities nor given a community.
			if (!activity.isCommunity() && (activity.getCommunity() == null)) {
				addMembers(activity.getAssignedMembers(), postedActivity);
			}

			// the TO's are needed to put their sub-nodes:
			postedActivity.setChildren(activity.getChildren());
			ActivityManageCommandReturnValue temp = new ActivityManageCommandReturnValue();
			//now merge, 'cause the activity entries were added to the TO.
			merge(postedActivity, temp, true, impersonationHelper);
			// A non-empty merge error replaces ret's message, including any kudos error set above.
			if (!temp.getErrorMessage().isEmpty()) {
				ret.setErrorMessage(temp.getErrorMessage());
			}

			String logInformation = command.getLogInformation();
			if (logInformation.isEmpty()) {
				logInformation = "Created Activity <b>"
						+ activity.getName()
						+ "</b>"
						+ (activity.isCommunity() ? (" in Community "
								+ activity.getCommunity() + "")
								: "");
			}
			applicationLoggingService.logChanges(command.getLogDescription(),
					command.getLogUser(), new Date(), command.getLogComment(),
					logInformation);
		} else {
			ret.setErrorMessage("Could not create the activity " + activity + ". Please see the server logs for more details.");
		}
		// This is null when posting failed, and in that case ret only holds the error message.
		return postedActivity;
	}

	/** Creates the kudos rest if not already done. */
	private void createKudosRest() {

		// The kudos service is created at most once per instance, since this bean is
		// prototype-scoped. A failed creation is only logged and leaves kudosRest null, so the
		// next call tries again.
		if (kudosRest == null) {
			try { // local
				kudosRest = fac.createActivitiesRestService();
				kudosRest.setUseFormbased(true, "/kudosboards", false);
			} catch (Exception e) {
				log.info("Cannot create the kudos REST handler: "
						+ e.getMessage(), e);
				// don't interrupt, would break everything.
			}
		}

	}

	/**
	 * This call adds all members of the old activity to the new activity.
	 * 
	 * @param list
	 *            The list of members of the old activity.
	 * @param postedActivity
	 *            The newly created activity-TO (which does have some UUID now
	 *            and is associated with an existing item).
	 */
	private void addMembers(List<MemberTO> list, ActivityTO postedActivity) {
		log.trace("entering(" + list + ")");
		List<ActivityTO> activities = new ArrayList<ActivityTO>();
		activities.add(postedActivity);
		AssignMemberRoleCommand<ActivityTO> com = new AssignMemberRoleCommand<ActivityTO>();
		com.setMode(AssignMemberRoleCommand.MODE_ADD_MEMBERS);
		com.setApplicationLogDescription(command.getLogDescription());
		com.setApplicationLogUser(command.getLogUser());
		com.setFeatures(activities);
		com.setComment("Add all members of the old activity to the new activity");
		com.setMembers(list);
		com.setMode(AssignMemberRoleCommand.MODE_ADD_MEMBERS);
		// Member-assignment failures are only logged. The copy itself is not reported as failed.
		try {
			AssignMemberRoleCommandReturnValue ret = assignMemberRoleCommandImpl
					.execute(com);
			if (!ret.getError().isEmpty()) {
				log.error(ret.getError());
			}
		} catch (SharedException e) {
			log.error("Could not add the members.", e);
		}
	}

	/**
	 * Loads the detail content of given activities: - Description - Entries -
	 * Attachments - Tags - Members
	 * 
	 * @param list
	 *            The list of activities to load.
	 * @param ret
	 *            The return value receiving the loaded activities and errors.
	 * @param loadByteContent
	 *            Whether the byte content of attachments is loaded too.
	 */
	private void loadDetails(List<ActivityTO> list,
			ActivityManageCommandReturnValue ret, boolean loadByteContent)
			throws Exception {
		log.trace("entering(" + list + ")");
		StringBuilder errorBuilder = new StringBuilder();
		HashMap<String, String> urlsToReplace = new HashMap<String, String>();
		try {
			// One failing activity aborts the rest of the list. Its message replaces ret's error,
			// and errors collected so far are appended afterwards.
			for (ActivityTO act : list) {
				// Progress is reported under userName, which executeCommand sets before any mode
				// runs.
				ProgressState.setProgressMessage(userName, "Loading activity " + act + "..." );
				String activityUuid = act.getUid();
				if ((activityUuid != null) && (!activityUuid.isEmpty())) {
					// The loop variable is replaced by the details loaded from the model, so only
					// model data reaches ret. Members are fetched with the UUID from the command.
					act = activitiesModelService.getActivityDetails(act
							.getUid());
					List<MemberTO> members = activitiesModelService
							.getMembersForActivity(activityUuid);
					act.setAssignedMembers(members);
					act.setChildren(activitiesModelService
							.getActivityChildren(act));
					loadCompleteDescription(act, loadByteContent, errorBuilder, urlsToReplace);
					ret.getActivities().add(act);
				} else {
					errorBuilder.append("<br>There is no UUID set for activity "
							+ act + ".");
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not load details: " + e.getMessage());
		}
		if (errorBuilder.length() != 0) {
			ret.setErrorMessage(ret.getErrorMessage() + "<br>"
					+ errorBuilder.toString());
		}
		log.trace("leaving");
	}

	/**
	 * This method creates a @mention-conform user name replacement.
	 * 
	 * Replaces all @{{*}} occurrences in the given content string with a valid
	 * @mention link.
	 * 
	 * @param content
	 *            The content of an activity-entry or an activity itself
	 * @return The content with replaced string. @ (including uid{{name}}
	 *         becomes: <span class="vcard"> <a class="fn url"
	 *         href="{2}{3}/html/profileView.do?userid={1}">{0}</a> <span
	 *         class="x-lconn-userid" style="display: none">{1}</span> </span>
	 *         with {0}=@+username {1}=userid, {2} empty,
	 *         {3}=members' context root
	 */
	private String createAtMentionConformContent(String content) {
		// The search always restarts at the beginning of the string. A replaced mention can be
		// found again only if a member name or ID contains "@{{". Content must be non-null, and
		// every "@{{" needs a later "}}". Without one, stop lands before index and substring
		// throws.
		for (int index = content.indexOf("@{{"); index > -1; index = content
				.indexOf("@{{")) {
			int stop = index + content.substring(index).indexOf("}}");
			String uuidPlusName = content.substring(index + 3, stop);
			log.trace("uuid plus name: " + uuidPlusName);
			// Only the part before the first "|" is looked up as the user UUID. For
			// "@{{u1|Name}}", "u1" is looked up, and the whole "u1|Name" is used when no user is
			// found.
			String[] split = uuidPlusName.split("\\|");
			String uuid = split[0];
			MemberTO user = activitiesModelService.getUserFromUUID(uuid);
			String replacementString = "<span class=\"vcard\"><a"
					+ " class=\"fn url\" href=\"{2}{3}/html/profileView.do?userid={1}\">{0}</a><span class=\"x-lconn-userid\" "
					+ "style=\"display: none\">{1}</span></span>";

			// For an unknown user, {0} and {1} both become the raw "uuid|name" text, and {2} and
			// {3} stay in the link unreplaced.
			if (user == null) {
				log.info("Could not replace @mention " + uuidPlusName);
				replacementString = replacementString.replace("{0}",
						uuidPlusName).replace("{1}", uuidPlusName);
			} else {
				replacementString = replacementString.replace("{0}", "@"
						+ user.getName()).replace("{1}", user.getMemberId());
				replacementString = replacementString.replace("{2}", "")
						.replace("{3}",
								(CharSequence) UrlGetter.CONTEXT_ROOTS
										.get(7));
			}
			// pull together the parts:
			content = content.substring(0, index) + replacementString
					+ content.substring(stop + 2);
		}
		// The trace output is capped at 1000 characters, while the returned content stays
		// complete.
		if (content.length() < 1000) {
			log.trace("leaving " + content);
		} else {
			log.trace("leaving " + content.substring(0, 1000));
		}
		return content;
	}

	/**
	 * Loads from the model: - the complete content - the tags .
	 * 
	 * @param node
	 *            The node to load the details for
	 * @param loadByteContent
	 *            Whether the byte content of attachments is loaded too.
	 * @param errorBuilder
	 *            The global error stringbuilder to log errors with
	 * @param urlsToReplaceMap
	 *            Map for the copy.
	 * @throws Exception
	 *             If anything goes wrong during the load at the model.
	 */
	private void loadCompleteDescription(ActivityNodeTO node,
			boolean loadByteContent, StringBuilder errorBuilder,
			HashMap<String, String> urlsToReplaceMap) throws Exception {
		List<TagTO> tags = activitiesModelService
				.getTagsForActivity(node.getUid());
		node.setTags(tags);
		// The full text is loaded only when a more-description UUID is set. If loading fails, the
		// node keeps the content it already had.
		if ((node.getMoreDescriptionUuid() != null)
				&& (!node.getMoreDescriptionUuid().isEmpty())) {
			try {
				byte[] content = activitiesModelService
						.loadActivityNodeContent(node);
				ByteArrayOutputStream out = new ByteArrayOutputStream(
						content.length);
				out.write(content);
				// The stored content is UTF-8, whatever the platform default charset is.
				node.setContent(out.toString("UTF-8"));
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				errorBuilder
						.append("<br>Could not load the entire content of node "
								+ node
								+ ": "
								+ e.getMessage()
								+ ". Only the first 2048 characters of the node content are posted.");
			}
		}
		node.setContent(createAtMentionConformContent(node.getContent()));

		if (loadByteContent) {
			for (ActivityAttachmentTO att : node.getAttachments()) {
				loadByteContent(att, att.getContentZipFile(), errorBuilder);
			}
			// An attachment node also gets its own bytes loaded, not just the attachments it
			// lists.
			if (node instanceof ActivityAttachmentTO) {
				loadByteContent((ActivityAttachmentTO) node,
						node.getContentZipFile(), errorBuilder);
			}

		}
		// The descent covers the whole subtree, so every node gets tags, content and mentions
		// handled.
		for (ActivityNodeTO child : node.getChildren()) {
			loadCompleteDescription(child, loadByteContent, errorBuilder,
					urlsToReplaceMap);
		}
	}

	/**
	 * Merges changes and inserts new elements in the given activity: moved
	 * nodes get their position updated, new nodes are created.
	 * 
	 * @param activity
	 *            The activity to save
	 */
	private void merge(ActivityTO activity,
			ActivityManageCommandReturnValue ret, boolean suppressMergeLog,
			ActivitiesImpersonationHelper impersonationHelper) {
		log.trace("entering(" + activity + ")");
		// If the current children cannot be loaded, the map stays empty and every child in the
		// activity object is created as new. Only top-level children are compared by UID, and
		// nodes missing from the activity object are never deleted.
		HashMap<String, ActivityNodeTO> originalChildrenMap = new HashMap<String, ActivityNodeTO>();
		try {
			List<ActivityNodeTO> originalChildren = activitiesModelService
					.getActivityChildren(activity);
			for (ActivityNodeTO oC : originalChildren) {
				originalChildrenMap.put(oC.getUid(), oC);
			}
		} catch (Exception e) {
			log.info("Could not load original children of " + activity);
			log.trace(e.getMessage(), e);
		}

		// now insert/update the other nodes...
		for (ActivityNodeTO child : activity.getChildren()) {
			if (originalChildrenMap.containsKey(child.getUid())) {
				int originalPosition = originalChildrenMap.get(child.getUid())
						.getPosition();
				// An existing child is sent again only when its position differs, so unchanged
				// children cause no REST call.
				if (originalPosition != child.getPosition()) {
					ActivityManageCommandReturnValue temp = new ActivityManageCommandReturnValue();
					updatePosition(activity.getUid(), child, temp, oldToNew, impersonationHelper);
					if (!temp.getErrorMessage().isEmpty()) {
						ret.setErrorMessage(ret.getErrorMessage() + "<br>"
								+ temp.getErrorMessage());
					}
				}
			} else {
				// The parent is cleared so the new node is created directly below the activity.
				// Its own children get their parent set in createChild.
				child.setParent(null);
				ActivityManageCommandReturnValue temp = new ActivityManageCommandReturnValue();
				createChild(activity.getUid(), child, temp, impersonationHelper);
				if (!temp.getErrorMessage().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>"
							+ temp.getErrorMessage());
				}
			}
		}

		// Mode 0 logs here. copyActivity passes suppressMergeLog=true to avoid a second entry.
		String logInformation = command.getLogInformation();
		if (!suppressMergeLog) {
			applicationLoggingService.logChanges(command.getLogDescription(),
					command.getLogUser(), new Date(), command.getLogComment(),
					logInformation);
		}
		log.trace("leaving");
	}

	/**
	 * 
	 * Updates the position of a single moved item.
	 * 
	 * @param targetActivityUuid The UUID of the target activity.
	 * @param child
	 *            The child to store
	 * @param oldToNewHandlers
	 *            The handler for all changed UUID's.
	 * @param ret The return value with errors or successes
	 */
	private void updatePosition(String targetActivityUuid, ActivityNodeTO child, ActivityManageCommandReturnValue ret, CopyProcessOldToNewHandler oldToNewHandlers, ActivitiesImpersonationHelper impersonationHandler) {
		log.trace("entering(" + child + ")");
		ActivityNodeTO postedChild = targetRestService
				.updateActivityNode(targetActivityUuid, child, oldToNew, impersonationHandler, true);
		if (postedChild == null) {
			ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not post "
					+ child);
		}
		log.trace("leaving");
	}


	/**
	 * 
	 * Creates a single activity node recursively.
	 * 
	 * @param targetActivityUuid The UUID of the target activity.
	 * @param child
	 *            The child to store
	 * @param ret The return value with errors or successes
	 */
	public void createChild(String targetActivityUuid,
			ActivityNodeTO child,
			ActivityManageCommandReturnValue ret, 
			ActivitiesImpersonationHelper impersonationHelper) {
		log.trace("entering(" + child + ", #atts: " + child.getAttachments().size() + ")");
		
		// a standalone attachment is wrapped in an entry.
		ActivityNodeTO original = child;
		if ( child instanceof ActivityAttachmentTO) {
			// A standalone attachment is posted as an entry that wraps it. The wrapper takes over
			// the attachment's content and is posted in its place.
			ActivityEntryTO entry = new ActivityEntryTO();
			entry.setName("Wrapper for Attachment " + child.getName());
			entry.setParent(child.getParent());
			entry.setContent(child.getContent());
			entry.addAttachment((ActivityAttachmentTO)child);
			child = entry;
		} 

		// load missing byte content of file attachments.
		StringBuilder errorBuilder = new StringBuilder();
		for (ActivityAttachmentTO att : child.getAttachments()) {
			// Only type 6 attachments without bytes are loaded here. Attachments that already
			// carry bytes are sent as they are.
			if ((att.getType() == 6)
					&& (att.getByteContent() == null)) {
				try {
					loadByteContent(att, att.getContentZipFile(), errorBuilder);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					errorBuilder
							.append("<br>Could not load byte content of attachment "
									+ att + " of activity node " + child);
				}
			}
		}
		// Links in the content are rewritten through the old-to-new handler before posting, so
		// they can point at items already created in the target.
		String content = oldToNew.replaceUrls(child.getContent(), true);
		child.setContent(content);
		
		// now tell the connections model where the child should be stored:
		ActivityNodeTO postedChild = targetRestService
				.postActivityNode(targetActivityUuid, child, oldToNew, impersonationHelper);
		if (postedChild != null) {
			// The new node is registered before its grandchildren are posted, so they and their
			// content can refer to it.
			oldToNew.registerOldToNew(original, postedChild);

			// recursion:
			for (ActivityNodeTO grandchild : child.getChildren()) {
			    // Each grandchild is created below the newly posted node rather than its original
			    // parent.
			    grandchild.setParent(postedChild);
			    ActivityManageCommandReturnValue temp = new ActivityManageCommandReturnValue();
			    createChild(targetActivityUuid, grandchild, temp, impersonationHelper);
			    if (!temp.getErrorMessage().isEmpty()) {
	                ret.setErrorMessage(ret.getErrorMessage() + "<br>"
	                        + temp.getErrorMessage());
	            }
			}
			
			// now the kudos thing:
			if (original.getKudosBoardPayload() != null
					&& (!original.getKudosBoardPayload().isEmpty())) {
				createKudosRest();
				String error = kudosRest == null ? "Cannot create the kudos REST handler." : kudosRest.postKudosBoardsMeta(postedChild.getUid(), original.getKudosBoardPayload());
				if (!error.isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + child
							+ ": " + error);
				}
			}
		} else {
			ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not post " + child);
		}
		log.trace("leaving");
	}

	/**
	 * Takes the originally-posted-by-String and replaces the placeholders with
	 * the corresponding data from the node.
	 * 
	 * @param originallyPostedBy
	 *            The export status-quo.
	 * @param node
	 *            The node we act upon.
	 * @param oldToNewHandler
	 *            The handler which gives information on how to replace the
	 *            URLs.
	 * @return The text with replaced placeholders and URLs.
	 */
	private String adjustOriginallyPostedBys(String originallyPostedBy,
			ActivityNodeTO node, CopyProcessOldToNewHandler oldToNewHandler) {

		String text = originallyPostedBy;
		if ((text == null) || (text.isEmpty())) {
			text = "($content)";
		}

		while (text.contains("($itemName)")) {
			text = text.replace("($itemName)", node.getOriginalActivityName());
		}
		while (text.contains("($date)")) {
			text = text.replace("($date)", node.getOriginalCreateDate());
		}
		while (text.contains("($owner)")) {
			text = text.replace("($owner)", node.getOriginalOwner());
		}
		text = text.replace("($content)", node.getContent());
		text = oldToNewHandler.replaceUrls(text, true);
		return text;
	}

	/**
	 * Tries to load the byte content of the give attachment. At first, the
	 * given zip-file is tried. If that fails the hard disk is used to get the
	 * data.
	 * 
	 * @param att
	 *            The attachment to read data into.
	 * @param contentZipFile
	 *            The file to get the content from, may be null.
	 * @param errorBuilder
	 *            The global error List, may not be null.
	 */
	private void loadByteContent(ActivityAttachmentTO att,
			FileTO contentZipFile, StringBuilder errorBuilder) {
		log.trace("entering(" + att + "," + contentZipFile + ")");
		// The zip entry path is "<originalActivityUuid>/<uid>". On success the method returns. A
		// null zip or a failed read falls back to loading from the model, and the zip error stays
		// in errorBuilder even if the fallback works.
		if (contentZipFile != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				log.trace("Activity: " + att.getOriginalActivityUuid());
				StreamUtils.writeInputStreamToOutputStream(contentDirectoryService.getIndividualFileFromZip(
						contentZipFile, att.getOriginalActivityUuid() + '/' + att.getUid()), out);

				att.setByteContent(out.toByteArray());
				out.close();
				return;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				errorBuilder
						.append(" Couldn't load attachment " + att + " byte content from content zip file " + contentZipFile + ": "
								+ e.getMessage() + "<br>");
			}
		}
		// this loads the content from the current configuration:
		log.trace("load from hard disk...");
		try {
			byte[] content = activitiesModelService
					.loadActivityNodeContent(att);
			att.setByteContent(content);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			errorBuilder.append("<br>Could not load file attachment " + att);
		}
	}

	/** The user which is given to us from the caller (the "owner"). */
	private String userName = "";

	/** The factory to get the local Connections REST services from. */
	@Autowired
	@Qualifier("restServiceFactory")
	protected RestServiceFactory fac;

	/** The "special" kudos REST service which handles the kudos boards. */
	private ActivitiesRestService kudosRest;

	/**
	 * The cloud server: rest services for cloud server.
	 */
	@Autowired
	@Qualifier("cloudRestServiceFactory")
	protected CloudRestServiceFactory cloudRestServiceFactory;

    @Override
    protected ContentDirectoryService getContentDirectoryService() {
        return contentDirectoryService;
    }

    /**
     * The single activity takes precedence, then the first one in the list. The command must carry
     * at least one of them, or act stays null.
     */
    @Override
    protected FileTO getZipfileFromCopyItem() {
        ActivityTO act = command.getActivity();
        if ( act == null && !command.getActivities().isEmpty() ) {
            act = command.getActivities().get(0);
        }
        return act.getContentZipFile();
    }
    
    @Override
    protected SystemControlService getApplicationModelService() {
        return applicationModelService;
    }

    /**
     * Activities have no communities model, so callers get null for both cloud and local.
     */
    @Override
    protected CommunitiesModelService getCommunitiesModelService(boolean cloud) {
        // no communities in activities.
        return null;
    }

    @Override
    protected RestServiceFactory getRestServiceFactory(boolean cloud) {
        // The cloud flag picks the cloud factory, and the local factory otherwise.
        if (cloud)
            return cloudRestServiceFactory;
        else
            return fac;
    }

    @Override
    protected ActivitiesRestService getRestserviceFromFactory(RestServiceFactory rsf) throws Exception {
        return rsf.createActivitiesRestService();
    }

    @Override
    public void executeCommand(ActivityManageCommand command, ActivityManageCommandReturnValue ret) throws Exception {
        // This must come first, because loadDetails reports progress under userName.
        this.userName = command.getLoggedInUser();
        // The impersonation helper is built from the target REST service's user, so
        // targetRestService has to be set before this runs.
        ActivitiesImpersonationHelper helper = new ActivitiesImpersonationHelper(this.targetRestService.getRESTUser());
        switch (command.getMode()) {
        case ActivityManageCommand.MODE_MERGE:
                ProgressState.addProgressMessage(command.getLoggedInUser(), "Merging the activities...");
                merge(command.getActivity(), ret, false, helper);
                ProgressState.addProgressMessage(command.getLoggedInUser(), "Restoring original REST-user rights...");
                break;
            case ActivityManageCommand.MODE_LOAD_DETAILS:
                loadDetails(command.getActivities(), ret, false);
                break;
            case ActivityManageCommand.MODE_COPY:
                ProgressState
                        .setProgressMessage(command.getLoggedInUser(),
                                "Copying the activities...");
                copy(command.getActivity(), ret, helper);
                ProgressState.addProgressMessage(command.getLoggedInUser(),
                        "Done.");
                break;
            case ActivityManageCommand.MODE_MOVE_TO_COMMUNITY:
                ProgressState.setProgressMessage(command.getLoggedInUser(),
                        "Copying the activities to community...");
                // The requested community is captured per UID before loadDetails, because
                // loadDetails adds freshly loaded activity objects to ret instead of the ones in
                // the command. If two activities share a UID, the later community wins.
                HashMap<String, CommunityTO> uuidToCommunityMapping = new HashMap<String, CommunityTO>();
                for (ActivityTO a : command.getActivities()) {
                    uuidToCommunityMapping.put(a.getUid(), a.getCommunity());
                }
                // Activities without a UID only produce an error from loadDetails, so they are
                // never copied.
                loadDetails(command.getActivities(), ret, false);
                for (ActivityTO a : ret.getActivities()) {
                    ActivityManageCommandReturnValue temp = new ActivityManageCommandReturnValue();
                    log.trace("About to move " + a + " to community ");
                    // Null entries in ret are skipped so the remaining activities are still
                    // copied.
                    if (a == null) {
                        log.error("Tried to copy null");
                        continue;
                    }
                    a.setCommunity(uuidToCommunityMapping.get(a.getUid()));
                    // This overload takes a boolean and marks the activity as a community
                    // activity. copyActivity then skips adding the old members and names the
                    // community in its log line.
                    a.setCommunity(true);
                    ProgressState.addProgressMessage(command.getLoggedInUser(),
                            "Copying " + a.getName() + " to " + a.getCommunity()
                                    + "...");
                    // Each copy collects errors in its own return value, and they are appended so
                    // earlier failures are kept.
                    copy(a, temp, helper);
                    if (!temp.getErrorMessage().isEmpty()) {
                        ret.setErrorMessage(ret.getErrorMessage() + "<br>"
                                + temp.getErrorMessage());
                    }
                }
                break;
            case ActivityManageCommand.MODE_LOAD_DETAILS_INCL_BYTE_CONTENT:
                loadDetails(command.getActivities(), ret, true);
                break;
            // Any mode other than 0 to 4 is rejected.
            default:
                throw new SharedException("",
                        "Command mode " + command.getMode()
                                + " is not supported!");
        }
    }

    @Override
    protected String getImportXmlFileName() {
        return "activity.xml";
    }

}
