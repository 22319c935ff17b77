/*
 * Handles the admin UI's wiki management requests: executeCommand switches on the command mode and
 * either acts at once (deleting wikis, loading details or page HTML, stopping or resuming the copy
 * process) or prepares a background page-copy job. Copy and merge both end in
 * copyAndUpdatePagesBackground, which flattens the page tree into separator-joined strings and
 * hands them, with the copy configuration and source and target wiki markers, to the
 * PROCESS_COPY_WIKI_PAGES background process. The status modes read that process's per-item
 * records from BackgroundDAO, keyed by page, comment or attachment uid. An item counts as posted
 * when its record has a "newUuid" entry; otherwise any recorded error is attached to it. Results
 * and errors travel back only through the return value, whose error message is sometimes appended
 * to with "<br>" and sometimes replaced.
 */
package de.ralbevia.connections.adminui.command.wikis;

import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.background.BackgroundDAO;
import de.ralbevia.connections.adminui.background.CopyWikiPagesBackgroundProcess;
import de.ralbevia.connections.adminui.command.AbstractCopyContentCommandImpl;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.ImportService;
import de.ralbevia.connections.adminui.service.LoadService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.WikisRestService;
import de.ralbevia.connections.adminui.service.wikis.WikisLibrariesMBeanService;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.URLHexEncoder;
import de.ralbevia.connections.adminui.utils.impersonation.WikisImpersonationHelper;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so the inherited per-command state (command,
 * oldToNew, targetRestService) is not shared between requests.
 */
@Service
@Scope("prototype")
public class WikiManageCommandImpl extends AbstractCopyContentCommandImpl<WikiManageCommand, WikiManageCommandReturnValue, WikisRestService>
{
	public static Log log = LogFactory.getLog(WikiManageCommandImpl.class);
	@Autowired
	protected SystemControlService	applicationModelService;
	@Autowired
	protected ApplicationLoggingService	applicationLoggingService;
	@Autowired
	private ProfilesModelService profilesModelService;
	@Autowired
	protected LoadService	loadService;
	@Autowired
	private ConfigurationService	configurationService;
	@Autowired
	public WikisModelService wikisModelService;
	@Autowired
	public ContentDirectoryService	contentDirectoryService;
	@Autowired
	public ImportService importService;
	@Autowired
	private WikisLibrariesMBeanService wikisLibraryMBean;
	/**
	 * On-premises factory; getRestServiceFactory returns it whenever the cloud flag is false.
	 */
	@Autowired
	@Qualifier("restServiceFactory")
	protected RestServiceFactory rsfOnprem;
	/**
	 * Cloud factory, chosen by getRestServiceFactory when the cloud flag is true.
	 */
	@Autowired
	@Qualifier("cloudRestServiceFactory")
	protected CloudRestServiceFactory rsfCloud;
	/**
	 * Holds the background copy process's per-item records, looked up by the uid of the source
	 * page, comment or attachment.
	 */
	@Autowired
	public BackgroundDAO backgroundDAO;
	@Autowired
	protected BackgroundProcessService	backgroundProcessService;

