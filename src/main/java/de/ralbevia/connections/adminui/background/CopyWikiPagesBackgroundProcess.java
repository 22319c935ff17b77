package de.ralbevia.connections.adminui.background;

import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.ImportService;
import de.ralbevia.connections.adminui.service.LoadService;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.service.utils.BackgroundProcessDataSaveHelper;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.SimpleCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommand;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.utils.impersonation.WikisImpersonationHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.xpath.XPathAPI;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the process to copy wikis and pages
 * 
 * @see WikiManageCommand
 *
 */
@Service("copyWikiPages")
@Scope("singleton")
public class CopyWikiPagesBackgroundProcess extends CopyBackgroundProcess {
	
	/**
	 * The maximum estimated time it could take for a thread to finish
	 * 
	 */
	private static final int MAXIMUM_THREAD_RUNNING_TIME_ESTIMATE_MS =  600000;

	
	
	/**
	 * Status keys for each old uuid. Their stored forms are written by
	 * convertMessagesMapToDetailsData and read by parseDataListToMap.
	 */
	public static final String KEY_UUID_NEW = "newUuid";
	public static final String KEY_LABEL_NEW = "newLabel";
	public static final String KEY_ERROR = "error";
	public static final String KEY_LABEL_OLD = "oldLabel";
	public static final String KEY_DONE = "done";
	public static final String KEY_CREATE_COMPLETE = "createComplete";
	/**
	 * Prefixes must stay 3 characters long; parseDataListToMap splits at index 3.
	 */
	public static final String PREFIX_OLD_LABEL = "_O_";
	public static final String PREFIX_IMPORTED = "_I_";
	public static final String PREFIX_NEW_LABEL = "_L_";
	public static final String PREFIX_NEW_UUID = "_U_";
	
	/**
	 * Indicate whether wiki page attachments should be copied over
	 * 
	 */
	private boolean isCopyAttachments = true;
	
	/**
	 * Logging service used to track who did what
	 * 
	 */
	@Autowired protected ApplicationLoggingService applicationLoggingService;
	
	
	/**
	 * Contains the utility methods for working with the local file system
	 * 
	 */
	@Autowired protected ContentDirectoryService contentDirectoryService;
	
	/**
	 * Service for doing other stuff
	 * 
	 */
	@Autowired protected LoadService loadService;


	/**
	 * Indicates whether wiki page comment should be copoied as well or not
	 * 
	 */
	private boolean isCopyComments;


	private String originallyPostedByHTML;


	@Autowired protected WikisModelService wikisModelService;
	
	/**
	 * The wikis may post the comments in the name of the logged in user - the impersonation handler
	 * makes sure the name of the author and the date is attached also for the comments
	 */
	private WikisImpersonationHelper impersonationHandler;


	private WikiTO targetWiki;


	private String originallyPostedByText;


	public CopyWikiPagesBackgroundProcess(){
		super(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES);
	}
	
	

	
	
	/**
	 * Maps the oldUuid to the new UUIDs and status labels
	 * 
	 * The same structure as in {@link #newlyPostedMessages}
	 * 
	 * @see #parseDataListToMap(List)
	 * 
	 * @see #convertMessagesMapToDetailsData(HashMap)
	 * 
	 */
	private HashMap<String,HashMap<String, String>> alreadyPostedUUIDs = new HashMap<>();
	/**
	 * Caches keyed by old page uuid. A stored null marks a load that was already attempted.
	 */
	private HashMap<String, List<WikiPageAttachmentTO>> attachmentsToPages = new HashMap<>();
	private HashMap<String, List<WikiPageCommentTO>> commentsToPages = new HashMap<>();
	
	
	/**
	 * Contains the desired wiki page UUIDs to copy
	 * 
	 */
	private List<String> pageUuidsToCopy;



	/**
	 * Every selected page in depth-first pre-order, so a parent is posted before its children.
	 */
	private ArrayList<WikiPageTO> postOrder;

	/**
	 * Maps page-uuids to the corresponding wiki page structures, based on {@link #postOrder}
	 * 
	 */
	private HashMap<String, WikiPageTO> uuidToOriginalPageMap;



	private int currentIndex;



	/**
	 * Position within the current page's list. Reset per page and when the update phase starts.
	 */
	private int currentAttachmentIndex;



	private int currentCommentIndex;
	
	/**
	 * starts posting the wiki pages by posting their args.content property. The content
	 * of the pages had to be empty during the first posting step.
	 * 
	 */
	private boolean updateContent;
	
	/**
	 * The total number of wiki page (comments/attachments) items to post.
	 * 
	 */
	private int totalNumberPostOperations;
	
	/**
	 * We might be merging directly into the hierarchy even if there is no page content ...
	 * 
	 */
	private boolean isMergeDirectlyIntoHierarchy;
	
	@Autowired protected ImportService importService;


	
	/**
	 * The attachments/comments are loaded from the content directory. In order not to parse the wiki.xml
	 * over and over again this map caches the information.
	 * 
	 */
	private HashMap<FileTO, Document> fileToXmlDocumentMap = new HashMap<>();


	

	private HashMap<String,MemberTO> membersMap = new HashMap<>();

	

	/**
	 * Contains handles on all wiki page (including comments and attachments) UUIDs that were handled in the current run of this backgroundprocess.
	 */
	private HashMap<String, HashMap<String, String>> newlyPostedMessages;
	
	/**
	 * Resets collections held on this singleton bean so the next process does not see stale
	 * entries.
	 */
	@Override
	protected void destroyProcess() {
		alreadyPostedUUIDs = new HashMap<>();
		postOrder = new ArrayList<>();
		pageUuidsToCopy =  new ArrayList<>();
		uuidToOriginalPageMap = new HashMap<>();
		oldToNewHandler = null;
		fileToXmlDocumentMap = new HashMap<>();
		attachmentsToPages  =new HashMap<>();
		commentsToPages = new HashMap<>();
	}


