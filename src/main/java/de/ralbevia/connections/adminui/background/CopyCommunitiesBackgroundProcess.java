/*
 * Runs a batched background process that copies the content of one or more source communities,
 * loaded live or from zip exports, into target communities, one widget at a time. initCopyProcess
 * reads the saved process details, builds the exclusion map of item UUIDs, sets aside widgets
 * whose saved progress records DONE or ERROR, and sorts the rest into a fixed type order. Each
 * checkBatch call takes the next pending widget, dispatches on its type to a merge method,
 * persists the old-to-new mappings and the widget's progress, and returns a percentage. The merge
 * methods share a cache of loaded communities, one member map handed to every content load, and
 * the inherited old-to-new handler, so mappings registered by earlier widgets are available when
 * later widgets rewrite links.
 */
package de.ralbevia.connections.adminui.background;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.XCCModelService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.ImportService;
import de.ralbevia.connections.adminui.service.LoadService;
import de.ralbevia.connections.adminui.service.impl.ImportServiceImpl;
import de.ralbevia.connections.adminui.service.rest.FilesRestService;
import de.ralbevia.connections.adminui.service.utils.BackgroundProcessDataSaveHelper;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.CopyInBackgroundProcessCommand;
import de.ralbevia.connections.adminui.shared.command.activities.ActivityManageCommand;
import de.ralbevia.connections.adminui.shared.command.activities.ActivityManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogManageCommand;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.CommunitiesManageCommand;
import de.ralbevia.connections.adminui.shared.command.communities.CommunitiesManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.CommunityWidgetContentCommand;
import de.ralbevia.connections.adminui.shared.command.communities.CommunityWidgetContentCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.EditCommunityCommand;
import de.ralbevia.connections.adminui.shared.command.communities.EditCommunityCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommand;
import de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommand;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.to.CommunityBookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityRichContentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityStatusUpdateCommentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityStatusUpdateTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.utils.StreamUtils;
import de.ralbevia.connections.adminui.xcc.to.ContainerTO;
import de.ralbevia.connections.adminui.xcc.to.XccWidgetTO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Copies or merges the widget contents of source communities into a target community, one widget per batch.
 */
@Service("copyCommunity")
@Scope(value="singleton")
public class CopyCommunitiesBackgroundProcess extends CopyBackgroundProcess {

	/**
	 * Prefixed to each name in the widget name list to build the detail keys that
	 * getProcessDefinitionProperties asks the store for; for a name "x" the key is
	 * "widgetDefId_x".
	 */
	public static final String PREFIX_WIDGET_KEY = "widgetDefId_";
	// order in which the widget types are merged
	private static final byte [] COPY_WIDGETS_ORDER = new byte[] {
		6, 0, 7, 1, 2, 3, 5, 15, 4, 8, 20, 9, 10, 16, 11, 12, 13, 14, 18,
		19, 21, 17
	};
	
	@Autowired
	protected ActivitiesModelService activitiesModelService;
	@Autowired
	protected ImportService importService;
	@Autowired
	protected ContentDirectoryService contentDirectoryService;
	@Autowired
	protected LoadService loadService;

	/**
	 * Maps a community UUID to the path of the zip it was exported to. initCopyProcess replaces it
	 * from the saved details rather than clearing it. getCommunity imports from the zip when an
	 * entry exists, and otherwise loads the community through the load-communities command.
	 */
	private HashMap<String,String> communityToZipfileMap = new HashMap<>();
	/**
	 * Cache of loaded communities keyed only by UUID, shared by source and target lookups.
	 * getCommunity fills it, including every community and direct subcommunity found in an
	 * imported zip. destroyProcess clears it.
	 */
	private HashMap<String,CommunityTO> communities = new HashMap<>();
	/**
	 * Widgets still to process, in merge order. initCopyProcess rebuilds this list, and
	 * currentIndex points at the next entry.
	 */
	protected List<CommunityWidgetTO> communityWidgets = new ArrayList<>();
	@Autowired
	protected CommandDispatcherService commandService;
	/**
	 * Widgets that need no further work: those whose saved progress already had DONE or ERROR,
	 * plus each widget handled during this run. checkBatch skips any widget found here.
	 */
	private Set<CommunityWidgetTO> noMergeWidgets = new HashSet<>();
	/**
	 * Index of the next widget in communityWidgets. checkBatch advances it before doing the work,
	 * so after the last widget it equals the list size and the returned progress reads 100.
	 */
	protected int currentIndex=0;
	/**
	 * Maps a fully qualified transfer-object class name to the UUIDs of items that must not be
	 * copied. It is filled from the "doNotPostItems" detail, and each merge method looks up the
	 * entry for its item class's getName().
	 */
	private HashMap<String, List<String>> doNotCopyItems = new HashMap<>();
	@Autowired
	protected BackgroundProcessService backgroundProcessService;
	@Autowired
	protected BlogsModelService blogsModelService;
	@Autowired
	@Qualifier("filesModelService")
	protected FilesModelService filesModelService;
	@Autowired
	protected HomepageModelService homepageModelService;
	@Autowired
	protected WikisModelService wikisModelService;
	@Autowired
	protected XCCModelService xccModelService;
	/**
	 * The same map instance is handed to every content load command in this process, so members
	 * recorded by one widget's load are visible to the loads of later widgets.
	 */
	private HashMap<String, MemberTO> sourceSystemLoadedMembers = new HashMap<>();
	
	/**
	 * True only when the first entry of the "sourceIsInternal" detail is exactly "true".
	 * mergeHighlights passes it on when it copies page metadata.
	 */
	protected boolean sourceCommunityIsInternal;

	/**
	 * Registers the process under the copy-community process type.
	 */
	public CopyCommunitiesBackgroundProcess() {
		super(BackgroundProcessTypes.PROCESS_COPY_COMMUNITY);
	}
	/**
	 * Lets a subclass run the same logic under another process id.
	 */
	public CopyCommunitiesBackgroundProcess(byte processId) {
		super(processId);
	}

	/**
	 * Clears the per-run collections once the process ends. initCopyProcess fills them again on
	 * the next start.
	 */
	@Override
	protected void destroyProcess() {
		communityWidgets.clear();
		noMergeWidgets.clear();
		communities.clear();
		doNotCopyItems.clear();
	}
	
