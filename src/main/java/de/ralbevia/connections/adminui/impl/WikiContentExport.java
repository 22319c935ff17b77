/*
 * Builds an XML export of wikis with a "wikis" container for wiki elements and a flat "pages"
 * container for all pages, each page pointing to its wiki and parent by id. Page content,
 * attachment metadata, comments and child pages are fetched through the LoadService while the page
 * tree is walked depth first. One members map and one emoticons map are shared across all wikis
 * and written at the end. Along the way, image URLs that point at the REST server are rewritten in
 * page content into placeholder tokens.
 */
package de.ralbevia.connections.adminui.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.exception.ExportProperties;
import de.ralbevia.connections.adminui.service.LoadService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Export wikis and all contents to an XML document
 */
public class WikiContentExport extends AbstractContentExport {
	/**
	 * Source for page content that is not loaded yet, and for attachment metadata, comments and
	 * child pages.
	 */
	private LoadService loadService;

	public WikiContentExport(ProfilesModelService pms, CommunitiesModelService cms, RestServiceFactory rsf, LoadService loadService) {
		super(pms, cms, rsf);
		this.loadService = loadService;
	}

	private void createWikiPageNodes(String wikiUuid, Element pagesNode, Document doc, List<WikiPageTO> pages, HashMap<String, MemberTO> membersMap, HashMap<String, String> emoticonsMap) throws Exception {
		// A null wiki uuid becomes an empty string, both in the "wiki" attribute and in the load
		// calls.
		if (wikiUuid == null) { wikiUuid = "";}
		// The exception is not caught here or in getWikiXml, so a null page list stops the whole
		// export.
		if (pages == null) { throw new Exception("Pages is null."); }
			
		log.trace("Export " + pages.size() + " wiki pages...");

		for (WikiPageTO page : pages) {
			Element p = XMLParsingClass.createElement(pagesNode, "page", doc);
			p.setAttribute("id", page.getUid());
			p.setAttribute("label", page.getLabel());
			p.setAttribute("title", page.getName());
			p.setAttribute("wiki", wikiUuid);
			
			writeCreator(doc, p, page, membersMap);

			Element parent = XMLParsingClass.createElement(p, "parent", doc);
			// Root pages get an empty parent text.
			parent.setTextContent((page.getParent() == null) ? "" : page.getParent().getUid());
			writeTags(page.getTags(), p, doc);
			
			String contentString = page.getContent();
			// Content is loaded only when missing or empty; the load fills the page object, which
			// is then read again.
			if (contentString == null || contentString.isEmpty()) {
				loadService.loadWikiPageXmlContent(wikiUuid, page);
				contentString = page.getContent();
			}
			contentString = replaceEmoticons(contentString, emoticonsMap);
			writeDescriptionNode(doc, p, "content", contentString, membersMap);
			
			Element summary = XMLParsingClass.createElement(p, "summary", doc);
			summary.setTextContent(page.getSummary());

			Element attachments = XMLParsingClass.createElement(p, "attachments", doc);
 			
			// A fresh StringBuilder is passed on each call, and its contents are not read here.
			List<WikiPageAttachmentTO> pageAttachments = loadService.loadWikiPageAttachmentsMeta(page, new StringBuilder());
			
			for (WikiPageAttachmentTO att : pageAttachments) {
				Element attachment = XMLParsingClass.createElement(attachments, "attachment", doc);
				attachment.setAttribute("id", att.getUid());
				attachment.setAttribute("name", att.getName());
				attachment.setAttribute("mimeType", att.getMimeType());
				attachment.setTextContent(att.getSummary());
			}
            
			Element comments = XMLParsingClass.createElement(p, "comments", doc);
			List<WikiPageCommentTO> pageComments = loadService.loadWikiPageComments(page, membersMap, new StringBuilder());
			for (WikiPageCommentTO c : pageComments) {
				Element comment = XMLParsingClass.createElement(comments, "comment", doc);
				comment.setAttribute("name", c.getName());
				comment.setAttribute("creator", c.getCreator().getMemberId());
				comment.setAttribute("id", c.getUid());
				// Comment creators are added to the shared members map by member id, so a repeated
				// creator just overwrites the same entry.
				membersMap.put(c.getCreator().getMemberId(), c.getCreator());
				
				writeDescriptionNode(doc, comment, "description", c.getCommentText(), membersMap);
			}
			
			// This WikiTO holds the wiki uuid and the page's original wiki label, and is passed as
			// context when the children are loaded.
			WikiTO wiki = new WikiTO();
			wiki.setUid(wikiUuid);
			wiki.setLabel(page.getOriginalWikiLabel());
			page.setContentImportFile(null);
			
			// The children are written after the current page, so the flat list keeps each parent
			// ahead of its descendants.
			List<WikiPageTO> children = loadService.loadWikiPageChildren(page, wiki, membersMap, true, true);
			if (children.size() > 0) {
				//If a page references itself as a child, don't export the children
				if(!children.get(0).getUid().equals(page.getUid()))
					createWikiPageNodes(wikiUuid, pagesNode, doc, children, membersMap, emoticonsMap);
			}
		}
	}
	