	/**
	 * One batch of a two-phase copy. In the create phase each page in postOrder is posted empty,
	 * then its comments and attachments one per loop pass. When no page is left, the update phase
	 * posts the cleaned content. Content goes last so replaceUrls has the old-to-new mapping of
	 * every page and attachment. Progress lives in fields and the database, so the next batch
	 * resumes here.
	 */
	@Override
	protected byte checkBatch() throws Exception{
		/*
         * Create a new wikis rest service for the target system.
         */
		createWikisTargetRestService(true);
		impersonationHandler.setRestRunasUser(targetWikisRestService.getRESTUser());
        
    	// Holds only this batch's results. Earlier batches are in alreadyPostedUUIDs, and only
    	// this map is saved at the end.
    	newlyPostedMessages = new HashMap<>();
        
		WikiPageTO pageToCopy = null;
		
		// Counted before any work so that line 344 can detect a batch that made no progress.
		int postOperationsLeftBefore = getNumberPostOperationsLeft(newlyPostedMessages);
		if(postOperationsLeftBefore != 0){
			/*
			 * Run this code snippet for a specific amount of time. The next iteration
			 * will use the remaining rest of the importing ...
			 */
			 
			long startTime = System.currentTimeMillis();
			
			// The time limit is checked only between operations. One remote call can overrun
			// batchRunTimeMs by up to twice MAXIMUM_THREAD_RUNNING_TIME_ESTIMATE_MS.
			while(System.currentTimeMillis() - batchRunTimeMs < startTime){
				log.trace("current time: " +System.currentTimeMillis()+", started: "+startTime);
				
				// pageToCopy stays set while its comments and attachments are still being copied,
				// so the next pass continues with the same page.
				if (pageToCopy == null){
					//There was no unfinished business of the previous loop, load the next one
					pageToCopy = findNextPageToCopy(newlyPostedMessages);
				}
				
				log.trace("Page to copy: "+pageToCopy);
				
				if(pageToCopy != null){
					
					/*
					 * Yes, we found something ...
					 */
					WikiPageTO page = pageToCopy;
	
					String uuid = page.getUid();
					HashMap<String, String> stats = getUidStats(uuid, newlyPostedMessages);
					
					if (updateContent){
						/*
						 * The page is already is already created, now try to update
						 * the content
						 */
						
						log.trace("Update content of page");
						
						copyCleanedPageContent(page, targetWiki.getUid(), targetWiki.getLabel(), newlyPostedMessages, stats);
						
						currentIndex++;
						pageToCopy = null;
					}else if (! stats.containsKey(KEY_UUID_NEW)){
						/*
						 * Try to create an empty page
						 */
						if (! tryAndCreateEmptyPage(page, newlyPostedMessages)){
							log.trace("give up copying page " + pageToCopy);
							currentIndex++;
							pageToCopy = null;
						}
		
						//leave pageToCopy set to the current page ...
						log.trace("Copied page. Now copy comments/attachments");
					}else {
						if (! copyCommentOrAttachment(pageToCopy, newlyPostedMessages, stats)){
							log.trace("done copying comments and attachments");
							currentIndex++;
							pageToCopy = null;
						}
				
						log.trace("looping");
					}
				}else if (updateContent) {
					log.info("Done updating.");
					break;
				}else {
					// Switching to the update phase restarts the scan at the first page and clears
					// the item indices.
					log.info("Creating done. Try updating now.");
					updateContent = true;
					currentAttachmentIndex  = 0;
					currentCommentIndex = 0;
					currentIndex = 0;
				}
			}
			log.trace("Done with loop.");
		}
		
		/*
		 * merge the resulting information
		 */
		for(String key :  newlyPostedMessages.keySet()){
			HashMap<String, String> newUuid = newlyPostedMessages.get(key);
			HashMap<String, String> oldUuid = alreadyPostedUUIDs.get(key);
			
			if (oldUuid == null){
				alreadyPostedUUIDs.put(key,newUuid);
			}else {
				oldUuid.putAll(newUuid);
			}
		}
		
		/*
		 * put the changes to the database
		 */
		backgroundDAO.saveProcessData(
				getProcessId(), 
				convertMessagesMapToDetailsData(newlyPostedMessages));

		super.saveNewOldToNewMappings();
		
		/*
		 * calculate the number of percent achieved
		 */
		int postOperationsLeft = getNumberPostOperationsLeft(newlyPostedMessages);
		if (postOperationsLeft  == 0){
			//we are finished ...
			return 100;
		}
		
		// A batch that changed nothing throws instead of reporting the same percentage again.
		if (postOperationsLeft  == postOperationsLeftBefore){
			throw new  Exception("No new items were created in this batch run. There are still "+postOperationsLeft+" items to create.");
		}
		
		// Example: 40 operations in total and 10 left gives 100 * 30 / 40 = 75. Zero left already
		// returned 100 above.
		return (byte) (100 * (totalNumberPostOperations - postOperationsLeft) / totalNumberPostOperations);
	}

	

	public void copyCleanedPageContent(final WikiPageTO oldPage, final String newWikiUuid, final String newWikiLabel, HashMap<String, HashMap<String, String>> newlyPostedMessages, HashMap<String, String> stats) {
		log.info("Update page content: "+ oldPage);
		
		String oldWikiUuid = oldPage.getOriginalWikiUuid();
		
		String oldPageUid = oldPage.getUid();
		String result = "";
		
		// message is the live entry in newlyPostedMessages under the old uuid. stats is a merged
		// copy and is only read here.
		HashMap<String, String> message = newlyPostedMessages.get(oldPageUid);
		if (message == null) {
			message = new HashMap<>();
			newlyPostedMessages.put(oldPageUid, message);
		}
		
		log.trace("entering(" + oldPage + ", " + newWikiUuid+ ")");
		
		/*
		 * Load the page content from the given file system location where it was after unzipping the import file
		 */
		try {
			String err = "";
			// Pages whose uid contains "_super_" are loaded only when merging directly into the
			// hierarchy. Imported pages already hold cleaned content.
			if (isMergeDirectlyIntoHierarchy || ! oldPageUid.contains("_super_")){
				if (oldPage.getContentImportFile() != null){
					/*
					 * Skip loading of the content - the importing already loaded it from the xml-file and cleaned it ...
					 */
				}else{
					err = loadService.loadWikiPageXmlContent(oldWikiUuid, oldPage);
				}
			}
						
			// A loading error leaves the page without KEY_DONE.
			if (err != null &&  ! err.isEmpty()){
				log.error("Error while loading content of page " + oldPage + ": " + err); 
				message.put(KEY_ERROR, err);
				return;
			}
		} catch (Exception e1) {
			log.trace("Loading content " + oldPage + ": " + e1.getMessage(), e1);
			String error = "Unexpected exception fetching the content -- content: " + oldPage.getContent();
			log.info(error);
			message.put(KEY_ERROR, error.toString());
			return;
		}

		/*
		 *Now we have the old and the new UUID - we can resolve the AMTs
		 */
		if (oldPage.getContent() == null || oldPage.getContent().isEmpty()){
			//nothing to parse...
			message.put(KEY_DONE, "success");
			return ;
		}
		
		String htmlContent = cleanPageContent(oldPage.getContent(), isCopyAttachments, oldPageUid, false);
		
		// An empty result means cleanPageContent already recorded the error; the page stays not
		// done.
		if(htmlContent.isEmpty()){
			//The problems was logged, otherwise just ignore the page;
			return ;
		}
		
		// Both forms of an empty root div count as no content, including the fallback from
		// cleanPageContent.
		if(htmlContent.equals("<div></div>") || htmlContent.equals("<div/>")){
			//there is no content
			message.put(KEY_DONE, "success");
			return;
		}

		oldPage.setContent(htmlContent);
		
		// The page object carries the target uuid while the update call sends it, and its old uuid
		// again afterwards, under which its messages are kept.
		oldPage.setUid(stats.get(KEY_UUID_NEW));
		
		StringBuilder error = new StringBuilder();
		try {
			/*
			 * To prevent the rest service from deadlocking on the wiki, we run this in a separate Thread and set a timeout
			 * on the thread.
			 */
			result = executeInDifferentThread(new SimpleCommand() {
				@Override
				public String execute() {
					return targetWikisRestService.updateWikiPageHtmlContent(newWikiUuid, oldPage, impersonationHandler);
				}
			}, MAXIMUM_THREAD_RUNNING_TIME_ESTIMATE_MS,delayMs);
			
			if (!result.isEmpty()) {
				error.append("<br>" + result);
				log.error(result);
			}
		} catch (InterruptedException e) {
			log.trace(e.getMessage(), e);
			error.append("<br>" + e.getMessage());
		}
		oldPage.setUid(oldPageUid);
		
		log.trace("leaving");
		
		String err = error.toString();
		if (err.isEmpty()) {
			log.info("Successfully updated content of page " + oldPage);
			message.put(KEY_DONE, "success");
		} else {
			log.info("Could not update page content: " + err);
			/*
			 * Merge the results with a previous potential error
			 */
			String alreadyError = message.get(KEY_ERROR);
			if (alreadyError == null) {
				alreadyError = err;
			} else {
				alreadyError += "<br>" + err;
			}
			message.put(KEY_ERROR, alreadyError);
		}
	}
	