	/**
	 * Takes the next widget that is not already finished, runs the merge method for its type, and
	 * records the outcome. Trace with three widgets where the first is finished: index 0 yields
	 * w0, which is skipped, so w1 is taken and index becomes 2; the method returns 100*2/3 = 66.
	 * The next call handles w2 and returns 100. A further call finds index equal to size and
	 * returns 100 without doing any work.
	 */
	@Override
	protected byte checkBatch() throws Exception {
		// Reads the widget and advances the index in one step. Once the list is exhausted, widget
		// is null.
		CommunityWidgetTO widget = currentIndex<communityWidgets.size() ? communityWidgets.get(currentIndex++) : null;
		// Skips finished widgets only while more entries remain after the current one.
		while (noMergeWidgets.contains(widget) && currentIndex<communityWidgets.size()) {
			widget = communityWidgets.get(currentIndex++);
		}
		// The end is reached only when no widget was fetched and the index has already run past
		// the last entry.
		if (widget==null && currentIndex==communityWidgets.size()) { 
			return 100;
		}

		// Empty messages mean success. Every merge method returns its problems as text instead of
		// throwing where it can.
		String errorMessage="";
		String infoMessage="";
		// Any exception from a merge method is caught here, so one failing widget records an error
		// message instead of stopping the whole process.
		try {
			switch (widget.getType()) {
			case CommunityWidgetTO.CONNECTIONS_WIDGET_ACTIVITIES:
				errorMessage = mergeActivitiesWidget(widget);
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_BLOGS:
				errorMessage = mergeBlogsWidget(widget);
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_IDEATION:
				errorMessage = mergeIdeationBlogsWidget(widget);
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_BOOKMARKS:
				errorMessage = mergeBookmarks(widget);
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_EVENTS:
				errorMessage = mergeEvents(widget);
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_FEEDS:
				// The feeds widget is only recorded with an info message. Its progress is still
				// saved below like any other widget.
				infoMessage = "Feeds widget content has already been taken care of in bookmarks widget.";
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_FILES:
				errorMessage = mergeFiles(widget);
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_FORUMS:
				errorMessage = mergeForums(widget);
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_GALLERY:
			case CommunityWidgetTO.CONNECTIONS_WIDGET_LIBRARY:
			case CommunityWidgetTO.CONNECTIONS_WIDGET_MEDIA_GALLERY:
			case CommunityWidgetTO.CONNECTIONS_WIDGET_RECENT_UPDATES:
			case CommunityWidgetTO.CONNECTIONS_WIDGET_RELATED_COMMUNITIES:
			case CommunityWidgetTO.CONNECTIONS_WIDGET_SUBCOMMUNITIES:
			case CommunityWidgetTO.CONNECTIONS_WIDGET_MEMBERSSUMMARY:
			case CommunityWidgetTO.CONNECTIONS_WIDGET_TAGS:
			// These types fall through with empty messages, so they are recorded with no error and
			// no copying happens.
			case CommunityWidgetTO.CONNECTIONS_WIDGET_IMPORTANT_BOOKMARKS:
				// nothing to merge for these widget types
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_STATUS_UPDATES:
				errorMessage = mergeStatusUpdates(widget);				
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_WIKIS:
				errorMessage = mergeWikis(widget);
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_DESCRIPTION:
				errorMessage = updateCommunityDescription(widget);
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_RICHCONTENT:
				errorMessage = updateRichContentWidget(widget);
				break;
			case CommunityWidgetTO.CONNECTIONS_WIDGET_HIGHLIGHTS:
				errorMessage = mergeHighlights(widget);
				break;
			// A type with no case is not copied. Its error message is stored in the widget's
			// progress.
			default:
				errorMessage="Unknown widget type "+widget.getType();
				break;
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			errorMessage = "Could not merge " + widget + ": " + e.getMessage();
		}
		// Persists the old-to-new mappings after every widget, whether it succeeded or not.
		saveNewOldToNewMappings();
		// Builds the progress record for this widget from its messages. initCopyProcess later
		// reads these records through the widget's progress key to decide which widgets to skip on
		// a restart.
		HashMap<String, List<String>> newDetails = BackgroundProcessDataSaveHelper.copyCommunitySaveWidgetProgress(widget, errorMessage, infoMessage);
		backgroundDAO.saveProcessData(getProcessId(), newDetails);
		// Marks the widget as handled in this run, so a later checkBatch passes over it.
		noMergeWidgets.add(widget);
		// The product is computed as an int before the cast. For example, 5 of 8 widgets gives
		// 500/8 = 62. The size is above zero here because a widget was fetched.
		return (byte) (100 * currentIndex / communityWidgets.size());
	}
	
	/**
	 * Rebuilds the target community's highlights page from its source pages. Each source page is
	 * loaded live through the xcc model service when its zip path is empty, and otherwise from the
	 * zip. Inside one xcc transaction the method copies metadata when exactly one page loaded,
	 * deactivates every widget already on the target page, and adds every source widget through
	 * the old-to-new handler. It returns an empty string on success and a message otherwise. An
	 * exception aborts the transaction.
	 */
	private String mergeHighlights(CommunityWidgetTO widget) {
		log.trace("entering(" + widget.getUid()+")");
		try {
			// Each parsed entry holds the community UUID at index 0, the zip path at index 1
			// (empty when the source is live), and, as updateRichContentWidget uses it, the source
			// widget id at index 2.
			List<String[]> sources = widget.getSourceCommunityUuidsParsed();
			if (sources.isEmpty()) {
				log.trace("There are no sources listed.");
				return "";  // This can happen if the original community does not have any widget of this type.
			}
			
			// load source highlights
			CommunityTO targetCommunity = getTargetCommunity(widget.getCommunityUuidWithoutZipfile());
			
			List<String[]> communityUuids = widget.getSourceCommunityUuidsParsed();
			List<ContainerTO> sourceHighlights = new ArrayList<>();
			for (String[] commInfo : communityUuids) {
				String commUuid = commInfo[0];
				String zipFilePath = commInfo[1];
				try {
					ContainerTO highlight = null;
					if (zipFilePath.isEmpty()) {
						highlight = xccModelService.getHighlightsPageConfig(commUuid);
					} else {
						FileTO zipFile = new FileTO();
						zipFile.setFileSystemUrl(zipFilePath);
						highlight = importService.loadHighlightsPage(commUuid, zipFile);
					}	
					if (highlight != null) {
						sourceHighlights.add(highlight);
					}
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
			
			// Reached only when no source page could be loaded at all.
			if (sourceHighlights.isEmpty()) {
				return "No source highlights pages could be loaded. If you think this is an error, please check the server logs on debug level.";
			}
			
			// Get the target highlight page object
			ContainerTO targetHighlight = null;
			// A missing target page returns before the transaction is begun, so nothing is
			// changed.
			try {
				targetHighlight = xccModelService.getHighlightsPageConfig(targetCommunity.getUid());
			} catch (Exception e) {
				log.error("No target community highlights page found: " + e.getMessage(), e);
				return "Target community does not have a highlights page - no content can be merged.";
			}

			// Set meta data to target highlight only if there is just one source highlights page
			xccModelService.beginTransaction();
			// With two or more source pages, the target page keeps its own metadata, and only the
			// widgets are merged.
			if (sourceHighlights.size() == 1) {
				ContainerTO source = sourceHighlights.get(0);
				xccModelService.setContainerMetadata(targetHighlight, source, sourceCommunityIsInternal);
			} 
			
			// Set everything inactive
			xccModelService.deactivateAllXccWidgets(targetHighlight);

			// Create and map widgets
			for (ContainerTO source : sourceHighlights) {
				// Every widget of every loaded source page goes onto the same target page, so
				// widgets from several sources end up side by side.
				for (XccWidgetTO w : source.widgets.values()) {
					this.xccModelService.addXccWidget(targetHighlight, w, targetCommunity, oldToNewHandler);
				}
			}
			// The transaction is ended only after every widget has been added. An exception thrown
			// before this point reaches the outer catch, which calls abortTransaction.
			xccModelService.endTransaction();
			log.trace("Successfully copied highlights page.");
			return "";
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			xccModelService.abortTransaction();
			return "Could not update highlights: " + e.getMessage();
		}
	}

	
	/**
	 * Copies one rich text widget from the first listed source into the matching target widget. A
	 * first load without details finds the source content whose widget id matches, and the target
	 * content is parsed from the target widget's "wikicommunity" item. A second load with details
	 * returns the embedded images, which are posted as target community files and mapped. The
	 * source XHTML then has its URLs rewritten through the old-to-new handler and is written to
	 * the target widget.
	 */
	private String updateRichContentWidget(CommunityWidgetTO widget) {
		log.trace("entering(" + widget.getUid()+")");
		try {
			List<String[]> sources = widget.getSourceCommunityUuidsParsed();
			if (sources.isEmpty()) {
				log.trace("There are no sources listed.");
				return "";  // This can happen if the original community does not have any widget of this type.
			}
			// Only the first source entry's widget id is used. Any further source entries are
			// ignored by this method.
			String sourceWidgetId = sources.get(0)[2];
			log.trace("Source widget ID: " + sourceWidgetId);
			// get the source file (contents) of the original rich text widget
			CommunityWidgetContentCommand content = new CommunityWidgetContentCommand();
			content.setSourceCommunityUuids(widget.getSourceCommunityUuids());
			content.setLoadDetails(false);
			content.setLoadDummyUsers(false);
			content.setLoadedMembersMap(sourceSystemLoadedMembers);
			content.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_RICHCONTENT);
			// A non-empty error from the load is returned as the widget's error, and nothing is
			// written.
			CommunityWidgetContentCommandReturnValue contentRet = (CommunityWidgetContentCommandReturnValue) commandService.execute(content);
			if (!contentRet.getErrorMessage().isEmpty()) {
				return contentRet.getErrorMessage();
			}
			List<AbstractTO> originalWidgets = contentRet.getFeatures();
			CommunityRichContentTO sourceContent = null;
			for (AbstractTO a : originalWidgets) {
				// Every feature of a rich content load is cast to CommunityRichContentTO. The loop
				// stops at the first one whose widget id matches.
				CommunityRichContentTO richWidget = (CommunityRichContentTO) a;
				if (sourceWidgetId.equals(richWidget.getWidgetId())) {
					sourceContent = richWidget;
					break;
				}
			}
			if (sourceContent==null) {
				String error = "Unable to find source content file - the original probably does not have any content.";
				log.error(error);
				return error;
			}
			
			// get the target file
			CommunityTO targetCommunity = getTargetCommunity(widget.getCommunityUuidWithoutZipfile());
			CommunityRichContentTO targetContent = null;

			// The target widget is found by the same UID as the widget being processed, among the
			// cached target community's widgets.
			for (CommunityWidgetTO w : targetCommunity.getWidgets()) {
				if (w.getUid().equals(widget.getUid())) {
					String json = w.getItemSet().get("wikicommunity");
					targetContent = ImportServiceImpl.parseRichContentWidgetJson(json); 
					break;
				}
			}
			
			if (targetContent == null) {
				// Thrown into the outer catch, which returns it as "Could not update rich content:
				// ...".
				throw new Exception("Could not load the target content");
			}
			
			// register to the map
			oldToNewHandler.registerOldToNew(sourceContent, targetContent);
			StringBuilder errorBuilder = new StringBuilder();
			
			// get the binary images inside the old widget
			content.setLoadDetails(true);
			content.setSortOrder(sourceContent.getName());
			contentRet = (CommunityWidgetContentCommandReturnValue) commandService.execute(content);
			if (!contentRet.getErrorMessage().isEmpty()) {
				log.trace(contentRet.getErrorMessage());
				// A failed image load only adds a note. The method still goes on to write the text
				// with whatever features came back.
				errorBuilder.append("Could not load potential images in widget");
			}
			// create the images
			createFilesTargetRestService();
			for (AbstractTO feature : contentRet.getFeatures()) {
				try {
					FileTO richTextImage = (FileTO) feature;
					// Each image gets the source content's UID as its library UUID before it is
					// posted to the target community.
					richTextImage.setLibraryUuid(sourceContent.getUid());
					FileTO postedImage = targetFilesRestService.createCommunityFile(richTextImage, targetCommunity.getUid());
					if (postedImage == null) {
						throw new Exception("Could not post image " + richTextImage);
					}
					// Records the image with the first source community's UUID, so replaceUrls can
					// swap links to the old image for the posted one.
					oldToNewHandler.registerOldToNewRichcontent(richTextImage, sources.get(0)[0], postedImage);
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					errorBuilder.append("<br>" + e.getMessage());
				}
			}
			// Called before targetCommunitiesRestService is used for the update below.
			createCommunitiesTargetRestService();
			String xhtml = sourceContent.getDescription();
			xhtml = oldToNewHandler.replaceUrls(xhtml, true);
			
			// update the rich content on the target
			String error = targetCommunitiesRestService.updateRichContentWidget(targetCommunity.getUid(), targetContent, xhtml);
			// An update error is returned on its own. Image errors collected earlier are returned
			// only when the update itself succeeds.
			if (!error.isEmpty()) {
				return error;
			}
			return errorBuilder.toString();
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return "Could not update rich content: " + e.getMessage();
		}
	}

	/**
	 * Rewrites the links in the target community's description through the old-to-new mappings
	 * collected so far. It sends an update-description command only when the text actually
	 * changed. A null description is logged and left alone.
	 */
	private String updateCommunityDescription(CommunityWidgetTO widget) {
		log.trace("entering(" + widget.getCommunityUuidWithoutZipfile()+")");
		try {
			CommunityTO targetComm = getTargetCommunity(widget.getCommunityUuidWithoutZipfile());
			String description = targetComm.getDescription();
			if (description == null) {
				log.info("Description of community " + targetComm + " is null - it will not be updated.");
				return "";
			}
			String newDescription = oldToNewHandler.replaceUrls(description, true);
			// if it changed, update, otherwise do not bother
			if (description.equals(newDescription)) {
				return "";
			}
			
			// Changes the cached CommunityTO in place, so later getTargetCommunity calls return
			// the new description.
			targetComm.setDescription(newDescription);
			CommunitiesManageCommand command = new CommunitiesManageCommand();
			command.setMode(CommunitiesManageCommand.MODE_UPDATE_DESCRIPTION);
			command.setCloudViewId(targetCloudViewId);
			command.setCommunity(targetComm);
			command.setLogComment("Update links in description to preserve after copying");
			command.setLogUser(logUser);
			command.setLogDescription(logDescription);
			CommunitiesManageCommandReturnValue ret = (CommunitiesManageCommandReturnValue) commandService.execute(command);
			return ret.getErrorMessage();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// An exception returns only its message, without the prefixes other merge methods add.
			return e.getMessage();
		}
	}


	/**
	 * Loads the source wikis with details, drops excluded ones, and gathers all their child pages
	 * under a single target wiki object. On a cloud target that object is built from the target
	 * widget instance id; otherwise it is the first wiki found for the target community. A merge
	 * command starts the separate wiki-copy background process, and this method polls until that
	 * process has finished. It then fetches the process data, loads that process's old-to-new
	 * UUIDs, and returns an HTML summary as the widget's message.
	 */
	private String mergeWikis(CommunityWidgetTO widget) throws Exception {
		// No source communities means there is nothing to merge, so no wiki process is started.
		if (widget.getSourceCommunityUuids().isEmpty()) {
			return "";
		}
		CommunityWidgetContentCommand content = new CommunityWidgetContentCommand();
		content.setSourceCommunityUuids(widget.getSourceCommunityUuids());
		content.setLoadDetails(true);
		content.setLoadDummyUsers(false);
		content.setLoadedMembersMap(sourceSystemLoadedMembers);
		content.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_WIKIS);
		CommunityWidgetContentCommandReturnValue contentRet = (CommunityWidgetContentCommandReturnValue) commandService.execute(content);
		// fill wiki with entries
		List<WikiTO> wikis = new ArrayList<>();

		// Exclusions are looked up under WikiTO's class name. A missing entry becomes an empty
		// list, so every wiki is kept.
		List<String> doNotCopyUuids = doNotCopyItems.get(WikiTO.class.getName());
		if (doNotCopyUuids == null) {doNotCopyUuids = new ArrayList<>();}
		log.trace("Do not copy " + doNotCopyUuids);

		for (AbstractTO a : contentRet.getFeatures()) {
			if (! doNotCopyUuids.contains(a.getUid())) {
				wikis.add((WikiTO) a);
			}
		}
		
		WikiTO targetCommWiki=null;
		// On a cloud target the wiki object carries only the target widget instance id, set as
		// both label and UID.
		if (targetIsCloud) {
			targetCommWiki = new WikiTO();
			targetCommWiki.setLabel(getTargetCommunityWidgetInstanceId(widget)); // must equal widget id
			targetCommWiki.setUid(getTargetCommunityWidgetInstanceId(widget)); // must equal widget id
		} else {
			List<FilterTO> filterSets = new ArrayList<>();
			FilterTO filter = new FilterTO();
			filterSets.add(filter);
			filter.put("community", widget.getCommunityUuidWithoutZipfile());
			// Asks for one wiki (offset 0, count 1) filtered by the target community and sorted by
			// name, and takes the first result.
			targetCommWiki = (WikiTO) wikisModelService.getWikis(filterSets, 0, 1, true, "name").get(0);
		}
		// Appends the pages of every source wiki to the target wiki's own child list, so a single
		// merge command carries them all.
		for (WikiTO wiki : wikis) {
			targetCommWiki.getChildren().addAll(wiki.getChildren());
		}
		log.trace("targetCommWiki has " + targetCommWiki.getChildren().size() + " children.");

		
		WikiManageCommand command = new WikiManageCommand();
		command.setMode(WikiManageCommand.MODE_MERGE_WIKI);
		command.getWikis().add(targetCommWiki);
		command.setLogComment("Merge wiki pages for community merging purposes");
		command.setLogDescription(logDescription);
		command.setLogInformation("Merge wikis " + wikis + " into community wiki " + targetCommWiki);
		command.setLoggedInUser(logUser);
		command.setOriginallyPostedByHTML(originallyPostedHtml);
		command.setOriginallyPostedByText(originallyPostedText);
		command.setUseImpersonation(true);
		command.setCloudViewId(targetCloudViewId);
        // Converts the inherited timings by integer division. For example, a batchRunTimeMs of
        // 300000 gives 5 minutes, and a sleepTime of 2500 gives 2 seconds.
        HashMap<String, String> processMap = command.getCopyProcessStandardKeysWithLogInfo((int)(batchRunTimeMs/(1000 * 60)), waitAfterRESTCalls, (int)(sleepTime /1000), originallyPostedHtml, originallyPostedText);
        // These switches are passed to the wiki-copy process as the string "true".
        processMap.put("copyAttachments", "true");
        processMap.put("copyComments", "true");
        processMap.put("impersonation", "true");
        processMap.put("mergeIntoHierarchy", "true");
        processMap.put("hasCommunityUuidsToReplace", "true");
		command.setCopyWikiConfiguration(processMap);
		// The wikis returned here are handed back to the command once the wiki process has
		// finished.
		WikiManageCommandReturnValue ret = (WikiManageCommandReturnValue) commandService.execute(command);
		// wait until it has been copied. The process stays at state 3 until its own thread has begun
		// and marked it 1; until this run has ended, its done date reads "-".
		BackgroundProcessTO process = backgroundProcessService.getCurrentStatus(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES);
		// Blocks this batch, polling every ten seconds while process 2 has not begun or its state is
		// 1. An interrupt ends the wait early and fails this widget.
		while (process.getState()==BackgroundProcessTO.STATE_IS_RUNNING || (process.getState()==BackgroundProcessTO.STATE_WAS_STOPPED && "-".equals(process.getDoneDate()))) {
			synchronized (this) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					log.error(e.getMessage(), e);
					Thread.currentThread().interrupt();
					throw e;
				}
				// The wiki process status is read again after each ten-second pause, and the loop
				// condition is checked against the fresh value.
				process = backgroundProcessService.getCurrentStatus(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES);
			}
		}
		// run the post operations on the copied wikis
		command.setMode(WikiManageCommand.MODE_GET_BACKGROUND_PROCESS_DATA);
		// The same command is reused in a data-fetch mode with the wikis from the first call. The
		// wikis it returns go into the HTML summary.
		command.setWikis(ret.getWikis());
		ret = (WikiManageCommandReturnValue) commandService.execute(command);
		List<WikiTO> errorWikis = ret.getWikis();
		// load the old-to-new uuids of the wiki copy process
		loadOldToNewUuids(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES);
		// Reads the wiki process's stored details under the wiki command's key list, for the
		// summary below.
		HashMap<String, List<String>> processData = backgroundDAO.getDetails(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, null, WikiManageCommand.BACKGROUND_PROCESS_KEYS);
		return CopyWikiPagesBackgroundProcess.parseBackgroundProcessWikiResultsToHTML(errorWikis, loadService, processData);
	}
	/**
	 * Loads the source forums with details, drops excluded ones, and copies each forum into the
	 * target community with a single reused ForumManageCommand. Each forum's error or exception is
	 * appended as an HTML line, and the loop goes on to the next forum.
	 */
	private String mergeForums(CommunityWidgetTO widget) throws Exception {
		CommunityTO targetCommunity = getTargetCommunity(widget.getCommunityUuidWithoutZipfile());
		String errorMessage="";
		CommunityWidgetContentCommand content = new CommunityWidgetContentCommand();
		content.setSourceCommunityUuids(widget.getSourceCommunityUuids());
		content.setLoadDetails(true);
		content.setLoadDummyUsers(false);
		content.setLoadedMembersMap(sourceSystemLoadedMembers);
		content.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_FORUMS);
		CommunityWidgetContentCommandReturnValue contentRet = (CommunityWidgetContentCommandReturnValue) commandService.execute(content);
		List<ForumGeneralTO> forums = new ArrayList<>();

		List<String> doNotCopyUuids = doNotCopyItems.get(ForumGeneralTO.class.getName());
		if (doNotCopyUuids == null) {doNotCopyUuids = new ArrayList<>();}
		
		for (AbstractTO a : contentRet.getFeatures()) {
			if (! doNotCopyUuids.contains(a.getUid())) {
				// The topics count in this log line prints the forum's whole child list.
				log.trace("Loaded form " + a + " - #topics: " + (((ForumGeneralTO) a).getChildren()));
				forums.add((ForumGeneralTO) a);
			}
		}
		// With nothing left after exclusions, no command is sent.
		if (forums.isEmpty()) {
			return "";
		}
		ForumManageCommand command = new ForumManageCommand();
		command.setMode(ForumManageCommand.MODE_COPY_FORUMS);
		command.setCloudViewId(targetCloudViewId);
		for (ForumGeneralTO f : forums) {
			// The loaded forum object is pointed at the target community before it is sent as the
			// copy source.
			f.setCommunity(targetCommunity);
			// Every setter runs again for each forum, so the reused command always carries the
			// current forum and the shared old-to-new handler.
			command.setForum(f);
			command.setOriginallyPostedByHTML(originallyPostedHtml);
			command.setLogComment("For community copying purposes");
			command.setLogInformation("Copy forum " + f + " to community " + targetCommunity);
			command.setLogDescription(logDescription);
			command.setLogUser(logUser);
			command.setOldToNewMapping(oldToNewHandler);
			try {
				ForumManageCommandReturnValue ret = (ForumManageCommandReturnValue) commandService.execute(command);
				// Errors are joined with "<br>", because the stored messages are shown as HTML.
				if (!ret.getErrorMessage().isEmpty()) {errorMessage+="<br>"+ret.getErrorMessage();}
			} catch (Exception e) {
				log.error(e.getMessage(),e);
				errorMessage+="<br>Could not copy forum "+f+": "+e.getMessage();
			}
		}
		return errorMessage;
	}

	/**
	 * Posts every non-excluded source file into the target community, then recreates the source
	 * folder tree and places the posted files into it. A file's bytes come from the live source
	 * when it has a file id, and otherwise from its zip. A name clash is retried with numeric
	 * prefixes, and every posted file is registered with the old-to-new handler. Problems are
	 * collected as HTML lines and returned.
	 */
	private String mergeFiles(CommunityWidgetTO widget) throws Exception  {
		log.trace("entering");
		StringBuilder errorBuilder = new StringBuilder();
		
		// LOAD FILES
		CommunityWidgetContentCommand content = new CommunityWidgetContentCommand();
		content.setSourceCommunityUuids(widget.getSourceCommunityUuids());
		content.setLoadDummyUsers(false);
		content.setLoadDetails(true);
		content.setLoadedMembersMap(sourceSystemLoadedMembers);
		content.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_FILES);
		CommunityWidgetContentCommandReturnValue contentRet = (CommunityWidgetContentCommandReturnValue) commandService.execute(content);
		List<FileTO> files = new ArrayList<>();

		List<String> doNotCopyUuids = doNotCopyItems.get(FileTO.class.getName());
		if (doNotCopyUuids == null) {doNotCopyUuids = new ArrayList<>();}
		log.trace("Do not copy " + doNotCopyUuids);
		
		for (AbstractTO f : contentRet.getFeatures()) {
			if (! doNotCopyUuids.contains(f.getUid())) {
				files.add((FileTO) f);
			}
		}
		// One FilesRestService instance from the target factory serves both the file posts and the
		// folder creation.
		FilesRestService rest = getTargetRestServiceFactory().createFilesRestService();
		InputStream in;
		ByteArrayOutputStream out;
		// Maps each original file UID to its posted copy. createFolders reads it to put the new
		// files into the new folders.
		HashMap<String, FileTO> originalToPostedUuidMapping = new HashMap<>();
		boolean foundTargetCommunityLibId=false;
		for (FileTO f : files) {
			try {			
				in = null;
				// A file id means the content is read from the live source. Otherwise it is taken
				// from the zip at "<fileSystemId>/<summary>", falling back to the name when the
				// summary is null.
				if (f.getFileId()!=null && !f.getFileId().isEmpty()) {
					in = loadService.loadFileByteContent(f.getFileId());
				} else {
					String zipfileUrl = f.getFileSystemUrl();
					FileTO zipFile = new FileTO();
					zipFile.setFileSystemUrl(zipfileUrl);
					String filename = f.getSummary();
					if (filename==null) {filename = f.getName();}
					in = contentDirectoryService.getIndividualFileFromZip(zipFile, f.getFileSystemId() + "/" + filename); 

				}
				out = new ByteArrayOutputStream();
				StreamUtils.writeInputStreamToOutputStream(in, out);
				// The whole file content is buffered in memory before the post.
				f.setByteContent(out.toByteArray());
				out.close();
				// A null result is treated as a name clash, which the retry loop and the 409
				// message below assume.
				FileTO posted = rest.createCommunityFile(f, widget.getCommunityUuidWithoutZipfile());
				if (posted == null) {
					String originalFilename = f.getName();
					// Retries up to ten times with a digit in front of the original name. For
					// example, "report.pdf" becomes "0report.pdf", then "1report.pdf", up to
					// "9report.pdf". Prefixes do not stack, because originalFilename is captured
					// once.
					int i=0;
					while (i < 10 && posted == null) {
						f.setName(i+originalFilename);
						log.debug("409 - file '"+originalFilename+"' already exists. Try with "+f.getName());
						posted = rest.createCommunityFile(f, widget.getCommunityUuidWithoutZipfile());
						i++;
					}
				}
				if (posted==null) {
					// After eleven failed posts, the message quotes the last name tried, such as
					// "9report.pdf".
					errorBuilder.append("<br>Response 409: a file with name '" + f.getName() + "' already exists in this community.");
				} else {
					// Only files that were actually posted enter the mappings, so createFolders
					// leaves out the rest.
					originalToPostedUuidMapping.put(f.getUid(), posted);
					oldToNewHandler.registerOldToNew(f, posted);
				}
			} catch (Exception e) {
				log.error(e.getMessage(),e);
				errorBuilder.append("<br>Could not post file "+f.toExtendedString()+": "+e.getMessage());
			}
		}
		
		// load folders
		content = new CommunityWidgetContentCommand();
		// Folders come from a second load of the folders widget type. Exclusions are not applied
		// to folders.
		content.setSourceCommunityUuids(widget.getSourceCommunityUuids());
		content.setLoadDetails(true);
		content.setLoadDummyUsers(false);
		content.setLoadedMembersMap(sourceSystemLoadedMembers);
		content.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_FOLDERS);
		contentRet = (CommunityWidgetContentCommandReturnValue) commandService.execute(content);
		List<FolderTO> folders = new ArrayList<>();
		for (AbstractTO f : contentRet.getFeatures()) {
			folders.add((FolderTO) f);
		}
		// Starts the recursion at the top level with no parent folder.
		errorBuilder.append(createFolders(folders, rest,widget.getCommunityUuidWithoutZipfile(), null, originalToPostedUuidMapping));
		return errorBuilder.toString();
	}

	/**
	 * Parses stored old-to-new entries of the form "old:_:new". For example, "a:_:b" maps a to b.
	 * An entry that does not split into exactly two parts is logged and skipped, such as
	 * "a:_:b:_:c". "a:_:" is also skipped, because String.split drops the trailing empty part. A
	 * null list gives an empty map, and a repeated old value keeps the last mapping.
	 */
	public static HashMap<String,String> parseOldToNewUuidDbForm(List<String> dbDetails) {
		HashMap<String, String> ret = new HashMap<>();
		List<String> oldToNewDetails = dbDetails;
		if (oldToNewDetails==null) {
			log.error("No old to new details saved!");
			return ret;			
		}
		String[] split;
		for (String s : oldToNewDetails) {
			split = s.split(":_:");
			if (split.length!=2) {
				log.error("Could not split old-to-new entry: '" + s + "'");
				continue;
			}
			ret.put(split[0], split[1]);
		}
		log.trace("leaving " + ret.size());
		return ret;
	}
	
	/**
	 * Recursively rebuilds one level of the folder tree and returns the collected error lines. At
	 * the top level, community folders are posted; below that, each folder is posted under its
	 * parent's posted copy. Each posted folder is mapped, receives the already posted files it
	 * listed, and then has its children created beneath it.
	 */
	private String createFolders(List<FolderTO> folders, FilesRestService rest, String communityUuid, FolderTO parent, HashMap<String, FileTO> originalToPostedUuidMapping) {
		StringBuilder errorBuilder = new StringBuilder();
		FolderTO posted = null;
		List<FileTO> correctFiles;
		for (FolderTO f : folders) {
			try {
				posted=null;
				if (parent==null) {
					// Folder type 4 is not posted on the top level.
					if (f.getType()!=FolderTO.TYPE_SUBFOLDER) {
						posted = rest.createCommunityFolder(f, communityUuid);
					}
				} else {
					posted = rest.createFolder(f, parent.getUid());
				}
				if (posted==null) {
					// A folder that was not posted also skips its whole subtree, because the
					// recursion below is never reached.
					continue;  //don't break, there may be more folders on the same level.
				}
				oldToNewHandler.registerOldToNew(f, posted);
				// add files into this folder.
				List<FileTO> folderFiles = f.getFiles();
				correctFiles = new ArrayList<>();
				for (FileTO file : folderFiles) { 
					// Files that were excluded or failed to post are missing from the mapping, so
					// they are left out of the folder.
					FileTO postedFile = originalToPostedUuidMapping.get(file.getUid());
					if (postedFile != null) {
						correctFiles.add(postedFile);
					}
				}
				if (!correctFiles.isEmpty()) {
					String error = rest.addFilesToFolder(correctFiles, posted, false);
					if (!error.isEmpty()) {errorBuilder.append("<br>Could not add files "+correctFiles+" to folder "+posted+": "+error);}
				}
				// Recurses with the newly posted folder as parent, so child folders are created
				// under the target copy rather than the source.
				errorBuilder.append(createFolders(f.getChildrens(), rest, communityUuid, posted, originalToPostedUuidMapping));
			} catch (Exception e) {
				// A failure for one folder is logged and noted, and its siblings are still
				// processed.
				log.error(e.getMessage(), e);
				errorBuilder.append("<br>Could not post folder "+f+": "+e.getMessage());
			}
		}
		return errorBuilder.toString();
	}
	
	/**
	 * Loads the status updates of each source community through the homepage model service, keyed
	 * by the "objectIdentifyingId" item of the community's first status-updates widget. Deleted
	 * updates are dropped, and the remaining updates and their comments are flattened into one
	 * list sorted by creation date. That list is posted to the target in order, with a pause after
	 * each item.
	 */
	private String mergeStatusUpdates(CommunityWidgetTO widget) throws Exception {
		
		StringBuilder errorBuilder = new StringBuilder();
		
		// load all status updates to sort by create date
		List<CommunityStatusUpdateTO> updates = new ArrayList<>();
		for (String[] commUuid : widget.getSourceCommunityUuidsParsed()) {
			CommunityTO sourceCommunity = getSourceCommunity(commUuid[0]);
			CommunityWidgetTO statusUpdates = null;
			// Only the first status-updates widget of each source community is used. A community
			// without one adds an error line and contributes no updates.
			for (CommunityWidgetTO w : sourceCommunity.getWidgets()) {
				if (w.getType()==CommunityWidgetTO.CONNECTIONS_WIDGET_STATUS_UPDATES) {
					statusUpdates=w;
					break;
				}
			}
			if (statusUpdates==null) {
				errorBuilder.append("<br>Could not load status widget of community " + sourceCommunity);
			} else {
				updates.addAll(this.homepageModelService.getCommunityStatusUpdates(statusUpdates.getItemSet().get("objectIdentifyingId"),commUuid[0]));
			}
		}
		log.trace("There are " + updates.size() + " community status updates to post.");
		
		List<CommunityStatusUpdateTO> completeList = new ArrayList<>();
		for (CommunityStatusUpdateTO s : updates) {
			// A deleted update is skipped together with its comments, because comments are added
			// only after their update.
			if (s.isDeleted()) {
				continue;
			}
			completeList.add(s);
			completeList.addAll(s.getComments());
		}
		
		// Comments are posted against getUpdateUuid, which is switched to the new post's UID only
		// once the parent update has been posted. The date order therefore decides whether the
		// parent has been handled first.
		Collections.sort(completeList, new Comparator<CommunityStatusUpdateTO>() {
			
			@Override
			public int compare(CommunityStatusUpdateTO o1, CommunityStatusUpdateTO o2) {
				return DateParser.compareDates(o1.getCreationDateLong(), o2.getCreationDateLong());
			}
		});

		// post the posts.
		createCommunitiesTargetRestService();
		CommunityStatusUpdateTO posted;
		for (CommunityStatusUpdateTO update : completeList) {
			try {
				// Wraps each text in the originally-posted-by template, using the item's own
				// creator and date and the source community looked up from the cache by its
				// original UUID.
				update.setDescription(this.setOriginallyPostedBy(originallyPostedText, update.getDescription(), update.getCreator(), update.getCreationDateLong(), getSourceCommunity(update.getOriginalCommunityUuid())));
				if (update instanceof CommunityStatusUpdateCommentTO) {
					String error = this.targetCommunitiesRestService.addStatusUpdateComment(((CommunityStatusUpdateCommentTO) update).getUpdateUuid(), update.getDescription());
					if (!error.isEmpty()) {
						errorBuilder.append("<br>Could not post status update comment " + update);
					}
				} else {
					posted = this.targetCommunitiesRestService.addStatusUpdate(widget.getCommunityUuidWithoutZipfile(), update);
					if (posted==null) {
						errorBuilder.append("<br>Could not post status update " + update);
					} else {
						// Re-points each comment at the newly posted update. The comment objects
						// are the same ones held in completeList, so they are posted later with
						// the new UUID.
						for (CommunityStatusUpdateCommentTO c : update.getComments()) {
							c.setUpdateUuid(posted.getUid());
						}
					}
				}			
			} catch (Exception e) {
				// A thrown exception is logged and added to the returned message.
				log.error("Could not post status update " + update, e);
				errorBuilder.append("<br>Could not post status update " + update + ": " + e.getMessage());
			}
			// The pause also follows failed posts.
			waitMilliseconds();
		}
		return errorBuilder.toString();
	}
	/**
	 * Pauses for waitAfterRESTCalls milliseconds between REST calls. A value of zero or below
	 * returns at once. An interrupt is logged, and the method returns early.
	 */
	private void waitMilliseconds() {
		if (waitAfterRESTCalls<=0) {
			return ;
		}
		synchronized (this) {
			try{
				Thread.sleep(waitAfterRESTCalls);
			}catch(InterruptedException e){
				log.error(e.getMessage(),e);
			}
		}
	}
	/**
	 * Fills the originally-posted-by template for one item. A null or empty template becomes
	 * "($content)", which yields the description alone. With the template "($owner) on ($date):
	 * ($content)", the owner's display string, the formatted creation date and the description are
	 * substituted. The content goes in last, so placeholder text inside the description itself is
	 * left unexpanded.
	 */
	private String setOriginallyPostedBy(String originallyPostedText, String description, MemberTO creator, long createdate, CommunityTO originalcommunity) {
		String blurb = originallyPostedText;
		if (blurb==null || blurb.isEmpty()) {
			blurb = "($content)";
		}

		while (blurb.contains("($owner)")) {
			blurb = blurb.replace("($owner)", creator.toOriginallyPostedByString());
		}
		while (blurb.contains("($itemName)")) {
			// The community is inserted through string concatenation, so its toString() appears in
			// the text.
			blurb = blurb.replace("($itemName)", originalcommunity + "");
		}
		while (blurb.contains("($date)")) {
			blurb = blurb.replace("($date)", DateParser.longTimeToTimestamp(createdate));
		}
		if (blurb.contains("($content)")) {
			blurb = blurb.replace("($content)", description);
		}
		return blurb;
	}
	
	/**
	 * Loads the source events, drops excluded ones, and sends them in one add-events command. The
	 * events ride on a bare CommunityTO that carries only the target UID, together with the
	 * inherited wait time between REST calls. Returns the command's error text.
	 */
	private String mergeEvents(CommunityWidgetTO widget) throws Exception {
		// load events
		List<CommunityEventTO> event = new ArrayList<>();
		CommunityWidgetContentCommand content = new CommunityWidgetContentCommand();
		content.setSourceCommunityUuids(widget.getSourceCommunityUuids());
		content.setLoadDummyUsers(false);
		content.setLoadedMembersMap(sourceSystemLoadedMembers);
		content.setLoadDetails(true);
		content.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_EVENTS);
		CommunityWidgetContentCommandReturnValue contentRet = (CommunityWidgetContentCommandReturnValue) commandService.execute(content);

		List<String> doNotCopyUuids = doNotCopyItems.get(CommunityEventTO.class.getName());
		if (doNotCopyUuids == null) {doNotCopyUuids = new ArrayList<>();}
		log.trace("Do not copy " + doNotCopyUuids);
		
		for (AbstractTO a : contentRet.getFeatures()) {
			if (! doNotCopyUuids.contains(a.getUid())) {
				event.add((CommunityEventTO) a);
			}
		}
		if (event.isEmpty()) {
			log.info("There are no events in widget "+widget.getCommunityUuidWithoutZipfile()+"-"+widget);
			return "";  // true, this can be the case if the community does not contain this widget type.
		}

		// post the events
		EditCommunityCommand command = new EditCommunityCommand();
		command.setMode(EditCommunityCommand.MODE_ADD_EVENTS);

		// A minimal community object carries just the target UID and the events, instead of the
		// full cached target community.
		CommunityTO clone = new CommunityTO();
		clone.setUid(widget.getCommunityUuidWithoutZipfile());
		clone.setEvents(event);
		command.setCommunity(clone);
		command.setCloudViewId(targetCloudViewId);
		command.setApplicationLogDescription(logDescription);
		command.setApplicationLogUser(logUser);
		command.setOriginallyPostedByHtml(originallyPostedHtml);
		command.setOriginallyPostedByText(originallyPostedText);
		command.setComment("Transfer events for community copy/merging");
		command.setWaitMsAfterRest(waitAfterRESTCalls);
		EditCommunityCommandReturnValue ret = (EditCommunityCommandReturnValue) commandService.execute(command);
		return ret.getError();
	}
	
	/**
	 * Collects the bookmarks of every listed source community, minus excluded ones, and posts them
	 * to the target with one add-bookmarks command. The bookmarks are read from the cached source
	 * communities' references rather than through a content load command. The command is sent even
	 * when the list is empty.
	 */
	private String mergeBookmarks(CommunityWidgetTO widget) throws Exception {
		// load bookmarks
		List<CommunityBookmarkTO> bookmarks = new ArrayList<>();

		List<String> doNotCopyUuids = doNotCopyItems.get(CommunityBookmarkTO.class.getName());
		if (doNotCopyUuids == null) {doNotCopyUuids = new ArrayList<>();}
		log.trace("Do not copy " + doNotCopyUuids);

		CommunityTO comm;
		for (String[] communityUuid : widget.getSourceCommunityUuidsParsed()) {
			comm = getSourceCommunity(communityUuid[0]);
			for (CommunityBookmarkTO b : comm.getReferences()) {
				if (! doNotCopyUuids.contains(b.getUid())) {
					bookmarks.add(b);
				}
			}
		}

		// post the bookmarks
		EditCommunityCommand command = new EditCommunityCommand();
		command.setMode(EditCommunityCommand.MODE_ADD_BOOKMARKS);
		command.setReferences(bookmarks);
		command.setCommunity(getTargetCommunity(widget.getCommunityUuidWithoutZipfile()));
		command.setCloudViewId(targetCloudViewId);
		command.setApplicationLogDescription(logDescription);
		command.setApplicationLogUser(logUser);
		command.setComment("Transfer bookmarks for community merging");
		EditCommunityCommandReturnValue ret = (EditCommunityCommandReturnValue) commandService.execute(command);
		return ret.getError();
	}
	
	// ideation blogs are blogs, have their own widget in communities but cannot be added as a group in the same way as blogs can.
	private String mergeIdeationBlogsWidget(CommunityWidgetTO widget) throws Exception {

		// No source communities means nothing is loaded or posted.
		if (widget.getSourceCommunityUuids().isEmpty()) {
			return "";
		}

		// LOAD
		CommunityWidgetContentCommand content = new CommunityWidgetContentCommand();
		content.setSourceCommunityUuids(widget.getSourceCommunityUuids());
		content.setLoadDetails(true);
		content.setLoadDummyUsers(false);
		content.setLoadedMembersMap(sourceSystemLoadedMembers);
		content.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_IDEATION);
		CommunityWidgetContentCommandReturnValue contentRet = (CommunityWidgetContentCommandReturnValue) commandService.execute(content);
		
		List<BlogTO> blogs = new ArrayList<>();
		List<String> doNotCopyUuids = doNotCopyItems.get(BlogTO.class.getName());
		if (doNotCopyUuids == null) {doNotCopyUuids = new ArrayList<>();}
		log.trace("Do not copy " + doNotCopyUuids);
		for (AbstractTO a : contentRet.getFeatures()) {
			if (! doNotCopyUuids.contains(a.getUid())) {
				blogs.add((BlogTO) a);
			}
		}
		if (blogs.isEmpty()) {
			return "";
		}

		// POST
		BlogManageCommand command = new BlogManageCommand();
		// The branch depends on whether a target cloud view id is set. Without one, each ideation
		// blog is copied by the command on its own.
		if (targetCloudViewId==null) {
			// onprem - each blog one by one
			command.setBlogs(blogs);
			command.setMode(BlogManageCommand.MODE_COPY_IDEATIONBLOG_TO_COMMUNITY);
		} else {
			// copying in cloud, collect all entries and media and post them all into one.
			
			command.setCloudViewId(targetCloudViewId);			
			
			command.setMode(BlogManageCommand.MODE_POST_BLOGENTRIES);			
			
			// In the cloud, all entries and media are merged into one blog whose handle is the
			// target widget instance id and whose UID is the target community UUID.
			BlogTO mergedIdeationBlog = new BlogTO();
			mergedIdeationBlog.setHandle(getTargetCommunityWidgetInstanceId(widget));
			mergedIdeationBlog.setUid(widget.getCommunityUuidWithoutZipfile());
			for (BlogTO ideationBlog : blogs) {
				mergedIdeationBlog.getEntries().addAll(ideationBlog.getEntries());
				mergedIdeationBlog.getMedia().addAll(ideationBlog.getMedia());
			}
			command.setBlog(mergedIdeationBlog);
		}
		command.setCommunity(getTargetCommunity(widget.getCommunityUuidWithoutZipfile()));
		command.setCommunityWidget(widget);
		command.setOldToNewMapping(oldToNewHandler);
		command.setOriginallyPostedByHTML(originallyPostedHtml);
		command.setLogComment("For community copying purposes");
		command.setLogDate(new Date());
		command.setLogDescription(logDescription);
		command.setLogUser(logUser);
		BlogManageCommandReturnValue ret = (BlogManageCommandReturnValue) commandService.execute(command);
		return ret.getErrorMessage();
	}
	
	/**
	 * Finds the target copy of a community widget through the old-to-new handler, whose widget
	 * keys and values carry a leading "=". For example, with "=w1" mapped to "=w9" the result is
	 * "w9". With no mapping, the original UID "w1" is returned unchanged.
	 */
	private String getTargetCommunityWidgetInstanceId(CommunityWidgetTO widget) {
		String oldUuid = widget.getUid();
		String newUuid = oldToNewHandler.getNewValue("="+oldUuid); // keys of community widgets start with =
		if (newUuid != null) {
			return newUuid.substring(1);
		}
		return oldUuid;
	}
	
	
	/**
	 * Loads the source blogs with details, drops excluded ones, and moves all their entries and
	 * media into one target blog object. On a cloud target that object is built from the target
	 * community UUID; otherwise it is the first blog of the target community matching the filter.
	 * The blog is sent with a post-entries command, and every source blog is registered as mapping
	 * to this same target blog.
	 */
	private String mergeBlogsWidget(CommunityWidgetTO widget) throws Exception {

		if (widget.getSourceCommunityUuids().isEmpty()) {
			return "";
		}
		
		// LOAD
		CommunityWidgetContentCommand content = new CommunityWidgetContentCommand();
		content.setSourceCommunityUuids(widget.getSourceCommunityUuids());
		content.setLoadDetails(true);
		content.setLoadDummyUsers(false);
		content.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_BLOGS);
		content.setLoadedMembersMap(sourceSystemLoadedMembers);
		CommunityWidgetContentCommandReturnValue contentRet = (CommunityWidgetContentCommandReturnValue) commandService.execute(content);

		List<BlogTO> blogs = new ArrayList<>();
		List<String> doNotCopyUuids = doNotCopyItems.get(BlogTO.class.getName());
		if (doNotCopyUuids == null) {doNotCopyUuids = new ArrayList<>();}
		log.trace("Do not copy " + doNotCopyUuids);
		
		for (AbstractTO a : contentRet.getFeatures()) {
			if (! doNotCopyUuids.contains(a.getUid())) {
				blogs.add((BlogTO) a);
			}
		}
		List<FilterTO> filterSets = new ArrayList<>();
		FilterTO filter = new FilterTO();
		filterSets.add(filter);
		filter.put("community", widget.getCommunityUuidWithoutZipfile());
		// The type value is passed to the blogs model service as given.
		filter.put("type", "1;129");
		CommunityTO targetComm = getTargetCommunity(widget.getCommunityUuidWithoutZipfile());
		BlogTO targetCommBlog=null;
		if (targetIsCloud) {
			targetCommBlog = new BlogTO();
			targetCommBlog.setHandle(targetComm.getUid());
			targetCommBlog.setUid(targetComm.getUid());
		} else {
			// Takes the first of at most one blog, sorted ascending by name.
			targetCommBlog = (BlogTO) blogsModelService.getBlogs(filterSets, null, 0, 1, "ASC", "name").get(0);
		}
		List<BlogEntryTO> entries = new ArrayList<>();
		for (BlogTO blog : blogs) {
			targetCommBlog.getEntries().addAll(blog.getEntries());
			targetCommBlog.getMedia().addAll(blog.getMedia());
			// Each source blog is mapped to the single target blog, so links to any of them
			// resolve to the merged blog.
			oldToNewHandler.registerOldToNew(blog, targetCommBlog);
		}
		BlogManageCommand command = new BlogManageCommand();
		command.setMode(BlogManageCommand.MODE_POST_BLOGENTRIES);
		command.setBlog(targetCommBlog);
		command.setEntries(entries);
		command.setLogComment("Merge blog entries for community merging purposes");
		command.setLogDate(new Date());
		command.setLogDescription(logDescription);
		command.setLogUser(logUser);
		command.setCloudViewId(targetCloudViewId);
		command.setLogInformation("Merge blog entries " + entries + " into community blog " + targetCommBlog);
		command.setOriginallyPostedByHTML(originallyPostedHtml);
		command.setOriginallyPostedByText(originallyPostedText);
		command.setOldToNewMapping(oldToNewHandler);
		BlogManageCommandReturnValue ret = (BlogManageCommandReturnValue) commandService.execute(command);
		
		return ret.getErrorMessage();
	}

	/**
	 * Loads the source activities, drops excluded ones, and splits the rest. On a non-cloud
	 * target, activities that do not belong to a community are shared with the target community by
	 * adding it as an owner member. All other activities, and every activity on a cloud target,
	 * are copied into the target community one by one. Error texts are joined as HTML lines.
	 */
	private String mergeActivitiesWidget(CommunityWidgetTO widget) throws Exception {
		CommunityTO targetCommunity = getTargetCommunity(widget.getCommunityUuidWithoutZipfile());
		String errorMessage="";
		CommunityWidgetContentCommand content = new CommunityWidgetContentCommand();
		content.setSourceCommunityUuids(widget.getSourceCommunityUuids());
		content.setLoadDetails(true);
		content.setLoadDummyUsers(false);
		content.setLoadedMembersMap(sourceSystemLoadedMembers);
		content.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_ACTIVITIES);
		CommunityWidgetContentCommandReturnValue contentRet = (CommunityWidgetContentCommandReturnValue) commandService.execute(content);
		List<ActivityTO> copy = new ArrayList<>();
		List<ActivityTO> shareWComm = new ArrayList<>();

		List<String> doNotCopyUuids = doNotCopyItems.get(ActivityTO.class.getName());
		if (doNotCopyUuids == null) {doNotCopyUuids = new ArrayList<>();}
		log.trace("Do not copy " + doNotCopyUuids);
		
		for (AbstractTO act : contentRet.getFeatures()) {
			if (doNotCopyUuids.contains(act.getUid())) {
				continue;
			}
			// On a cloud target every activity goes to the copy list, whatever isCommunity
			// returns.
			if (!targetIsCloud && !act.isCommunity()) {
				shareWComm.add((ActivityTO) act);
			} else {
				ActivityTO a = (ActivityTO)act;
				copy.add(a);
			}
		}
		// post activities that have to be shared with communities
		if (!shareWComm.isEmpty()) {
			try {
				List<MemberTO> members = new ArrayList<>();
				// The target community is added as a member with the role "owner", using its UUID
				// as both member id and UID.
				MemberTO comm = new MemberTO();
				members.add(comm);
				comm.setCommunity(true);
				comm.setMemberId(widget.getCommunityUuidWithoutZipfile());
				comm.setUid(widget.getCommunityUuidWithoutZipfile());
				comm.setName(targetCommunity.getName());
				comm.setRole("owner");
				AssignMemberRoleCommand<ActivityTO> command = new AssignMemberRoleCommand<>();
				command.setApplicationLogDescription(logDescription);
				command.setApplicationLogUser(logUser);
				command.setComment("Share with community for community merging purposes");
				command.setFeatures(shareWComm);
				command.setMembers(members);
				command.setMode(AssignMemberRoleCommand.MODE_ADD_MEMBERS);
				AssignMemberRoleCommandReturnValue ret = (AssignMemberRoleCommandReturnValue) commandService.execute(command);
				if (!ret.getError().isEmpty()) {errorMessage+="<br>"+ret.getError();}
			} catch (Exception e) {
				log.error(e.getMessage(),e);
				errorMessage+="<br>Could not copy activities share: "+e.getMessage();
			}
		}
		// copy the activities
		if (!copy.isEmpty()) {
			// Copies have no catch of their own. An exception from one copy stops the remaining
			// copies and reaches checkBatch, which records the whole widget as failed.
			for (ActivityTO a : copy) {
				a.setCommunity(targetCommunity);
				ActivityManageCommand command = new ActivityManageCommand();
				command.setMode(ActivityManageCommand.MODE_COPY);
				command.setActivity(a);
				command.setOldToNewMapping(oldToNewHandler);
				command.setLogComment("Copy to community for community merging purposes");
				command.setOriginallyPostedByHTML(originallyPostedHtml);
				command.setOriginallyPostedByText(originallyPostedText);
				command.setLogDescription(logDescription);
				command.setLogUser(logUser);
				// The cloud view id is set only for a cloud target.
				if (targetIsCloud) {
					command.setCloudViewId(targetCloudViewId);
				}				
				command.setOriginallyPostedByHTML(originallyPostedHtml);
				ActivityManageCommandReturnValue ret = (ActivityManageCommandReturnValue) commandService.execute(command);
				if (!ret.getErrorMessage().isEmpty()) {errorMessage+="<br>"+ret.getErrorMessage();}
			}
		}
		return errorMessage;
	}

	/**
	 * Target lookups pass the target cloud view id to the load command, while source lookups pass
	 * null. Both share one cache keyed only by UUID, so the first load of a UUID is what both
	 * sides receive afterwards.
	 */
	private CommunityTO getTargetCommunity(String communityUuid) throws Exception {
		return getCommunity(communityUuid, targetCloudViewId);
	}
	private CommunityTO getSourceCommunity(String communityUuid) throws Exception {
		return getCommunity(communityUuid, null);
	}
	/**
	 * Returns a community from the cache, or loads and caches it. Without a zip path, the details
	 * are loaded through the load-communities command; an error text becomes an IOException, and
	 * an empty result caches the bare object holding only the UID. With a zip path, the whole zip
	 * is imported, and each community and direct subcommunity in it is cached, so later lookups of
	 * its siblings skip the import.
	 */
	private CommunityTO getCommunity(String communityUuid, String cloudViewId) throws Exception {
		log.trace("retrieve(" + communityUuid + ")");
		CommunityTO community = communities.get(communityUuid);
		if (community!= null) {
			return community;
		}
		String zipfilePath = communityToZipfileMap.get(communityUuid);
		if (zipfilePath == null) {
			// load with the load communities command
			community = new CommunityTO();
			community.setUid(communityUuid);
			LoadCommunitiesCommand command = new LoadCommunitiesCommand();
			command.setViewId(cloudViewId);
			command.setCommunity(community);
			command.setMode(LoadCommunitiesCommand.MODE_GET_DETAILS);
			LoadCommunitiesCommandReturnValue ret = (LoadCommunitiesCommandReturnValue) commandService.execute(command);
			if (!ret.getErrorMessage().isEmpty()) {
				throw new IOException("Could not load the details for community "+ communityUuid+": "+ret.getErrorMessage());
			}
			if (!ret.getFeatures().isEmpty()) {
				community = (CommunityTO) ret.getFeatures().get(0);
			}
			communities.put(communityUuid, community);
			return community;
		}
		// load from zipfile
		FileTO zipFile = new FileTO();
		zipFile.setFileSystemUrl(zipfilePath);
		Set<FileTO> filesToLoad = new HashSet<>();
		filesToLoad.add(zipFile);
		// Imports every community in the zip at once, with the arguments passed as shown.
		List<CommunityTO> impcommunities = importService.importCommunities(filesToLoad, true, new HashMap<>(), "", null);
		for (CommunityTO c : impcommunities) {
			communities.put(c.getUid(), c);
			if (c.getUid().equals(communityUuid)) {
				community=c;
			}
			// Only one level of subcommunities is cached and searched.
			for (CommunityTO subcomm : c.getSubcommunities()) {
				communities.put(subcomm.getUid(), subcomm);
				if (subcomm.getUid().equals(communityUuid)) {
					community=subcomm;
				}
			}
		}
		// If the zip did not contain the requested UUID, null is stored. The next lookup then
		// finds no cached value and imports the zip again.
		communities.put(communityUuid, community);
		return community;
	}
	
	@Override
	protected void initCopyProcess(byte percentage) throws Exception {

		List<String> notPost = details.get("doNotPostItems");
		for (String not : notPost) {
			// Each entry is "<class name>|<uuid>|<uuid>...", e.g.
			// "de.ralbevia.connections.adminui.shared.to.FileTO|u1|u2" excludes files u1 and u2.
			// Names are compared with Class.getName(), so they must be fully qualified. A repeated
			// class name adds to the same list.
			String[] split = not.split("\\|");
			// Only the class name is trimmed. The UUID parts are taken as split, so spaces around
			// a "|" become part of a UUID.
			String classname = split[0].trim();
			List<String> uuids = doNotCopyItems.get(classname);
			if (uuids == null) {
				uuids = new ArrayList<>();
				doNotCopyItems.put(classname, uuids);
			}
			for (int i = 1; i< split.length; i++) {
				uuids.add(split[i]);
			}
			log.trace("Do not copy " + classname + ": " + uuids);
		}
		log.trace("Do not copy map: " + doNotCopyItems);
		
		// Restarts at the beginning of the list rebuilt below, which holds only widgets that still
		// need work.
		currentIndex=0;
		List<String> sourceIsInternal = details.get("sourceIsInternal");
		sourceCommunityIsInternal = sourceIsInternal != null && !sourceIsInternal.isEmpty()
				&& "true".equals(sourceIsInternal.get(0));
		// The array is indexed by widget type and sized by the number of widget names, so each
		// type value must be below that count.
		@SuppressWarnings("unchecked")
		// have to create a flat array here
		List<CommunityWidgetTO>[] correctWidgetOrder = new List[CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES.size()];
		// get the widget data and the zipfile paths of the communities
		List<CommunityWidgetTO> loadedWidgets = BackgroundProcessDataSaveHelper.copyCommunityGetWidgetInfo(details);
		// Zip paths come from the saved details and are consulted by getCommunity.
		communityToZipfileMap = BackgroundProcessDataSaveHelper.copyCommunityGetZipfilePaths(details);
		List<String> status;
		HashMap<String,String> progress;
		List<CommunityWidgetTO> list;
		for (CommunityWidgetTO w : loadedWidgets) {
			String checkKey = BackgroundProcessDataSaveHelper.copyCommunitySaveWidgetProgressKey(w);
			status = backgroundDAO.getDetails(getProcessId(), checkKey);
			log.trace("Check whether "+checkKey+" contains content: "+status);
			// A widget with no saved progress is pending. A widget whose progress has neither DONE
			// nor ERROR (started but not finished) is pending again. Both cases are bucketed by
			// type in the same way.
			if (status!=null && !status.isEmpty()) {
				progress = BackgroundProcessDataSaveHelper.copyCommunityGetWidgetProgress(status);
				if (progress.get("DONE")==null && progress.get("ERROR")==null) {
					list = correctWidgetOrder[w.getType()];
					if (list==null) {
						list = new ArrayList<>();
						correctWidgetOrder[w.getType()]= list;
					}
					list.add(w);
				} else  {
					// Widgets that already ended, with DONE or ERROR, are kept out of
					// communityWidgets entirely and recorded as not to be merged.
					noMergeWidgets.add(w);
				}
				continue;
			}
			list = correctWidgetOrder[w.getType()];
			if (list==null) {
				list = new ArrayList<>();
				correctWidgetOrder[w.getType()]= list;
			}
			list.add(w);
		}	
		
		// Flattens the buckets in COPY_WIDGETS_ORDER sequence. Only types listed in that table
		// reach the list, and widgets of the same type keep their loaded order.
		communityWidgets = new ArrayList<>();
		for (byte type : COPY_WIDGETS_ORDER) {
			if (correctWidgetOrder[type] != null) {
				communityWidgets.addAll(correctWidgetOrder[type]);
			}
		}
		log.trace("Merge Widgets: "+communityWidgets);
	}

	/**
	 * Collects the detail keys of this process: the communities manage keys, the shared copy
	 * properties, and one prefixed key per widget name. It then reads those details for this
	 * process id from the store.
	 */
	@Override
	public HashMap<String, List<String>> getProcessDefinitionProperties() {
		List<String> keys = new ArrayList<>(CommunitiesManageCommand.BACKGROUND_PROCESS_KEYS);
		keys.addAll(CopyInBackgroundProcessCommand.LIST_BACKGROUND_PROCESS_PROPS);
		for (String widget : CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES) {
			keys.add(PREFIX_WIDGET_KEY + widget);
		}
		return this.backgroundDAO.getDetails(getProcessId(), keys, null);
	}	

}