	/**
	 * Loads the page's comments and flags each against its background-process record; comments
	 * without any record are returned unchanged. result.setComments is only called when the load
	 * returned a list.
	 */
	private void loadCommentsComparedToBackgroundProcess(WikiPageTO wikiPageTO, WikiManageCommandReturnValue result)
	{
		StringBuilder errorBuilder = new StringBuilder();
		List<WikiPageCommentTO> comments = loadService.loadWikiPageComments(wikiPageTO, new HashMap<>(), errorBuilder);
		if (comments != null)
		{
			for (WikiPageCommentTO comment : comments)
			{
				List<String> commentData = backgroundDAO.getDetails(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, comment.getUid());
				if (commentData == null)
					continue;
				HashMap<String, String> commentStats = CopyWikiPagesBackgroundProcess.parseDataListToMap(commentData);
				// A comment counts as posted once it has a "newUuid"; an error is
				// attached only to comments not yet posted.
				if (commentStats.containsKey("newUuid"))
				{
					comment.setWasPosted(true);
					continue;
				}
				String error = commentStats.get("error");
				if (error != null)
					comment.setPostingError(error);
			}
			result.setComments(comments);
		}
		// Load errors are appended to the existing message, so earlier errors in the same result
		// are kept.
		if (errorBuilder.length() > 0)
			result.setErrorMessage(result.getErrorMessage() + "<br>" + errorBuilder);
	}
	/**
	 * Same flow as the comment variant, applied to attachment metadata: a "newUuid" record sets
	 * wasPosted, otherwise a recorded "error" becomes the posting error.
	 */
	private void loadAttachmentsComparedToBackgroundProcess(WikiPageTO wikiPageTO, WikiManageCommandReturnValue result)
	{
		StringBuilder errorBuilder = new StringBuilder();
		List<WikiPageAttachmentTO> attachments = loadService.loadWikiPageAttachmentsMeta(wikiPageTO, errorBuilder);
		if (attachments != null)
		{
			for (WikiPageAttachmentTO att : attachments)
			{
				List<String> attachmentData = backgroundDAO.getDetails(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, att.getUid());
				if (attachmentData == null)
					continue;
				HashMap<String, String> commentStats = CopyWikiPagesBackgroundProcess.parseDataListToMap(attachmentData);
				if (commentStats.containsKey("newUuid"))
				{
					att.setWasPosted(true);
					continue;
				}
				String error = commentStats.get("error");
				if (error != null)
					att.setPostingError(error);
			}
			result.setAttachments(attachments);
		}
		if (errorBuilder.length() > 0)
			result.setErrorMessage(result.getErrorMessage() + "<br>" + errorBuilder);
	}
	/**
	 * Builds the wiki hierarchy the background process works on and marks every page with its copy
	 * progress, then returns the working wiki, the target wiki and the original wikis, in that
	 * order.
	 */
	private void getBackgroundProcessData(WikiManageCommandReturnValue result) throws Exception
	{
		log.trace("entering");
		LoadService.BackgroundProcessWikiStructure	structure = loadService.createWikiPageHierarchyForBackgroundProcess(new HashMap<>(), false, false);
		WikiTO	wiki = structure.getWiki();
		HashMap<String, List<String>>	processDefinition = backgroundProcessService.getProcessDefinitionDetails(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES);
		// A missing definition key means the option defaults to true. For example,
		// {"copyAttachments": ["false"]} turns attachment checks off, and every posted page is
		// then reported as having all attachments copied.
		boolean	isLoadAttachments = processDefinition.containsKey("copyAttachments") ? "true".equals(processDefinition.get("copyAttachments").get(0)) : true;
		boolean isLoadComments = processDefinition.containsKey("copyComments") ? "true".equals(processDefinition.get("copyComments").get(0)) : true;
		// Fetches all records of the process at once as a map keyed by uid, so the loop below
		// needs no further DAO calls per item.
		HashMap<String, List<String>> processData = backgroundDAO.getDetails(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, null, WikiManageCommand.BACKGROUND_PROCESS_KEYS);
		StringBuilder errorBuilder = new StringBuilder();
		for (WikiPageTO page : wiki.getAllChildren())
		{
			List<String> pageData = processData.get(page.getUid());
			if (pageData == null)
			{
				log.trace(page.getUid() + ": nothing's happened yet.");
				continue;
			}
			HashMap<String, String> stats = CopyWikiPagesBackgroundProcess.parseDataListToMap(pageData);
			log.trace(page.getUid() + ": stats " + stats);
			// Only a page that was already posted is checked for attachments and comments; an
			// unposted page can just carry an error.
			if (stats.containsKey("newUuid"))
			{
				page.setWasPosted(true);
				if (!isLoadAttachments)
					page.setAllAttachmentsCopied(true);
				else
				{
					int numberCopied = 0;
					List<WikiPageAttachmentTO> attachments = loadService.loadWikiPageAttachmentsMeta(page, errorBuilder);
					if (attachments != null)
						for (WikiPageAttachmentTO att : attachments)
						{
							List<String> attachmentData = processData.get(att.getUid());
							if (attachmentData == null)
								continue;
							HashMap<String, String> commentStats = CopyWikiPagesBackgroundProcess.parseDataListToMap(attachmentData);
							if (commentStats.containsKey("newUuid"))
								numberCopied++;
						}
					// The count only includes attachments whose record has "newUuid". With 3
					// attachments on the page and 2 such records, the page is not marked as
					// complete.
					page.setAllAttachmentsCopied(numberCopied == page.getNumberAttachments());
				}
				if (!isLoadComments)
					page.setAllCommentsCopied(true);
				else
				{
					int numberCopied = 0;
					List<WikiPageCommentTO> comments = loadService.loadWikiPageComments(page, new HashMap<>(), errorBuilder);
					if (comments != null)
						for (WikiPageCommentTO comment : comments)
						{
							List<String> commentData = processData.get(comment.getUid());
							if (commentData == null)
								continue;
							HashMap<String, String> commentStats = CopyWikiPagesBackgroundProcess.parseDataListToMap(commentData);
							if (commentStats.containsKey("newUuid"))
								numberCopied++;
						}
					// Compared with the page's own comment count, so a comment that is missing
					// from the loaded list still keeps the page incomplete.
					page.setAllCommentsCopied(numberCopied == page.getNumberComments());
				}
				String error = stats.get("error");
				if (error != null)
					page.setPostingError(error);
				// The "done" key marks that the copied page's content has been updated after
				// posting.
				page.setContentUpdated(stats.containsKey("done"));
			}
			else
			{
				String error = stats.get("error");
				if (error != null)
					page.setPostingError(error);
			}
		}
		// Replaces the result's error message instead of appending to it.
		if (errorBuilder.length() > 0)
			result.setErrorMessage(errorBuilder.toString());
		List<WikiTO> wikis = new ArrayList<WikiTO>();
		wikis.add(wiki);
		wikis.add(structure.getTargetWiki());
		wikis.addAll(structure.getOriginalWikis());
		result.setWikis(wikis);
	}
	/**
	 * Reports the current process status, plus a flat string map of its definition. The "wiki" key
	 * keeps its whole list as one string, because it holds several prefixed entries. Other keys
	 * keep only their first value, or "" when empty. Any failure is logged and turned into the
	 * result's error message.
	 */
	private void getBackgroundProcessInfo(WikiManageCommandReturnValue result)
	{
		try
		{
			BackgroundProcessTO b = backgroundProcessService.getCurrentStatus(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES);
			result.setBackgroundProcess(b);
			HashMap<String, String>	ret = new HashMap<String, String>();
			result.setBackgroundProcessMap(ret);
			HashMap<String, List<String>>	processDefinition = backgroundProcessService.getProcessDefinitionDetails(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES);
			for (String key : processDefinition.keySet())
			{
				List<String>	data = processDefinition.get(key);
				if (key.equals("wiki"))
					ret.put(key, data + "");
				else
					ret.put(key, data != null && !data.isEmpty() ? data.get(0) : "");
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			result.setErrorMessage("Could not load the process info: " + e.getMessage());
		}
	}
	/**
	 * Merges the pages of other wikis into an existing wiki. Pages whose original wiki label
	 * already equals the target's label are skipped. Each foreign source wiki is registered in
	 * oldToNew so references can be remapped to the target.
	 */
	private void mergeWiki(WikiTO wikiTO, WikiManageCommandReturnValue result)
	{
		log.trace("entering(" + wikiTO + ")");
		String wikiLabel = wikiTO.getLabel();
		Set<String> originalWikiLabels = new HashSet<String>();
		Set<String> importFileUrls = new HashSet<String>();
		// The clone is created with false and then filled only with foreign pages, so the
		// background process sees just the pages that still have to be copied.
		WikiTO	postWiki = wikiTO.clone(false);
		//	collect relevant information
		for (WikiPageTO page : wikiTO.getChildren())
			if (!page.getOriginalWikiLabel().equals(wikiLabel))
			{
				WikiTO	originalWiki = new WikiTO();
				originalWiki.setName(page.getOriginalWikiName());
				originalWiki.setLabel(page.getOriginalWikiLabel());
				originalWiki.setUid(page.getOriginalWikiUuid());
				oldToNew.registerOldToNew(originalWiki, wikiTO);
				originalWikiLabels.add(page.getOriginalWikiLabel());
				if (page.getContentImportFile() != null)
					importFileUrls.add(page.getContentImportFile().getFileSystemUrl());
				postWiki.addChild(page);
			}
			else
				log.trace("Wiki " + postWiki + " already contains page " + page);
		log.trace("target wiki has " + postWiki.getChildrenCountAllChildren() + " children altogether.");

		String	error = copyAndUpdatePagesBackground(postWiki, originalWikiLabels, importFileUrls, wikiLabel, wikiTO.getUid());
		// copyAndUpdatePagesBackground returns "" on success, so this clears the error message
		// when the process started.
		result.setErrorMessage(error);
		log.trace("leaving");
	}
	/**
	 * Turns the desired wiki tree into the detail lists for the background copy process and starts
	 * it. Returns "" on success or a user-facing message otherwise. With no source labels it
	 * returns early and starts nothing.
	 */
	private String copyAndUpdatePagesBackground(WikiTO wikiAsItShouldBe, Set<String> originalWikiLabels, Set<String> importFileUrls, String targetWikiLabel, String targetWikiUUID)
	{
		log.trace("entering(" + originalWikiLabels + ", " + targetWikiLabel + "," + importFileUrls +"," + targetWikiLabel + "," + targetWikiUUID + ")");
		
		if (originalWikiLabels.isEmpty())
		{
			log.info("The original wiki labels are empty / there are no pages to be copied.");
			return "Did not find any pages to copy.";
		}
		//	create process parameters
		HashMap<String, List<String>>	processDetails = new HashMap<String, List<String>>();
		// Each configuration entry becomes a one-element list, because process details are stored
		// as lists of strings.
		HashMap<String, String> config = command.getCopyWikiConfiguration();
		for (String key : config.keySet())
		{
			List<String>	ret = new ArrayList<String>();
			processDetails.put(key, ret);
			ret.add(config.get(key));
		}
		List<String>	ret = new ArrayList<String>();
		// The prefixes tell the "wiki" entries apart: _O_ marks a source wiki label, _I_ an import
		// file URL, _L_ the target label and _U_ the target uuid.
		for (String oldLabel : originalWikiLabels)
			ret.add("_O_" + oldLabel);
		for (String fileURl : importFileUrls)
			ret.add("_I_" + fileURl);
		ret.add("_L_" + targetWikiLabel);
		ret.add("_U_" + targetWikiUUID);
		processDetails.put("wiki", ret);
		List<String> pageDetails = new ArrayList<String>();
		createPageDetails(null, wikiAsItShouldBe.getChildren(), pageDetails);
		processDetails.put("wikiPage", pageDetails);
		List<String> pagesToCopy = new ArrayList<String>();
		// The text before the first "__XX__" is the page uid, since createPageDetails writes the
		// uid as its first field.
		for (String page : pageDetails)
			pagesToCopy.add(page.substring(0, page.indexOf("__XX__")));
		processDetails.put(WikiManageCommand.BACKGROUND_PROCESS_PAGES_TO_COPY, pagesToCopy);
		// Adds the old-to-new mappings gathered through oldToNew; this must happen before
		// startProcess so the process receives them.
		super.addOldToNewDetails(processDetails);
		try
		{
			backgroundProcessService.startProcess(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, processDetails);
			// The change is logged only after startProcess returned without throwing.
			applicationLoggingService.logChanges(
				command.getLogDescription(), 
				command.getLoggedInUser(),
				new Date(), 
				command.getLogComment(), 
				"Started background process: " + command.getLogInformation());
			return "";
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			return "Could not start background process: " + e.getMessage();
		}
	}
	/**
	 * Appends one entry per page in depth-first pre-order, so a parent always comes before its
	 * children. Each entry holds uid, original wiki label, position among siblings, parent uid (or
	 * "" at top level), a leaf-and-not-all-children-selected flag, original wiki uuid and label,
	 * joined by "__XX__". Example: a top-level page "p1" at index 0 that is a leaf with not all
	 * children selected starts "p1__XX__<label>__XX__0____XX__true…" because the empty parent uid
	 * leaves two separators adjacent.
	 */
	private void createPageDetails(WikiPageTO parent, List<WikiPageTO> children, List<String> pageDetails)
	{
		String separator = "__XX__";
		for (int i=0; i<children.size(); i++)
		{
			WikiPageTO	page = children.get(i);
			List<String>	details = new ArrayList<String>();
			details.add(page.getUid());
			details.add(page.getOriginalWikiLabel());
			// The sibling index is kept so the page order under a parent can be restored.
			details.add(i + "");
			details.add(parent == null ? "" : parent.getUid());
			details.add((page.isLeaf() && !page.isallChildrenSelected()) + "");
			details.add(page.getOriginalWikiUuid());
			details.add(page.getLabel());
			String	detailsString = "";
			for (int j=0; j<details.size(); j++)
			{
				if (j != 0)
					detailsString = detailsString + separator;
				detailsString += details.get(j);
			}
			pageDetails.add(detailsString);
			createPageDetails(page, page.getChildren(), pageDetails);
		}
	}
	/**
	 * Loads full details and then the XML content of every page, wiki by wiki. A failure for one
	 * wiki or page is appended to the collected errors and the loop continues.
	 */
	private void loadWikiDetails(List<WikiTO> wikis, WikiManageCommandReturnValue result)
	{
		log.trace("entering(" + wikis + ")");
		StringBuilder errorBuilder = new StringBuilder();
		for (WikiTO wiki : wikis)
		{
			try
			{
				String	error = wikisModelService.loadAllDetailsOfWiki(wiki);
				log.trace("Wiki UUID: " + wiki.getUid());
				if (!error.isEmpty())
					errorBuilder.append("<br>" + error);
				// Policies are fetched with null arguments on each successful wiki and overwrite
				// the previous value, so the result holds the last set fetched.
				List<PolicyTO>	policies = wikisModelService.getPolicies(null, null);
				result.setPolicies(policies);
			}
			catch (Exception e)
			{
				String	error = "Unexpected exception loading all details of the wiki " + wiki + ": " + e.getMessage();
				log.error(error, e);
				errorBuilder.append("<br>" + error);
			}
			for (WikiPageTO page : wiki.getAllChildren())
				try
				{
					loadService.loadWikiPageXmlContent(wiki.getUid(), page);
				}
				catch (Exception e)
				{
					errorBuilder.append("<br>" + e.getMessage());
				}
			log.trace("Loaded all details of wiki " + wiki);
		}
		result.setWikis(wikis);
		
		
		
		// Overwrites any earlier error message with the collected one, which is "" when nothing
		// failed.
		result.setErrorMessage(errorBuilder.toString());
		log.trace("leaving");
	}
	/**
	 * Deletes each wiki separately, so one failure does not stop the rest; failures are appended
	 * to the error message.
	 */
	private void deleteWiki(List<WikiTO> wikis, WikiManageCommandReturnValue result)
	{
		log.trace("entering(" + wikis + ")");
		ArrayList<String>	deletedWikis = new ArrayList<String>();
		for (WikiTO w : wikis)
			try
			{
				try
				{
					// Only traced, and any exception here is swallowed, so this lookup never
					// blocks the deletion below.
					log.trace(wikisLibraryMBean.getByOwnerId(""));
				}
				catch (Exception e)
				{
					log.trace(e.getMessage(), e);
				}
				wikisLibraryMBean.delete(w.getUid());
				deletedWikis.add(w.getName());
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
				result.setErrorMessage(result.getErrorMessage() + "<br>Could not delete wiki " + w.getName());
			}
		// A single change-log entry lists every deleted wiki name, and it is written only if at
		// least one deletion succeeded.
		if (!deletedWikis.isEmpty())
			applicationLoggingService.logChanges(
				command.getLogDescription(), 
				command.getLoggedInUser(),
				new Date(), 
				command.getLogComment(), 
				"Deleted wikis <b>" + deletedWikis + "</b>");
		log.trace("leaving");
	}
	/**
	 * Fetches a page's rendered HTML through the target REST service and puts it into the result
	 * message. An empty response is treated as a failure and reported in the error message. An
	 * exception is only logged and returns "" without setting an error.
	 */
	private String getWikiPageContentAsHtml(WikiPageTO wikiPageTO, WikiManageCommandReturnValue result)
	{
		log.trace("getWikiPageContentAsHtml(WikiPageTO, WikiManageCommandReturnValue) entering (" + wikiPageTO + ")");
		try
		{
			String htmlContent = targetRestService.getWikiPageContentAsHtml(wikiPageTO);
			if (htmlContent.equals(""))
			{
				result.setErrorMessage("There has been an error in fetching the HTML-content of page " + wikiPageTO + ". Please look at the log-files for more information.");
				log.trace("error");
				return "";
			}
			else
			{
				result.setMessage(htmlContent);
				log.trace("leaving");
				return htmlContent;
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			return "";
		}
	}
	/**
	 * Creates the wiki on the target, renames its generated welcome page, and then starts the
	 * background copy of the source pages into it. Returns "" on success; otherwise it returns the
	 * error message, which it also stores in the result.
	 */
	private String copyWiki(WikiTO wiki, WikiManageCommandReturnValue result, WikisImpersonationHelper impersonationHandler)
	{
		log.trace("enter ("	+ wiki.toHtmlStringIncludingChildren() + ", members: " + wiki.getMembers(true) + ")");
		WikiTO postedWiki = postWiki(wiki, result);
		ProgressState.setProgressMessage(command.getLoggedInUser(), "Created wiki " + wiki.getName());
		try
		{
			// postWiki sets an error message and returns null on failure, so both checks guard
			// against a wiki that was not created.
			if (result.getErrorMessage().equals("") && postedWiki != null)
			{
				log.trace("postedWiki: " + postedWiki);
				// rename wiki homepage
				String loadWikiPages = wikisModelService.loadAllPagesOfWiki(postedWiki, false);
				WikiPageTO generatedPage = null;
				if (loadWikiPages.equals(""))
				{
					// Assumes the freshly created wiki has exactly the generated welcome page as
					// its first child. Renaming it keeps it from clashing with a copied page of
					// the same label.
					generatedPage = (WikiPageTO) postedWiki.getChildren().get(0);
					generatedPage.setName("STANDARD, CONNECTIONS-GENERATED WELCOME-PAGE");
					log.info("Rename the standard, connections-generated welcome page of newly posted wiki " + wiki);
					// updateWikiPage returns an error text or an empty string. A failed rename is
					// only logged, so the copy still goes ahead.
					loadWikiPages = targetRestService.updateWikiPage(generatedPage, URLHexEncoder.encode(postedWiki.getLabel()), URLHexEncoder.encode(generatedPage.getLabel()), impersonationHandler);
					if (!loadWikiPages.isEmpty())
						log.error("Could not rename the standard generated welcome page: " + loadWikiPages);
				}
				else
					log.error("Could not load the standard generated welcome page: " + loadWikiPages);
				Set<String> originalWikiLabels = new HashSet<String>();
				Set<String> importFileUrls = new HashSet<String>();
				for (WikiPageTO	page : wiki.getChildren())
				{
					WikiTO originalWiki = new WikiTO();
					originalWiki.setLabel(page.getOriginalWikiLabel());
					originalWiki.setName(page.getOriginalWikiName());
					originalWiki.setUid(page.getOriginalWikiUuid());
					// Each source wiki is mapped to the newly posted wiki so the background
					// process can rewrite references.
					oldToNew.registerOldToNew(originalWiki, postedWiki);
					originalWikiLabels.add(page.getOriginalWikiLabel());
					if (page.getContentImportFile() != null)
						importFileUrls.add(page.getContentImportFile().getFileSystemUrl());
				}
				// no pages given: fall back to the wiki itself
				if (originalWikiLabels.isEmpty())
				{
					originalWikiLabels.add(wiki.getLabel());
					if (wiki.getContentImportFile() != null)
						importFileUrls.add(wiki.getContentImportFile().getFileSystemUrl());
				}
				String	error = copyAndUpdatePagesBackground(wiki, originalWikiLabels, importFileUrls, postedWiki.getLabel(), postedWiki.getUid());
				result.setErrorMessage(error);
			}
			else
			{
				log.trace(result.getErrorMessage());
				result.setErrorMessage("Problem creating wiki " + wiki + " -- " + result.getErrorMessage());
				return result.getErrorMessage();
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			result.setErrorMessage("There was an exception whily trying to create wiki " + wiki + ". Errortext: " + e.getMessage());
			return result.getErrorMessage();
		}
		// Reached only on the success path, where postedWiki is non-null.
		log.trace("Posted wiki including children: " + postedWiki.toHtmlStringIncludingChildren());
		log.trace("leaving");
		return "";
	}
	/**
	 * Creates the wiki through the target REST service, with impersonation if the command requests
	 * it. On success the result's wiki list is replaced by the posted wiki alone.
	 */
	private WikiTO postWiki (WikiTO wiki, WikiManageCommandReturnValue result)
	{
		log.trace("enter (" + wiki + ")");
		WikiTO ret = targetRestService.postWiki(wiki, command.isUseImpersonation());
		if (ret == null)
		{
			result.setErrorMessage("Could not post the wiki " + wiki + ". See the server-logs for more detailed information.");
			return null;
		}
		else
		{
			List<WikiTO> res = new ArrayList<WikiTO>();
			res.add(ret);
			result.setWikis(res);
		}
		log.trace("leaving");
		return ret;
	}
	@Override
	protected ContentDirectoryService getContentDirectoryService()
	{
		return contentDirectoryService;
	}
	/**
	 * The zip import file is taken from the first wiki of the command only.
	 */
	@Override
	protected FileTO getZipfileFromCopyItem()
	{
		WikiTO	wiki = command.getWikis().get(0);
		return wiki.getContentImportFile();
	}
	@Override
	protected SystemControlService getApplicationModelService()
	{
		return applicationModelService;
	}
	/**
	 * Wiki commands need no communities model, so this returns null for both cloud and
	 * on-premises.
	 */
	@Override
	protected CommunitiesModelService getCommunitiesModelService(boolean cloud)
	{
		return null;
	}
	@Override
	protected RestServiceFactory getRestServiceFactory(boolean cloud)
	{
		if (cloud)
			return rsfCloud;
		return rsfOnprem;
	}
	@Override
	protected WikisRestService getRestserviceFromFactory(RestServiceFactory rsf) throws Exception
	{
		return rsf.createWikisRestService();
	}
	/**
	 * Runs one mode per call. The user's progress entry is removed both before and after, so stale
	 * progress text does not linger from an earlier command or outlast this one.
	 */
	@Override
	public void executeCommand(WikiManageCommand command, WikiManageCommandReturnValue ret	) throws Exception
	{
		ProgressState.removeUserProgress(command.getLoggedInUser());
		log.trace("entering; command mode: " + command.getMode());
		ProgressState.setProgressMessage(command.getLoggedInUser(), "");
		// The helper is built from the REST user of targetRestService and the command's
		// "originally posted by" texts; only the copy mode passes it on.
		WikisImpersonationHelper impersonationHandler = new WikisImpersonationHelper(targetRestService.getRESTUser());
		impersonationHandler.setOriginallyPostedByHtml(command.getOriginallyPostedByHTML());
		impersonationHandler.setOriginallyPostedByText(command.getOriginallyPostedByText());		switch (command.getMode())
		{
		case WikiManageCommand.MODE_COPY_WIKI:
			copyWiki(command.getWikis().get(0), ret, impersonationHandler);
			break;
		case WikiManageCommand.MODE_GET_PAGE_CONTENT_AS_HTML:
			// Only the page-HTML, load-details and delete modes call createRestService() before
			// their work.
			createRestService();
			getWikiPageContentAsHtml(command.getWikiPages().get(0), ret);
			break;
		case WikiManageCommand.MODE_LOAD_WIKI_DETAILS:
			createRestService();
			loadWikiDetails(command.getWikis(), ret);
			break;
		case WikiManageCommand.MODE_DELETE_WIKI:
			createRestService();
			deleteWiki(command.getWikis(), ret);
			break;
		case WikiManageCommand.MODE_MERGE_WIKI:
			mergeWiki(command.getWikis().get(0), ret);
			break;
		case WikiManageCommand.MODE_CHECK_BACKGROUND_PROCESS:
			getBackgroundProcessInfo(ret);
			break;
		case WikiManageCommand.MODE_GET_BACKGROUND_PROCESS_DATA:
			getBackgroundProcessData(ret);
			break;
		// Stop and resume put any exception message into the result and log it only at trace
		// level. The change log is written only when the service call succeeded.
		case WikiManageCommand.MODE_BACKGROUND_PROCESS_STOP:
			try
			{
				backgroundProcessService.stopProcess(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES);
				applicationLoggingService.logChanges(
					command.getLogDescription(), 
					command.getLoggedInUser(),
					new Date(), 
					command.getLogComment(), 
					"Stopped the wiki page posting process.");
			}
			catch (Exception e)
			{
				log.trace(e.getMessage(), e);
				ret.setErrorMessage(e.getMessage());
			}
			break;
		case WikiManageCommand.MODE_BACKGROUND_PROCESS_RESUME:
			try
			{
				backgroundProcessService.resumeProcess(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES);
				applicationLoggingService.logChanges(
					command.getLogDescription(), 
					command.getLoggedInUser(),
					new Date(), 
					command.getLogComment(), 
					"Resumed the wiki page posting process.");
			}
			catch (Exception e)
			{
				log.trace(e.getMessage(), e);
				ret.setErrorMessage(e.getMessage());
			}
			break;
		case WikiManageCommand.MODE_LOAD_COMMENTS:
			loadCommentsComparedToBackgroundProcess(command.getWikiPages().get(0), ret);
			break;
		case WikiManageCommand.MODE_LOAD_ATTACHMENTS:
			loadAttachmentsComparedToBackgroundProcess(command.getWikiPages().get(0), ret);
			break;
		// An unknown mode is reported through the error message instead of throwing.
		default:
			ret.setErrorMessage("WikiManageCommand does not have mode " + command.getMode());
		}
		log.trace("leaving");
		ProgressState.removeUserProgress(command.getLoggedInUser());
	}
	/**
	 * Name of the XML file that the import logic in the base class looks for in the content.
	 */
	@Override
	protected String getImportXmlFileName()
	{
		return "wiki.xml";
	}
}