	/**
	 * Copies all comments and attachments of the given page.
	 * 
	 * @param pageToCopy
	 * @param newlyPostedMessages the messages that are new to the current run of the backgroundprocess
	 * @param stats the messages that were posted in previous runs of the backgroundprocess. 
	 * @return true - if there is more to copy, false otherwise
	 * 
	 */
	private boolean copyCommentOrAttachment(WikiPageTO pageToCopy, HashMap<String, HashMap<String, String>> newlyPostedMessages, HashMap<String, String> stats) {
		/*
		 * Try and load the comments
		 */
		StringBuilder errorBuilder = new StringBuilder();
		if (isCopyComments){
			String key = pageToCopy.getUid();
			List<WikiPageCommentTO> comments = commentsToPages.get( key);
			// containsKey tells "loaded, result was null" apart from "not loaded yet", so a failed
			// load is not repeated.
			if (comments == null && !commentsToPages.containsKey(key)){
				comments = loadService.loadWikiPageComments(pageToCopy, membersMap, errorBuilder);
				if (errorBuilder.length() != 0){
					setError(pageToCopy.getUid(), errorBuilder.toString());
				}

				commentsToPages.put(key, comments);
			}
			
			if (comments != null){
				while( currentCommentIndex<comments.size()){
					WikiPageCommentTO comment = comments.get(currentCommentIndex++);
					HashMap<String, String> commentStats = getUidStats(comment.getUid(), newlyPostedMessages);
					if (! commentStats.containsKey(KEY_UUID_NEW)){
						copyComment(comment,pageToCopy,stats.get(KEY_UUID_NEW), newlyPostedMessages);
						
						// Returns after one comment whether it succeeded or not. The index has
						// already moved past it, so it is not retried in this pass.
						return true;
					}
				}
			}
		}
		
		/*
		 * Now try and load the attachments
		 */
		if (isCopyAttachments){
			String key = pageToCopy.getUid();
			List<WikiPageAttachmentTO> atts = attachmentsToPages.get(key);
			if (atts == null && !attachmentsToPages.containsKey(key)) {
				// The comment load error is already recorded; only the attachment error is added.
				errorBuilder.setLength(0);
				atts = loadService.loadWikiPageAttachmentsMeta(pageToCopy, errorBuilder);
				if (errorBuilder.length() != 0){
					setError(pageToCopy.getUid(), errorBuilder.toString());
				}

				attachmentsToPages.put(key, atts);
			}
			
			if (atts != null){
				while( currentAttachmentIndex<atts.size()){
					WikiPageAttachmentTO attachment = atts.get(currentAttachmentIndex++);
					HashMap<String, String> attStats = getUidStats(attachment.getUid(),newlyPostedMessages);
					if (! attStats.containsKey(KEY_UUID_NEW)){
						copyAttachment(attachment, pageToCopy, stats.get(KEY_UUID_NEW), newlyPostedMessages);
						
						// After the last attachment the page is finished at once, without another
						// pass.
						if (currentAttachmentIndex == atts.size()){
							/*
							 * This is the last attachment to copy
							 */
							doneWithWikiPage(pageToCopy, newlyPostedMessages);
							return false;
						}else{
							return true;
						}
					}
				}
			}
		}
		/*
		 * We definitively are done with the page
		 */
		doneWithWikiPage(pageToCopy, newlyPostedMessages);

		return false;
	}
	

	/**
	 * Always resets both item indices for the next page. A page is marked createComplete only when
	 * both its comment and attachment lists were cached as non-null and every item has
	 * KEY_UUID_NEW. A failed or unloaded item leaves the page unmarked.
	 */
	private void doneWithWikiPage(WikiPageTO page, HashMap<String, HashMap<String, String>> newlyPostedMessages) {
		log.info("Done with page " + page +"?");
		currentCommentIndex = 0;
		currentAttachmentIndex = 0;

		List<WikiPageCommentTO> comms = commentsToPages.get(page.getUid());
		if (comms == null){
			return;
		}
		
		for (WikiPageCommentTO comment : comms){
			if (! getUidStats(comment.getUid(), newlyPostedMessages).containsKey(KEY_UUID_NEW)){
				return;
			}
		}
		
		List<WikiPageAttachmentTO> atts = attachmentsToPages.get(page.getUid());
		if (atts == null){
			return;
		}
		
		for (WikiPageAttachmentTO att : atts){
			if (! getUidStats(att.getUid(), newlyPostedMessages).containsKey(KEY_UUID_NEW)){
				return;
			}
		}
		
		HashMap<String, String> message = newlyPostedMessages.get(page.getUid());
		if (message == null){
			message = new HashMap<>();
			newlyPostedMessages.put(page.getUid(), message);
		}

		message.put(KEY_CREATE_COMPLETE,"success");
	}



	/**
	 * Returns a merged copy: entries from earlier batches, overwritten by entries from this batch.
	 * Writes to the returned map reach neither store unless the caller puts the map back, as
	 * tryAndCreateEmptyPage and setError do.
	 */
	private HashMap<String, String> getUidStats(String uuid, HashMap<String, HashMap<String, String>> newlyPostedMessages) {
		HashMap<String, String> ret = new HashMap<>();
		if (alreadyPostedUUIDs.containsKey(uuid)){
			ret.putAll(alreadyPostedUUIDs.get(uuid));
		}
		
		if (newlyPostedMessages.containsKey(uuid)){
			ret.putAll(newlyPostedMessages.get(uuid));
		}
		
		return ret;
	}