	/**
	 * Replaces the src URLs of img tags that point at the REST server with the token
	 * "____emoticonToReplace:" plus an id. The ids are recorded in emoticonsMap, which is shared
	 * across all pages and wikis, so the same URL always gets the same id.
	 */
	private String replaceEmoticons(String textToReplaceEmoticons, HashMap<String, String> emoticonsMap) throws Exception{
		log.trace("entering(" + textToReplaceEmoticons + ")");				
		String resourceDeterminator = getRestService().getServer();
		if (resourceDeterminator == null || resourceDeterminator.isEmpty()) { 
			return textToReplaceEmoticons; 
		}
		if (resourceDeterminator.contains("http")) {
			resourceDeterminator = resourceDeterminator.substring(5);
		}
		if(!textToReplaceEmoticons.contains(resourceDeterminator)) {
			return textToReplaceEmoticons;
		}
		// Splitting on "<" turns each tag into a fragment starting with its name. Only fragments
		// that begin with "img" and contain ">" are kept, which skips closing tags and plain text.
		String[] split = textToReplaceEmoticons.split("<");
		for (String search : split) {
			if (!search.contains(">") || search.charAt(0)=='/' || search.indexOf("img") != 0) {
				continue;
			}
			String emoticon = search.substring(0, search.indexOf(">"));
			String[] targetAttributes = {"src="};
			for (String att : targetAttributes) {
				int start = emoticon.indexOf(att);
				if (start > -1) {
					String href = emoticon.substring(start+att.length()+1);
					// If both quote kinds appear, min picks the earlier one. If only one appears,
					// min is -1, and max then gives the index of the one that exists.
					int stop = Math.min(href.indexOf('\"'), href.indexOf('\''));
					if (stop == -1) {
						stop = Math.max(href.indexOf('\"'), href.indexOf('\''));
					}

					String finalUrl	= "";
					// With no closing quote, finalUrl stays empty; it cannot contain the non-empty
					// marker, so nothing is replaced.
					if (stop == -1) {
						log.trace("href demarker '\"' or ''' expected.");
					} else {
						finalUrl = href.substring(0, stop);
					}
					log.trace("Final url: " + finalUrl);
					if (finalUrl.contains(resourceDeterminator)) {
						log.trace("Found URL to replace: " + finalUrl);
						String emoticonId = emoticonsMap.get(finalUrl);
						if (emoticonId == null) {
							// A new id is the URL's last path segment, with "X" appended until no
							// other URL uses it. Two different URLs ending in smile.gif get
							// "smile.gif" and "smile.gifX".
							emoticonId = finalUrl.substring(finalUrl.lastIndexOf('/')+1);
							while(emoticonsMap.values().contains(emoticonId)) {
								emoticonId = emoticonId + "X";
							}
							emoticonsMap.put(finalUrl, emoticonId);
						}
						// Every occurrence of the URL in the whole text is replaced, not just the
						// one in this tag.
						textToReplaceEmoticons = textToReplaceEmoticons.replace(finalUrl, "____emoticonToReplace:" + emoticonId);
					}
				}
			}
		}
		log.trace("leaving " + textToReplaceEmoticons);
		return textToReplaceEmoticons;
	}
	
	public Document getWikiXml(List<WikiTO> wikisList, ExportProperties exportProperties) throws Exception {
		log.info("Exporting wikis " + wikisList);
		Document doc = XMLParsingClass.createEmptyDocumnet();
		log.trace("created empty document");
		Element content = createContentNode(doc, exportProperties);

		Element wikis = XMLParsingClass.createElement(content, "wikis", doc); 
		Element pages = XMLParsingClass.createElement(content, "pages", doc);
		
		HashMap<String, MemberTO> membersMap = new HashMap<>();
		HashMap<String, String> emoticonsMap = new HashMap<>();
		for (WikiTO wiki : wikisList) {
			log.trace("write wiki " + wiki);
			// Wikis without a uuid are logged and skipped, so their pages are not exported either.
			if (wiki.getUid() == null) {
				log.error("UUID of wiki '" + wiki +"' is null! Can't be exported!");
				continue;
			}
			
			Element w = XMLParsingClass.createElement(wikis, "wiki", doc);
			w.setAttribute("id", wiki.getUid());
			w.setAttribute("label", wiki.getLabel());
			w.setAttribute("title", wiki.getName());
			
			w.setAttribute("anonymous", wiki.getRoleAnonymous());
			w.setAttribute("allAuthenticated", wiki.getRoleAllAuthenticated());
			
			createFeatureMembersRoleNode(w, doc, wiki.getMembers(false), membersMap);

			writeDescriptionNode(doc, w, "description", wiki.getSummary(), membersMap);
			writeCreator(doc, w, wiki, membersMap);
			writeTags(wiki.getTags(), w, doc);

			createWikiPageNodes(wiki.getUid(), pages, doc, wiki.getChildren(), membersMap, emoticonsMap);
		}
		log.trace("write members");
		// Both shared maps are written only after all wikis, so they cover every page and comment.
		writeMembers(doc, content, membersMap);
		writeEmoticons(doc, content, emoticonsMap);
		log.trace("leaving");
		return doc;
	}
	
}
