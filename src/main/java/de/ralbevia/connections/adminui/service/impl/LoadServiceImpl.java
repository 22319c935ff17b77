/*
 * Loads wiki pages, with their comments, attachments and content, for copying. For each item it
 * chooses a source: a content import ZIP (its parsed wiki.xml handed to ImportService) or the
 * database via WikisModelService, with the file system and REST as further content sources. Parsed
 * wiki.xml documents are cached per ZIP file system URL in one map shared by every caller of this
 * singleton. The background-process path first reads the "wiki" details to resolve the source and
 * target wikis. It then reads the "wikiPage" details to rebuild the selected page tree and walks
 * that tree recursively, loading each page and its children and writing per-page error details
 * back through BackgroundDAO.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.background.BackgroundDAO;
import de.ralbevia.connections.adminui.background.CopyWikiPagesBackgroundProcess;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.ImportService;
import de.ralbevia.connections.adminui.service.LoadService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.WikisRestService;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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
import org.w3c.dom.Document;

@Scope(value = "singleton")
@Service("loadService")
public class LoadServiceImpl implements LoadService {
	@Autowired
	protected WikisModelService wikisModelService;
	
	@Autowired
	@Qualifier("restServiceFactory")
	protected RestServiceFactory restServiceFactory;
	
	@Autowired
	protected BackgroundDAO backgroundDAO;
	
	@Autowired
	protected ImportService importService;
	
	@Autowired
	protected ContentDirectoryService contentDirectoryService;
	
	
	/**
	 * Cache keyed by the FileTO file system URL. Entries are never removed, and a failed load
	 * stores nothing, so the next call for the same file tries again.
	 */
	private HashMap<String, Document> fileToWikiXmlDocumentMap = new HashMap<String, Document>();
	
	protected static Log log = LogFactory.getLog(LoadServiceImpl.class);
	
	
	
	/**
	 * Loads and parses the wiki.xml file from the given content ZIP file; the HashMap {@link #fileToWikiXmlDocumentMap} caches one parsed document per file system URL so that it is reused.
	 * @param contentZipFile
	 * @return <i>null</i> if there was any error.
	 */
	private Document getWikiXmlDocument(FileTO contentZipFile) {
		// A cache hit returns at once without reopening the ZIP.
		Document doc = fileToWikiXmlDocumentMap.get( contentZipFile.getFileSystemUrl() );
		if (doc == null) {
			try {
				// The stream is closed in the finally block even when parsing throws. Any
				// exception from opening, parsing or closing ends in a logged error and a null
				// result.
				InputStream in = contentDirectoryService.getIndividualFileFromZip(contentZipFile, "wiki.xml");
				try {
					doc = XMLParsingClass.parseXMLFeed(in);
				} finally {
					in.close();
				}
				fileToWikiXmlDocumentMap.put(contentZipFile.getFileSystemUrl(), doc);
			} catch (Exception e) {
				log.error("Could not load wiki.xml document for " + contentZipFile + ": " + e.getMessage());
				//ignore page
				return null;
			}
		}		
		return doc;
	}



	/**
	 * Pages with a content import file read their comments from the cached wiki.xml; other pages
	 * read them from the database. Null signals failure: an exception appends a message to
	 * errorBuilder, while an unreadable wiki.xml returns null with only a log entry.
	 */
	@Override
	public List<WikiPageCommentTO> loadWikiPageComments(WikiPageTO page, HashMap<String, MemberTO> memberTOReplacementForGUID, StringBuilder errorBuilder) {
		FileTO f = page.getContentImportFile();
		List<WikiPageCommentTO> atts = new ArrayList<WikiPageCommentTO>();
		//load the comments
		try {
			if (f != null) {
				//copy the comments from XML
				Document doc = this.getWikiXmlDocument(f);
				if (doc == null) {
					return null;
				}
				
				atts = importService.getWikiPageComments(page, memberTOReplacementForGUID, doc);
			}
			else {
				atts = wikisModelService.getWikiPageComments(page);
			}
			log.trace("Loaded " + page + " - " + atts.size() + " comments out of " + page.getNumberComments());
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			errorBuilder.append("Could not load comments for " + page  + ": " + e.getMessage());
			return null;
		}
		return atts;
	}



	// load attachments for page
	@Override
	public List<WikiPageAttachmentTO> loadWikiPageAttachmentsMeta(WikiPageTO pageToCopy, StringBuilder errorBuilder) {
		// Same source choice and null-on-failure rules as for comments: the cached wiki.xml when
		// the page has a content import file, otherwise the database.
		FileTO f = pageToCopy.getContentImportFile();
		List<WikiPageAttachmentTO> atts = new ArrayList<WikiPageAttachmentTO>();
		//load the attachments list
		try {
			if (f != null) {
				//copy the attachments from XML
				Document doc = this.getWikiXmlDocument(f);
				if (doc == null) {
					return null;
				}	
				atts = importService.getWikiPageAttachments(pageToCopy, doc);
			}
			else {
				atts = wikisModelService.getWikiPageAttachments(pageToCopy);
			}
			log.trace("Loaded " + pageToCopy + " - " + atts.size() + " attachments out of " + pageToCopy.getNumberAttachments());

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			errorBuilder.append("Could not load attachments for " + pageToCopy  + ": " + e.getMessage());
			return null;
		}
		return atts;
	}


	
	// load attachment content
	@Override
	public InputStream loadWikiPageAttachmentByteContent(WikiPageAttachmentTO att, StringBuilder errorBuilder) {
		// Returns an open stream that the caller must close. A file system URL takes precedence
		// over the content ZIP; with neither set, null is returned and a message is appended.
		FileTO contentImportFile = att.getContentZipFile();
		log.trace("entering(" + att + "," + att.getFileSystemUrl() + "," + contentImportFile + ")");
		
		String fileSystemUrl = att.getFileSystemUrl();
		if (fileSystemUrl != null) {
			try {
				return StreamUtils.getFileInputStreamFromFilesystem(fileSystemUrl);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				errorBuilder.append("Could not load content of " + att  + ": " + e.getMessage() + "<br>");
				return null;
			}
		}
		//load the value
		else if (contentImportFile != null) {
			try {
				// The ZIP entry path is the page UUID, a slash and the attachment UID, so page
				// "abc" with attachment "x1" gives "abc/x1". Only IOException is caught here;
				// other exceptions propagate to the caller.
				return this.contentDirectoryService.getIndividualFileFromZip(contentImportFile, att.getWikiPageUuid() + "/" + att.getUid());
			} catch (IOException e) {
				errorBuilder.append(" Couldn't load attachment " + att + " byte content from content zip file " + contentImportFile + ": " + e.getMessage() + "<br>");
				return null;
			}
		}
		else {
			log.trace("leaving");
			errorBuilder.append("Could not load content of " + att + ": Neither file system URL nor content Import File set.");
			return null;
		}
	}




	/**
	 * Unlike the list loaders, this one throws on failure. With a content import file, the
	 * wiki.xml is loaded and cached first, and an unreadable one raises an exception before
	 * ImportService is asked for the page metadata. Without one, the metadata comes from the
	 * database.
	 */
	@Override
	public WikiPageTO loadWikiPageWithoutChildren(WikiPageTO page, WikiTO wiki, HashMap<String, MemberTO> guidToMemberMapping, boolean loadMembersFromSystem) throws Exception {
		FileTO contentImportFile = page.getContentImportFile();
		log.trace("entering(" + page + "," + contentImportFile + ")");
		if (contentImportFile != null) {
			Document doc = this.getWikiXmlDocument(contentImportFile);
			if (doc == null) {
				throw new Exception("Could not load the content import file " + contentImportFile + " for wiki page " + page);
			}
			return importService.getWikiPageMeta(page, wiki, loadMembersFromSystem, guidToMemberMapping);
		}
		else {
			log.trace("load from DB");
			return wikisModelService.loadWikiPageMeta(page, wiki);			
		}		
	}




	@Override
	public List<WikiPageTO> loadWikiPageChildren(WikiPageTO page, WikiTO wiki, HashMap<String, MemberTO> guidToMemberMapping, boolean loadContent, boolean loadMembersFromSystem) throws Exception {
		// The import file is taken from the wiki here, not from the page.
		FileTO contentImportFile = wiki.getContentImportFile();
		log.trace("entering(" + page + "," + contentImportFile + ")");
		if (contentImportFile != null) {
			Document doc = this.getWikiXmlDocument(contentImportFile);
			if (doc == null) {
				throw new Exception("Could not load the content import file " + contentImportFile + " for wiki page " + page);
			}
			return importService.getWikiPageImmediateChildren(page, wiki, loadMembersFromSystem, guidToMemberMapping);
		}
		else {
			log.trace("load from DB");
			// Database path: each child is attached to page via addChild, and when loadContent is
			// set its XHTML is fetched through loadWikiPageXmlContent. The import path returns
			// ImportService's list as it is.
			List<WikiPageTO> ret = wikisModelService.getWikiPageImmediateChildren(page, wiki);
			for (WikiPageTO p: ret) {
				if (loadContent) {
					this.loadWikiPageXmlContent(wiki.getUid(), p);				
				}
				page.addChild(p);
			}
			return ret;
		}		
	}



	/**
	 * Order matters: the wikis must be resolved first, because the hierarchy step looks up each
	 * page's original wiki by label in the returned map.
	 */
	@Override
	public BackgroundProcessWikiStructure createWikiPageHierarchyForBackgroundProcess(HashMap<String, MemberTO> membersMap, boolean resetAllErrormessages, boolean loadMembersFromSystem) throws Exception {
		BackgroundProcessWikiStructure backgroundWikis  = new BackgroundProcessWikiStructure();
		//obtain the details of the background process
		
		HashMap<String, WikiTO> labelToWikiMap = this.loadBackgroundProcessOriginalWikiAndTargetWiki(backgroundWikis, membersMap, loadMembersFromSystem);
		
		WikiTO pageHierarchy = createWikiPageHierarchyAsDefinedInBackgroundProcess(membersMap, labelToWikiMap, resetAllErrormessages, loadMembersFromSystem);
		backgroundWikis.setWiki(pageHierarchy);
		
		return backgroundWikis;
	}
	
	/**
	 * Loads the original and target wiki from the "wiki" details of the background process.
	 * The original wikis are loaded either from the import files or the database; the target wiki is built from its label and UUID.
	 * @param ret the target wiki, and the original wikis, are put into there.
	 * @param membersMap
	 * @param loadMembersFromSystem
	 * @return the label --> original wiki map
	 * @throws Exception
	 */
	private HashMap<String, WikiTO> loadBackgroundProcessOriginalWikiAndTargetWiki(BackgroundProcessWikiStructure ret, HashMap<String, MemberTO> membersMap, boolean loadMembersFromSystem) throws Exception {
		log.trace("entering");
		// Each detail value is a three-character prefix plus a payload: "_O_" is an original wiki
		// label (repeatable), "_L_" the target label, "_U_" the target UUID and "_I_" an import
		// file URL (repeatable). For example, "_O_Sales" adds the original label "Sales". Values
		// of three characters or fewer, and unknown prefixes, are skipped, and a repeated "_L_" or
		// "_U_" keeps the last one.
		List<String> wikiKeys = this.backgroundDAO.getDetails(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, "wiki");
		
		// Three entries are the minimum, one per required kind. The size alone does not prove each
		// kind is present, so the parsed values are checked again below.
		if ( (wikiKeys == null) || (wikiKeys.size() < 3) ) {
			throw new Exception("Please specify the labels of the old wiki and the new wiki, and the UUID of the new wiki!");
		}
		
		List<String> oldWikiLabels = new ArrayList<String>();
		List<String> importFileUrls = new ArrayList<String>();
		String newWikiLabel = "", newWikiUUID = "";
		for (String s: wikiKeys) {
			if (s.length() > 3) {
				String prefix = s.substring(0, 3);
				if ("_O_".equals(prefix)) { 
					String oldWikiLabel = s.substring(3);
					oldWikiLabels.add(oldWikiLabel);
				}
				else if ("_L_".equals(prefix)) {
					newWikiLabel = s.substring(3);
				}
				else if ("_U_".equals(prefix)) {
					newWikiUUID = s.substring(3);
				}
				else if ("_I_".equals(prefix)) {
					importFileUrls.add(s.substring(3));
				}
			}
		}
		
		log.trace("Wiki stats: target uuid - " + newWikiUUID + ", target label - " + newWikiLabel + ", original wikis - " + oldWikiLabels);
		
		if ((oldWikiLabels.isEmpty()) || (newWikiLabel.isEmpty()) || newWikiUUID.isEmpty()) {
			throw new Exception("Either the old wiki label or the new wiki label are empty, or the new wiki UUID has not been set.");
		}
		
		WikiTO targetWiki = new WikiTO();
		ret.setTargetWiki(targetWiki);
		targetWiki.setName(newWikiLabel);
		targetWiki.setLabel(newWikiLabel);
		targetWiki.setUid(newWikiUUID);
		
		HashMap<String, WikiTO> labelToWikiMap = new HashMap<String, WikiTO>();		
		
		if (importFileUrls != null) {
			Set<FileTO> files = new HashSet<FileTO>();
			for (String url: importFileUrls) {
				FileTO f = new FileTO();
				f.setFileSystemUrl(url);
				files.add(f);
			}
			// All import files are imported in one call. Only wikis whose label was requested as
			// an original are kept; the rest are dropped.
			List<WikiTO> wikis = this.importService.importWikis(files, loadMembersFromSystem, membersMap, "");
			for (WikiTO w: wikis) {
				if (oldWikiLabels.contains(w.getLabel())) {
					labelToWikiMap.put(w.getLabel(), w);
					ret.getOriginalWikis().add(w);
				}
			}
		}
				
		// Labels not covered by an import file are loaded from the database. loadAllDetailsOfWiki
		// reports success with an empty string, so null or any message aborts the whole process.
		for (String oldWikiLabel: oldWikiLabels) {
			if (labelToWikiMap.keySet().contains(oldWikiLabel)) {
				continue;
			}
			
			WikiTO wiki = new WikiTO();
			wiki.setLabel(oldWikiLabel);
			String error  = this.wikisModelService.loadAllDetailsOfWiki(wiki);
			if ( (error == null) || (!error.isEmpty()) ) {
				throw new Exception("Could not load the pages of the original wiki '" + oldWikiLabel + "': " + error);
			}
			labelToWikiMap.put(oldWikiLabel, wiki);
			ret.getOriginalWikis().add(wiki);
		}
		return labelToWikiMap;
	}
	
	
	

	/**
	 * Builds the page hierarchy stored in the "wikiPage" details of the background process and loads its pages.
	 * @param guidToMemberMap needed to map the author & last mod. GUIDs to the members
	 * @param labelToWikiMap needed to find the original wiki instance for each page
	 * @param resetAllErrormessages
	 * @param loadMembersFromSystem
	 * @return the hierarchy
	 */
	private WikiTO createWikiPageHierarchyAsDefinedInBackgroundProcess(HashMap<String, MemberTO> guidToMemberMap, HashMap<String, WikiTO> labelToWikiMap, boolean resetAllErrormessages, boolean loadMembersFromSystem) {

		// The returned WikiTO is only a root holding the top-level selected pages, not a real
		// wiki.
		WikiTO pageHierarchy = new WikiTO();
		pageHierarchy.setName("temporary hierarchy placeholder");
		
		List<String> list = this.backgroundDAO.getDetails(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, "wikiPage");
		HashMap<String, WikiPageTO> pageMap  = new HashMap<String, WikiPageTO>();
		// Each "wikiPage" detail holds seven fields joined by this separator: page UUID, original
		// wiki label, position, parent UUID, leaf flag, original wiki UUID and label. For example,
		// "p2__XX__Sales__XX__1__XX__p0__XX__false__XX__w7__XX__Intro" yields page p2 at position
		// 1 under parent p0. A value with fewer fields, or a non-numeric position, throws.
		final String separator = "__XX__";
		
		//read all pages into a map
		for (String value : list) {
			log.trace("hierarchy " + value);
			String[] split = value.split( separator );
			String pageUuid = split[0];
			String originalWikiLabel = split[1];
			int position = Integer.parseInt( split[2] );
			String parentUuid = split[3];
			boolean leaf = Boolean.parseBoolean( split[4] );
			String originalWikiUuid = split[5];
			String label = split[6];
			
			WikiPageTO page = new WikiPageTO();
			page.setUid( pageUuid );
			// The name field holds the parent UUID only until the pieces are joined below.
			page.setName( parentUuid );
			page.setPosition( position );
			page.setOriginalWikiLabel( originalWikiLabel );
			page.setLeaf( leaf );
			page.setOriginalWikiUuid(originalWikiUuid);
			// Cleared so that loadCompleteWikiHierarchy loads every page itself.
			page.setallChildrenSelected( false );
			page.setLabel( label );
			
			pageMap.put(pageUuid, page);
		}
	
		//join the pieces of the hierarchy
		for (WikiPageTO page: pageMap.values()) {
			String parentUuid = page.getName();
			// An empty parent, or the literal text "null", marks a top-level page. A page whose
			// parent is not among the selected pages is logged and left out of the tree, so
			// neither it nor its subtree gets loaded.
			if ( (parentUuid == null) || parentUuid.isEmpty()  || "null".equals(parentUuid) ) {
				pageHierarchy.addChild(page);
			}
			else {
				WikiPageTO parent = pageMap.get(parentUuid);
				if (parent == null) {
					log.error("Could not find a parent with uuid " + parentUuid + " for page " + page.getUid() + " of wiki " + page.getOriginalWikiLabel());
				} else {
					parent.addChild(page);
				}
			}
		}
		pageHierarchy.sortChildrenByPosition();
		log.trace("Import hierarchy: " + pageHierarchy.toHtmlStringIncludingChildren());

		//load all children
		this.loadCompleteWikiHierarchy(pageHierarchy.getChildren(), guidToMemberMap, labelToWikiMap, resetAllErrormessages, loadMembersFromSystem);
		
		return pageHierarchy;
	}
	
	
	/**
	 * Loads each page of the list and then, recursively, its subtree. Failures stay per page: an
	 * exception for one page records an "error" detail under its UUID and skips its children,
	 * while its siblings continue. Detail changes gathered in newValues are saved once per call,
	 * at the end of that level.
	 */
	private void loadCompleteWikiHierarchy(List<WikiPageTO> importHierarchy, HashMap<String, MemberTO> guidToMemberMap, HashMap<String, WikiTO> labelToWikiMap, boolean resetAllErrormessages, boolean loadMembersFromSystem) {
		log.trace("entering(" + importHierarchy.size() + ")");
		
		HashMap<String, HashMap<String, String>> newValues = new HashMap<String, HashMap<String, String>>();
		for (WikiPageTO page: importHierarchy) {
			//obtain the wiki of the page
			WikiTO wiki = labelToWikiMap.get(page.getOriginalWikiLabel());
			FileTO contentImportFile = wiki.getContentImportFile();
			log.trace("Wiki " + wiki + " (" + contentImportFile + ") for page " + page);
			try {
				boolean isLeaf = page.isLeaf();
				
				//load the page without its children
				page.setContentImportFile(contentImportFile);
				// Pages already flagged allChildrenSelected are not reloaded. Otherwise the loaded
				// page is flagged, and copy is called on it with the tree's page, which stays the
				// object held in the tree.
				WikiPageTO loadedPage = (page.isallChildrenSelected()) ? null : this.loadWikiPageWithoutChildren(page, wiki, guidToMemberMap, loadMembersFromSystem);
				if (loadedPage != null) {
					loadedPage.setallChildrenSelected(true);
					loadedPage.copy(page, false);
				}
				
				//may have error messages -- reset the error message flag if it's there!
				if (resetAllErrormessages) {
					log.trace("reset error message for " + page + "?");
					// With resetAllErrormessages, a stored "error" entry for the page is dropped.
					// The page's details are deleted, and the remaining entries are queued in
					// newValues to be written back, so only the error disappears.
					List<String> messages = this.backgroundDAO.getDetails(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, page.getUid());
					if (!messages.isEmpty()) {
						HashMap<String, String> map = CopyWikiPagesBackgroundProcess.parseDataListToMap(messages);
						if (map.remove("error") != null) {
							log.trace("YES!");
							try {
								this.backgroundDAO.delete(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, page.getUid(), null);
								newValues.put(page.getUid(), map);
							} catch (Exception e) {
								log.error("Could not remove the error messages for " + page);
							}
						}
					}
				}
				
				//load the children
				if (isLeaf) {
					continue;
				}
				List<WikiPageTO> importChildren = page.getChildren();				
				if (importChildren.isEmpty()) {
					loadWikiPageChildren(page, wiki, guidToMemberMap, false, loadMembersFromSystem);
				}
								
				loadCompleteWikiHierarchy(importChildren, guidToMemberMap, labelToWikiMap, resetAllErrormessages, loadMembersFromSystem);
			} catch (Exception e) {
				// Putting under the same UUID replaces any reset entry queued earlier for this
				// page.
				String error = "Could not load wiki page " + page + " -- this page and all its children will not be posted into the target wiki!";
				log.error(error, e);
				HashMap<String, String> errorMap = new HashMap<String,String>();
				errorMap.put("error", error);
				newValues.put(page.getUid(), errorMap);
			}
		}
		// Nothing is written when no page changed at this level.
		if (newValues.isEmpty()) {
			return;
		}
		try {
			this.backgroundDAO.saveProcessData(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, CopyWikiPagesBackgroundProcess.convertMessagesMapToDetailsData(newValues));
		} catch (Exception e) {
			log.error("Could not save the edited keys " + newValues, e);
		}
	}
	
	
	
	@Override
	public String loadWikiPageXmlContent(String wikiUuid, WikiPageTO page) {
		log.trace("entering(" + wikiUuid + "," + page + ")");
		if (page.getContentImportFile() != null) {
			return "";
		}
		
		String fileSystemUrl = page.getFileSystemUrl();
		String error = "";
		if (fileSystemUrl != null) {
			try {
				log.trace("Load from file system");
				File f = new File(fileSystemUrl);
				if (! f.exists()) {
					throw new FileNotFoundException("Path '" + fileSystemUrl + "' does not exist.");
				}

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				FileInputStream in = new FileInputStream(f);
				StreamUtils.writeInputStreamToOutputStream(in, out);
				out.flush();
				// The file bytes are decoded as UTF-8.
				String content = new String(out.toByteArray(), "UTF-8");
				page.setContent(content);
				out.close();
				log.trace("Loaded: " + page.getContent());
				
				return "";
			} catch (Exception e) {
				log.trace(e.getMessage(), e);
				error += "Could not load from file system: " + e.getMessage();
				//try to load from REST
			}
		}

		try {
			log.trace("Load from REST");
			WikisRestService restService = this.restServiceFactory.createWikisRestService();
			// A null REST service returns at once with the file system error, if any, plus a note.
			if (restService == null) {
				return error + "<br>Could not load from REST -- restService == null";
			}
			
			String xhtmlContent = restService.getWikiPageContentAsXHTML(wikiUuid, page.getUid());
			// An empty REST body is replaced by a fixed XHTML document holding an empty div, so
			// the page never stores an empty string from REST.
			if (xhtmlContent.isEmpty()) {
				xhtmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html [<!ENTITY amp \"&#38;#38;\"><!ENTITY lt \"&#60;#60;\"><!ENTITY gt \"&#62;#62;\"><!ENTITY nbsp \"&#160;\"><!ENTITY apos \"&#39;\"><!ENTITY quot \"&#34;\">]><div></div>";
				log.info("Content of page " + page + " is empty.");
			}
			page.setContent(xhtmlContent);
			log.trace("Loaded: " + page.getContent());
			return "";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			error += " Could not load from REST: " + e.getMessage();
			return error;
		}
	}

	
	@Override
	public InputStream loadFileByteContent(String fileId) throws FileNotFoundException {		
		// Convertor turns the "FILES_CONTENT_DIR" key and the file id into a path. A missing or
		// unreadable file is only logged; opening it then throws FileNotFoundException to the
		// caller.
		String fileSystemUrl = Convertor.convertFileIdToFilePath("FILES_CONTENT_DIR", fileId);
		File contentFIle = new File(fileSystemUrl);
		
		if (! contentFIle.exists() ) {
			log.error("File " + contentFIle + " does not exist!");
		}
		if (! contentFIle.canRead() ) {
			log.error("File " + contentFIle + " has no read permission!");
		}
		
		return new FileInputStream(contentFIle);
	}

}