	/**
	 * Copies the given attachment to the target page
	 * 
	 * @param targetPageUuid
	 * @param newlyPostedMessages
	 */
	public void copyAttachment(final WikiPageAttachmentTO att,final WikiPageTO page, String targetPageUuid, HashMap<String, HashMap<String, String>> newlyPostedMessages) {
		log.info("Copy attachment " + att);
		
		HashMap<String, String> ret = new HashMap<>();
		// The entry is registered before any work, so even a failed attachment gets a recorded
		// result.
		newlyPostedMessages.put(att.getUid(), ret);
		
		try {
			StringBuilder errorBuilder = new StringBuilder();
			InputStream in = loadService.loadWikiPageAttachmentByteContent(att, errorBuilder);
			if (errorBuilder.length() != 0){
				ret.put(KEY_ERROR, errorBuilder.toString());
				return ;
			}
			

			WikiPageAttachmentTO postedAtt = targetWikisRestService.copyWikiPageAttachment(att, in, targetWiki.getUid(), targetPageUuid);
	
			if (errorBuilder.length() != 0) {
				log.error(errorBuilder.toString());
				ret.put(KEY_ERROR, " Couldn't post attachment " + att +": " + errorBuilder.toString() + "<br>");
			} else {
				String newUid = postedAtt.getUid();
				ret.put(KEY_UUID_NEW, newUid);
				// For attachments, the new label holds the posted file system URL.
				ret.put(KEY_LABEL_NEW, postedAtt.getFileSystemUrl());
	
				// Lets replaceUrls rewrite links to this attachment in page content.
				oldToNewHandler.registerOldToNew(att,postedAtt);
				
				log.trace("Posted att URL: "+postedAtt.getFileSystemUrl());
				log.info("Success copying attachment "+att);
			}
		} catch (Exception e){
			log.error(e.getMessage(), e);
			ret.put(KEY_ERROR, "Unexpected error: "+e.getMessage());
		}
	}
	

	public void copyComment(final WikiPageCommentTO comment,final WikiPageTO page, String targetPageUuid, HashMap<String, HashMap<String, String>> newlyPostedMessages) {
		log.info("Copy comment "+comment);
		HashMap<String,String> result = new HashMap<>();
		newlyPostedMessages.put(comment.getUid(),result);
		
		// clone is the same object as comment, so the cached comment is changed in place.
		WikiPageCommentTO clone =  comment;
		
		String owner = comment.getCreator() == null ? "unknown" : comment.getCreator().toOriginallyPostedByString();
		
		String commentText = getContentWithBlurb(false, page.getOriginalWikiName(), page, owner, comment.getCommentText());
		
		clone.setCommentText(commentText);
		clone.setWikiPageUuid(targetPageUuid);
		clone.setWikiUuid(targetWiki.getUid());
		
		try{
			String commentError = postComment(clone);
			
			if (commentError != null && ! commentError.isEmpty()) {
				result.put(KEY_ERROR, commentError);
			}else{
				// For comments, KEY_UUID_NEW holds "success" as a marker instead of a uuid.
				result.put(KEY_UUID_NEW, "success");
				log.info("Success copying comment "+ comment);
			}
		} catch (Exception e){
			log.error(e.getMessage(), e);
			result.put(KEY_ERROR, "Unexpected error: "+e.getMessage());
		}
	}
	


	/**
	 * Returns the page at currentIndex without advancing; the caller advances. Done pages are
	 * always skipped. In the create phase it returns pages that are not created yet, or created
	 * but not createComplete. In the update phase it returns createComplete pages. Pages with a
	 * new uuid are returned in either phase (line 698). Pages never created are skipped once
	 * updating starts.
	 */
	private WikiPageTO findNextPageToCopy(HashMap<String, HashMap<String, String>> newlyPostedMessages) {		
		log.trace("entring(" + currentIndex  +", "+updateContent  + ")");
		
		while (currentIndex < postOrder.size()){
			WikiPageTO page = postOrder.get(currentIndex);
			String uuid = page.getUid();
			HashMap<String, String> pageStats = getUidStats(uuid, newlyPostedMessages);
			if (! pageStats.containsKey(KEY_DONE)){
				if (pageStats.containsKey(KEY_CREATE_COMPLETE)){
					if (updateContent){
						//copy the page content
						return page;
					}else {
						//copy attachments / comments if necessary ...
					}
				}else {
					if (pageStats.containsKey(KEY_UUID_NEW)){
						//copy attachments / comments if necessary ...
						return page;
					}else {
						if(! updateContent){
							//create the page
							return page;
						}else {
							//we are in the update phase and the page creation is not yet done ...
						}
					}
				}
			}
			
			//ignore the page, the content has been posted already ...
			currentIndex++;
		}
		return null;
	}

	
	

	/**
	 * Returns true only if the page now has a new uuid. A page that already has an error is given
	 * up without another attempt.
	 */
	private boolean tryAndCreateEmptyPage(WikiPageTO pageToCopy, HashMap<String, HashMap<String, String>> newlyPostedMessages) {
		log.trace("entring");
		WikiPageTO parent = pageToCopy.getParent();
		String parentPageUuid = parent == null ? null : parent.getUid();
		
		/*
		 * new items may have been added since the last handling step, add the entry in the case
		 */
		HashMap<String, String> stats = getUidStats(pageToCopy.getUid(), newlyPostedMessages);
		
		if (stats.isEmpty()){
			log.trace("Add stats");
			// Registering the empty copy makes copyPage's writes into stats visible in
			// newlyPostedMessages.
			newlyPostedMessages.put(pageToCopy.getUid(), stats);
		}else{
			log.trace("There are already stats available: " + stats);
			if (stats.containsKey(KEY_ERROR)){
				log.info("Could not create empty page " + pageToCopy + ": " + stats.get(KEY_ERROR));
				return false;
			}
		}
		
		HashMap<String, String> parentStats = getUidStats(parentPageUuid,newlyPostedMessages);
		
		// Only parents that are part of the selection block a child. A parent outside it yields a
		// null parent uuid for copyPage.
		if (parent != null && ! parentStats.containsKey(KEY_UUID_NEW) && pageUuidsToCopy.contains(parentPageUuid)){
			/*
			 * The parent of this page was not posted, so this page can't be posted either
			 */
			stats.put(KEY_ERROR, "Parent page "+parent+" was not copied.");
			return false;
		}
		
		try {
			copyPage(pageToCopy, parentStats.get(KEY_UUID_NEW), stats);
			
			if (! newlyPostedMessages.get(pageToCopy.getUid()).containsKey(KEY_UUID_NEW)){
				//we failed to post this page
				return false;
			}
		} catch(Exception e){
			log.error(e.getMessage(), e);
			stats.put(KEY_ERROR, "Unexpected Exception: "+ e.getMessage());
			return false;
		}
		
		log.trace("leaving");
		
		return true;
	}
	

	/**
	 * Creates the given page without content below the given parent page in the target wiki
	 * 
	 */
	public void copyPage(final WikiPageTO pageToCopy, String parentPageUuid, HashMap<String,String> ret) {
		log.info("Create empty page "+pageToCopy + " (parent: "+parentPageUuid+")");
		
		StringBuilder error = new StringBuilder();
		WikiPageTO postedPage = postWikiPage(true, pageToCopy,targetWiki, parentPageUuid, error);

		if (postedPage == null) {
			/*
			 * Something did go wrong, there was an error
			 */
			log.info(error.toString());
			
			ret.put(KEY_ERROR, error.toString());
		}else{
			log.info("Success creating empty page "+pageToCopy);
			
			applicationLoggingService.logChanges(
				logDescription, 
				logUser, 
				new Date(), 
				logComment, 
				"Created page '<b>" + escapeHtml(pageToCopy) + "</b>' in wiki "+escapeHtml(targetWiki));
			
			
			
			String newPageUid = postedPage.getUid();
			ret.put(KEY_UUID_NEW, newPageUid);
			
			String oldLabel = pageToCopy.getLabel() != null && ! pageToCopy.getLabel().isEmpty() ? pageToCopy.getLabel() : pageToCopy.getName();
			String newLabel =  postedPage.getLabel().isEmpty()  ? postedPage.getName() :  postedPage.getLabel();
			ret.put(KEY_LABEL_NEW, newLabel);
			ret.put(KEY_LABEL_OLD, oldLabel);

			// Registered mappings feed replaceUrls in cleanPageContent during the update phase.
			oldToNewHandler.registerOldToNew(pageToCopy, postedPage);
			
			log.trace("Posted page: "+postedPage.toHtmlStringIncludingChildren());
		}
	}




	/**
	 * Counts the remote operations still needed. A page that is not done adds 1 for its content. A
	 * page that is not createComplete also adds 1 per missing attachment, 1 per missing comment,
	 * and 1 if it was not created. Example: an uncreated page with 2 attachments and 1 comment,
	 * both flags on, gives 1 + 2 + 1 + 1 = 5.
	 */
	private int getNumberPostOperationsLeft(HashMap<String, HashMap<String, String>> newlyPostedMessages) throws Exception {
		int ret = 0;
		for(WikiPageTO page : postOrder){
			HashMap<String, String> status = getUidStats(page.getUid(), newlyPostedMessages);
			if (status.containsKey(KEY_DONE)){
				continue;
			}
			
			/*
			 * There is somethings to do 
			 */
			debug("Need to post content of page " +page);
			ret++;

			if (status.containsKey(KEY_CREATE_COMPLETE)){
				continue;
			}
			
			/*
			 * check whether some or all comments / attachments are missing 
			 */
			if (isCopyAttachments && page.getNumberAttachments() > 0){
				List<String> attUuids = loadExpectedAttachmentUuidsForPage(page, false);

				for(String attUuid : attUuids){
					HashMap<String, String> attStatus = getUidStats(attUuid, newlyPostedMessages);
					if (! attStatus.containsKey(KEY_UUID_NEW)){
						debug("Need to copy attachment " +attUuid);
						ret++;
					}
				}
			}
			
			if (isCopyComments && page.getNumberComments() > 0){
				List<String> attUuids = loadExpectedAttachmentUuidsForPage(page, true);

				for(String attUuid : attUuids){
					HashMap<String, String> attStatus = getUidStats(attUuid, newlyPostedMessages);
					if (! attStatus.containsKey(KEY_UUID_NEW)){
						debug("Need to copy comment " +attUuid);
						ret++;
					}
				}
			}
			
			if (! status.containsKey(KEY_UUID_NEW)){
				debug("Need to copy page " +page);
				ret++;
			}
		}


		log.trace("There are "+ret + " of "+ totalNumberPostOperations + " left");
		return ret;
	}
	
	
	


	/**
	 * Returns comment ids when comments is true, attachment ids otherwise. For imported pages they
	 * come from wiki.xml in the page's zip, which is parsed once per zip and cached. For other
	 * pages they come from the model service.
	 */
	private List<String> loadExpectedAttachmentUuidsForPage(WikiPageTO page, boolean comments) throws Exception {
		List<String> ret = new ArrayList<>();
		
		FileTO zipFile = page.getContentImportFile();
		if (zipFile != null){
			Document doc = fileToXmlDocumentMap.get(zipFile);
			if (doc == null){
				InputStream in = contentDirectoryService.getIndividualFileFromZip(zipFile, "wiki.xml");
				try {
					doc = XMLParsingClass.parseXMLFeed(in);
				} finally {
					in.close();
				}
				fileToXmlDocumentMap.put(zipFile, doc);
			}
				
			NodeList nodes = XPathAPI.selectNodeList(doc, getPathToWikiPage(page.getUid()) + ( comments ? "/comments/comment" : "/attachments/attachment"));
			
			for(int i = 0; i < nodes.getLength(); i++){
				Element el = (Element) nodes.item(i);
				
				ret.add(el.getAttribute("id"));
			}
		}else{
			ret = wikisModelService.getWikiPageAttachmentUuids(page, comments);
		}
		
		return ret;
	}
	

	public static final String getPathToWikiPage(String id){
		return "/content/pages/page[@id='"+id+"']"; 
	}
	

	
	
	
	private void debug(String message) {
		log.trace(message);
	}
	




	/**
	 * Turns a status map into the stored string list. Flags are stored as their key, the error
	 * verbatim, and labels and uuid with their 3-character prefix. Example: newUuid "abc" plus
	 * done gives "_U_abc" and "done". parseDataListToMap reads it back.
	 */
	public static HashMap<String, List<String>> convertMessagesMapToDetailsData(HashMap<String,HashMap<String, String>> map) {
		HashMap<String, List<String>> ret = new HashMap<>();
		for (String uuid: map.keySet()){
			HashMap<String, String> messages = map.get(uuid);
			List<String> details = new ArrayList<>();
			ret.put(uuid, details);

			for (String key : messages.keySet()){
				if (KEY_DONE.equals(key) || KEY_CREATE_COMPLETE.equals(key)){
					details.add(key);
				}else if (KEY_ERROR.equals(key)){
					details.add(messages.get(key));
				}else if (KEY_LABEL_OLD.equals(key)){
					details.add(PREFIX_OLD_LABEL + messages.get(key));
				}else if (KEY_LABEL_NEW.equals(key)){
					details.add(PREFIX_NEW_LABEL + messages.get(key));
				}else if (KEY_UUID_NEW.equals(key)){	
					details.add(PREFIX_NEW_UUID + messages.get(key));
				}
			}
		}
		return ret;
	}
	



	@Override
	protected void initCopyProcess(byte percentage) throws Exception {
		
		// Only the exact value "true" enables an option.
		isCopyAttachments = "true".equals(BackgroundProcessDataSaveHelper.getFirstValue("copyAttachments", details));
		isCopyComments = "true".equals(BackgroundProcessDataSaveHelper.getFirstValue("copyComments", details));
		isMergeDirectlyIntoHierarchy = "true".equals(BackgroundProcessDataSaveHelper.getFirstValue("mergeIntoHierarchy", details));
		pageUuidsToCopy = details.get("pagesToCopy");
		
		boolean hasCommunityOldToNew = "true".equals(BackgroundProcessDataSaveHelper.getFirstValue("hasCommunityUuidsToReplace", details));
		if (hasCommunityOldToNew){
			loadOldToNewCommunityMapping(targetCloudViewId != null);
		}

		
		LoadService.BackgroundProcessWikiStructure structure =  loadService.createWikiPageHierarchyForBackgroundProcess(membersMap, true, false);
		
		targetWiki = structure.getTargetWiki();
		WikiTO importHierarchy = structure.getWiki();
		
		//member null -> runAs user
		MemberTO restUser = null;
		
		impersonationHandler = new WikisImpersonationHelper(restUser);
		impersonationHandler.setOriginallyPostedByHtml(originallyPostedByHTML);
		impersonationHandler.setOriginallyPostedByText(originallyPostedByText);
		
		findThePlaceToContinueCopying(importHierarchy);
	}




	private void loadOldToNewCommunityMapping(boolean cloud) {
		log.trace("entering( )");
		
		super.loadOldToNewUuids(cloud ? BackgroundProcessTypes.PROCESS_COPY_TO_CLOUD : BackgroundProcessTypes.PROCESS_COPY_COMMUNITY);
		
		log.trace("leaving " + oldToNewHandler);
	}




	/**
	 * This method is called once. It will load the wiki structure, fetching the following variables:
	 * <ul>
	 * <li>{@link #postOrder}: The pages to post as a one-dimensional array-list</li>
	 * <li>{@link #alreadyPostedUUIDs}: Mapping of all previously posted UUIDs to their corresponding labels and new UUIDs
	 * <li>{@link #totalNumberPostOperations}: The total number of items to post (pages, comments and attachments) minus the already posted items
	 * </ul>
	 * The pages will be posted later in the background process loop ...
	 * 
	 * @param importHierarchy 
	 * 
	 * @throws Exception
	 * 
	 */
	private void findThePlaceToContinueCopying(WikiTO importHierarchy) throws Exception {
		log.trace("entering()");
			/*
			 * Create an array containing the pages to post.
			 */ 
				
			uuidToOriginalPageMap = new HashMap<>();
			/*
			 * Pages are ordered to be posted:
			 * 
			 * If a page B has a super-page A, but the page A is not posted, post
			 * the page A first.
			 * 
			 */
			postOrder = createPostOrder(importHierarchy.getChildren());
			
			log.trace("Post order size: " + postOrder.size());
					
			HashMap<String,List<String>> triedToPost = backgroundDAO.getDetails(getProcessId(), null, WikiManageCommand.BACKGROUND_PROCESS_KEYS );
			
			for(String key : triedToPost.keySet()){
				List<String> messages = triedToPost.get(key);
				HashMap<String, String> data = parseDataListToMap(messages);
				alreadyPostedUUIDs.put(key,data);
			}
			

			for(String uuid: alreadyPostedUUIDs.keySet()){
				if (alreadyPostedUUIDs.get(uuid).containsKey(KEY_DONE)){
					// Keys of comments and attachments have no page in the map, and remove(null)
					// leaves the list unchanged.
					postOrder.remove(uuidToOriginalPageMap.get(uuid));
				}
			}
			
			// Counted against stored status only, so the percentage refers to the work left when
			// this run resumed.
			totalNumberPostOperations = getNumberPostOperationsLeft(new HashMap<String, HashMap<String, String>>());
			
			currentIndex = 0; 
			updateContent = false;

			log.trace("leaving. We are ready to start");
	}
	





	/**
	 * Depth-first pre-order, so parents come before their children. Example: A with children B
	 * (child C) and D gives A, B, C, D. Also fills uuidToOriginalPageMap.
	 */
	private ArrayList<WikiPageTO> createPostOrder(List<WikiPageTO> children) {
		ArrayList<WikiPageTO> ret = new ArrayList<>();
		for(WikiPageTO child : children){
			ret.add(child);
			uuidToOriginalPageMap.put(child.getUid(), child);
			ret.addAll(createPostOrder(child.getChildren()));
		}
		return ret;
	}




	/**
	 * This method parses the process key data into a map uuid -> data
	 * @param postedData
	 * @return
	 */
	public static HashMap<String, String> parseDataListToMap(List<String> postedData) {
		HashMap<String, String> ret = new HashMap<>();
		String error = "";
		for(String entry : postedData){
			if (KEY_CREATE_COMPLETE.equals(entry) || KEY_DONE.equals(entry)){
				// Flags are stored with a null value; they are tested with containsKey.
				ret.put(entry, null);
			}else {
				// Entries shorter than 3 characters that are not flags are dropped, short error
				// texts included.
				if (entry.length()<3){
					continue;
				}
				
				String type = entry.substring(0,3);
				String rest = entry.substring(3);
				
				// "_N_" is read as a new uuid as well, although it is never written here.
				if (PREFIX_NEW_UUID.equals(type) || "_N_".equals(type)){
					ret.put(KEY_UUID_NEW, rest);
				}else if (PREFIX_OLD_LABEL.equals(type)){
					ret.put(KEY_LABEL_OLD, rest);
				}else if(PREFIX_NEW_LABEL.equals(type)){
					ret.put(KEY_LABEL_NEW, rest);
				}else {
					error+=entry;
				}
			}
		}
		// KEY_ERROR is always present, and is empty when no error entry was read. So
		// containsKey(KEY_ERROR) is true for every map parsed here; only the value tells whether
		// an error was stored.
		ret.put(KEY_ERROR, error);
		
		return ret;
	}

	@Override
	public HashMap<String,List<String>> getProcessDefinitionProperties() {
		List<String> keys = WikiManageCommand.BACKGROUND_PROCESS_KEYS ;
		return backgroundDAO.getDetails(getProcessId(), keys, null);
	}


	/**
	 * The result is passed out of the anonymous command through a list because the command can
	 * only capture effectively final locals. A page is returned only if the worker finished within
	 * MAXIMUM_THREAD_RUNNING_TIME_ESTIMATE_MS. On a timeout or interrupt the method returns null
	 * and the reason is in error.
	 */
	private WikiPageTO postWikiPage(final boolean override409, final WikiPageTO pageToPost,final WikiTO targetWiki, String parentPageUuid, StringBuilder error) {

		log.trace("entering ("+pageToPost.toString()+")");
		final List<WikiPageTO> list = new ArrayList<>();
		try{
			error.append(executeInDifferentThread(new SimpleCommand() {
				@Override
				public String execute() {
					WikiPageTO ret = targetWikisRestService.postWikiPage(override409,pageToPost, targetWiki, parentPageUuid, false, impersonationHandler, 0);

					if (ret == null){
						return "Could not post the wikipage " + pageToPost + ". See the server-logs for more detailed information.";
					}else {
						list.add(ret);
						return "";
					}
				}
			}, MAXIMUM_THREAD_RUNNING_TIME_ESTIMATE_MS,delayMs));
		}catch (InterruptedException e){
			error.append(e.getMessage());
			return null;
		}

		log.trace("leaving");

		return list.size() > 0 ? list.get(0) : null;
	}


	/**
	 * Execute the given {@link SimpleCommand} in a thread and wait until the thread completes. If it did not complete within {@code maximumThreadExecutionTimeMs},
	 * it should be terminated.
	 * 
	 * @return the thread return value
	 * 
	 */
	private static String executeInDifferentThread(SimpleCommand methodWrapper,final int maximumThreadExecutionTimeMs, final int delayAfterExecutingMethodMs) throws InterruptedException {
		final StringBuilder ret = new StringBuilder();
		/*
		 * To prevent the rest service from deadlocking on the wiki, we run this in a separate Thread and set a timeout
		 * on the thread.
		 */
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String name = Thread.currentThread().getName();
				log.trace(name + ": entering");
				
				try{
					ret.append(methodWrapper.execute());
				
					if (delayAfterExecutingMethodMs > 0){
						Thread.sleep(delayAfterExecutingMethodMs);
					}
				}catch (InterruptedException e){
					/*
					 * The thread was interrupted in a waiting or sleeping ...
					 */
					log.error(name +": Thread was interrupted while doing its task");
				}catch (RuntimeException e){
					log.error(name + ": " + e.getMessage(), e);
					ret.append("Unexpected error: " + e.getMessage());
				}

				log.trace(name + ": leaving");
			}
		});
		
		t.start();
			
		try {
			t.join(maximumThreadExecutionTimeMs);
		} catch (InterruptedException e) {
			throw new InterruptedException("The asynchrone method execution was interrupted.");
		}

		if (t.isAlive()) {
			String error = "The thread execution of " + t.getName() + " takes longer than "+maximumThreadExecutionTimeMs+" ms. The thread will be terminated."; 
			log.error(error);
			t.interrupt();
			try {
				t.join(maximumThreadExecutionTimeMs);
			} catch (InterruptedException e) {
				log.error("Interrupted while waiting for the methodWrapper thread to terminate");
			}
			throw new InterruptedException(error);
		}

		log.trace("leaving");

		return ret.toString();
	}


	/**
	 * Returns an empty string on success, otherwise the error text. A timeout returns the
	 * exception message, so copyComment records it as an error.
	 */
	private String postComment(final WikiPageCommentTO comment) {
		log.trace("postComment entering("+ comment +")");
		
		try {
			String error = executeInDifferentThread(new SimpleCommand() {
				@Override
				public String execute() {
					return targetWikisRestService.postWikiPageComment(comment, impersonationHandler, 0);
				}
			}, MAXIMUM_THREAD_RUNNING_TIME_ESTIMATE_MS,delayMs);
			
			if (! error.isEmpty()) {
				log.error(error);
			}
			
			log.trace("leaving");
			
			return error;
		} catch (InterruptedException e) {
			log.error(e.getMessage());
			return e.getMessage();
		}
		
	}

	

	
	/**
	 * Fills in the string-wrapper with the given arguments. Returns a html-string
	 * 
	 * @param wiki
	 * @param wikiPage
	 * @param owner
	 * @param content
	 * @return
	 */
	private String getContentWithBlurb(boolean html,String wiki,WikiPageTO wikiPage,String owner,String content){

		if (wiki == null){
			wiki = "";
		}
		
		if (wikiPage == null){
			wikiPage = new WikiPageTO();
		}
		
		if (owner == null){
			owner = "";
		}
		
		if (content == null){
			content = "";
		}
		
	
		String blurb =  html ? originallyPostedByHTML : originallyPostedByText;
		
		if(blurb == null || blurb.isEmpty()){
			/*
			 * The blurb was not set, use the default ...
			 */
			blurb = "($content)";
		}

		log.trace("blurb: '"+blurb+"'");
		
		if (blurb.contains("($owner)")){
			blurb = blurb.replace("($owner)", owner);
		}
		
		if (blurb.contains("($itemName)")){
			blurb = blurb.replace("($itemName)", wiki);
		}
		
		if (blurb.contains("($date)")){
			blurb= blurb.replace("($date)", DateParser.longTimeToDate(wikiPage.getCreationDateLong()));
		}

		if (blurb.contains("($content)")){
			blurb = blurb.replace("($content)", content);
		}else{
			/*
			 * If there is no content wrapper, add it into the blurb
			 */
			if (!html) {
				// Without a ($content) placeholder, text mode appends the content and HTML mode
				// wraps blurb and content in a div.
				blurb+=content;
			}else {
				blurb = "<div>" + blurb + content + "</div>";
			}
		}

	    
	    // HTML results always start with "<div>".
	    if(html && (blurb.isEmpty() ||blurb.length() < 5 ||! "<div>".equals(blurb.substring(0,5)))){
	    	/*
	    	 * Add a DIV tag around to have the blurb and the comment being horizontal
	    	 */
	    	blurb = "<div>" + blurb + "</div>";
	    }
	    
	    return blurb;
	}
	
  /**
   * Parse the backgroundprocess information into HTML-String
   * 
   * @param wikisWithBrokenPages
   * @return
   */
  public static String parseBackgroundProcessWikiResultsToHTML( List<WikiTO> wikisWithBrokenPages, LoadService loadService, HashMap<String, List<String>> processData){
	  String ret = "";
	  if (wikisWithBrokenPages == null || wikisWithBrokenPages.isEmpty()) {
		  return "There were no wikis to parse.";
	  }
	  
	  HashMap<String, WikiTO> labelToOriginalWikiMap = new HashMap<>();
	  
	  /*
		 * The first item has the wiki itself as root children
		 * The second item has the library the wiki was copied into as root-children ...
		 */
	  for (int i= 2; i < wikisWithBrokenPages.size();i++){
		  WikiTO wiki = wikisWithBrokenPages.get(i);
		  labelToOriginalWikiMap.put(wiki.getLabel(), wiki);
	  }
			  
	  WikiTO w = wikisWithBrokenPages.get(0);
	  
	  HashMap<String,String> originalWikiLabelToPageErrorMap = new HashMap<>();
	  
	  for (WikiPageTO page : w.getAllChildren()){
		  StringBuilder error = new StringBuilder();
		  
		  if (! page.isContentUpdated() || ! page.isWasPosted() || ! page.isAllAttachmentsCopied() || ! page.isAllCommentsCopied()
				  || ! page.getPostingError().isEmpty()){
			  error.append("<p><b>Page '"+escapeHtml(page.getName()) + "'</b> ");
			  
			  if (! page.isWasPosted()){
				  error.append("was not posted");
			  }else {
				  error.append("<ul>");
				  
				  if (! page.isAllAttachmentsCopied()){
					  error.append("<li>does not have all attachments.");
					  List<WikiPageAttachmentTO> atts = loadService.loadWikiPageAttachmentsMeta(page, error);
					  if (atts != null){
						  for(WikiPageAttachmentTO att : atts){
							  List<String> attachmentData = processData.get(att.getUid());
							  	
							  if(attachmentData == null) {
								  error.append("<br>Attachment " + escapeHtml(att) + " was not copied: "+att.getPostingError());
							  }else{
								  HashMap<String,String> commentStats = parseDataListToMap(attachmentData);
								  if (! commentStats.get(KEY_ERROR).isEmpty()){
									  error.append("<br>Attachment " + escapeHtml(att) + att.getPostingError() + " - error: "+ commentStats.get(KEY_ERROR));
								  }
								  
							  }
						  }
					  }
					  error.append("</li>");
				  }
				  
				  if (! page.isAllCommentsCopied()){
					  error.append("<li>does not have all comments ");
					  List<WikiPageCommentTO> comms = loadService.loadWikiPageComments(page, new HashMap<String, MemberTO>(), error);
					  if (comms != null){
						  for(WikiPageCommentTO comment : comms){
							  List<String> commentData = processData.get(comment.getUid());
							  	
							  if(commentData == null) {
								  error.append("<br>Comment " + escapeHtml(comment) + " was not copied: "+comment.getPostingError());
							  }else{
								  HashMap<String,String> commentStats = parseDataListToMap(commentData);
								  if (! commentStats.get(KEY_ERROR).isEmpty()){
									  error.append("<br>Comment " + escapeHtml(comment) + comment.getPostingError() + " - error: "+ commentStats.get(KEY_ERROR));
								  }
								  
							  }
						  }
					  }
					  error.append("</li>");
				  }
				  
				  if(! page.isContentUpdated()){
					  error.append("<li>does not have any content</li>");
				  }
				  error.append("</ul>");
			  }

			  if (! page.getPostingError().isEmpty()){
				  error.append("<br/>Error:<br/>" + page.getPostingError());
			  }

			  error.append("</p>");
		  }
		 
		  if (error.length() > 0){
			  String originalWikiLabel = page.getOriginalWikiLabel();
			  String originalError = originalWikiLabelToPageErrorMap.get(originalWikiLabel);
			  
			  if (originalError == null){
				  originalError = "";
			  }
			  
			  originalWikiLabelToPageErrorMap.put(originalWikiLabel, originalError + error.toString());
		  }
	  } 

	  
	  for(String key : originalWikiLabelToPageErrorMap.keySet()){
		  WikiTO originalWiki = labelToOriginalWikiMap.get(key);
		  
		  if (originalWiki == null){
			  originalWiki = new WikiTO();
			  originalWiki.setName(key);
			  originalWiki.setLabel(key);
			  originalWiki.setUid(key);
		  }
		  
		  ret+= "<h3>" + escapeHtml(originalWiki) + "</h3>"+originalWikiLabelToPageErrorMap.get(key);
	  }
	  
	  return ret;
  }

	/**
	 * null becomes the text "null". Only these five characters are replaced.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
  
  

	/**
	 * Parses the content as XML and keeps the first element, minus everything up to and including
	 * its first '>'. A parse failure is retried once with the content wrapped in a div, so bare
	 * text or several top-level elements get one root. A second failure records the error and
	 * returns "".
	 */
	private String cleanPageContent(String pageContent, boolean isCopyAttachments, String oldPageUid, boolean wrapInDiv) {
		try {
			if (wrapInDiv){
				pageContent = "<div>" + pageContent+"</div>";
			}
			
			Document doc = XMLParsingClass.parseXMLFeed(new ByteArrayInputStream(pageContent.getBytes("UTF-8")));
			String htmlContent = "";
			
			NodeList docChildren = doc.getChildNodes();
			for (int i = 0; i < docChildren.getLength(); i++) {
				if (docChildren.item(i).getNodeType() == Node.ELEMENT_NODE) {
					htmlContent = XMLParsingClass.nodeToString(docChildren.item(i));
					break;
				}
			}
			
			if (htmlContent.isEmpty()) {
				String err = "Could not find a HTML content node in " + pageContent;
				log.error(err);
				
				// Callers treat this result as empty content and mark the page done.
				return "<div></div>";

			}

			/*
			 * remove the tag itself with the first occurence of '>'
			 */
			htmlContent = htmlContent.substring(htmlContent.indexOf('>')+1,htmlContent.length());

			/*
			 *the old urls need to be replaced by the correct local/online urls ...
			 */
			htmlContent = oldToNewHandler.replaceUrls(htmlContent, true);
			
			return htmlContent;
		} catch (Exception e1) {
			String err = "Could not clean HTML content "+ pageContent + ": " + e1.getMessage();
			log.error(e1.getMessage(), e1);
			if (wrapInDiv){
				setError(oldPageUid, err);
				
				return "";
			}else {
				return cleanPageContent(pageContent, isCopyAttachments, oldPageUid, true);
			}
		}
	}
	
	
	/**
	 * Writes the merged map back so the error persists in this batch's messages. Earlier errors
	 * are kept, separated by "<br>".
	 */
	private void setError(String oldValue, String errorMessage) {
		HashMap<String, String> map = getUidStats(oldValue, newlyPostedMessages);
		String currentError = map.get(KEY_ERROR);
		
		if(currentError != null){
			errorMessage = currentError + "<br>" + errorMessage;
		}
		
		map.put(KEY_ERROR, errorMessage);
		newlyPostedMessages.put(oldValue, map);
	}
	
	public interface OldToNewValueMapping {
		String getNewValue(String key) throws Exception;
		String getNewLabel(String key) throws Exception;
		void put(String rawUuid, String newComminityString);
		boolean isErrorKey(String oldCommunityString);
		void setError(String key, String message);
	}
}
