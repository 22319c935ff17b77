/*
 * Packs wikis, blogs, activities, forums and whole communities into zip archives written to files
 * on the server. Each public export method first loads the item details through the command
 * dispatcher in the calling thread. It then calls getExportFile, which creates the target file and
 * stores its open stream in the out field, and wraps that stream in a ZipOutputStream right away.
 * The zip writing goes into an ExportRunnable that doExport runs either in the calling thread or
 * in a new thread. Helper classes build the XML documents, and this class adds entries for
 * attachments, media, rich content and highlights next to them. Wikis can also be written as one
 * HTML page whose links are rewritten to point into the archive.
 */
package de.ralbevia.connections.adminui.impl;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.XCCModelService;
import de.ralbevia.connections.adminui.exception.ExportException;
import de.ralbevia.connections.adminui.exception.ExportProperties;
import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ExportService;
import de.ralbevia.connections.adminui.service.LoadService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.command.activities.ActivityManageCommand;
import de.ralbevia.connections.adminui.shared.command.activities.ActivityManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogManageCommand;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.CommunityWidgetContentCommand;
import de.ralbevia.connections.adminui.shared.command.communities.CommunityWidgetContentCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommand;
import de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogMediaTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityRichContentTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.shared.utils.URLHexEncoder;
import de.ralbevia.connections.adminui.utils.StreamUtils;
import de.ralbevia.connections.adminui.xcc.to.ContainerTO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Prototype scope gives every injection point or lookup its own instance, so the out field is not
 * shared between separately obtained instances.
 */
@Service("exportService")
@Scope("prototype")
public class ExportServiceImpl implements ExportService
{
	/**
	 * Body of one export run, declared so it may throw ExportException and IOException, which
	 * java.lang.Runnable cannot; doExport either calls it directly or wraps it in a Runnable.
	 */
	private interface ExportRunnable 
	{
		public void run() throws ExportException, IOException;
	}
	
	protected Log log = LogFactory.getLog(ExportServiceImpl.class);
	
	/**
	 * Runs the load commands for wikis, blogs, activities, forums, communities and widget content;
	 * each return value carries an error message that is checked before its results are used.
	 */
	@Autowired
	protected CommandDispatcherService commandService;
	@Autowired
	protected ProfilesModelService profilesModelService;
	
	@Autowired
	@Qualifier("filesModelService")
	protected FilesModelService filesModelService;
	
	@Autowired
	@Qualifier("communitiesModelService")
	protected CommunitiesModelService communitiesModelService;
	
	/**
	 * Supplies wiki page attachments, their byte streams, comments and child pages to the wiki
	 * exports.
	 */
	@Autowired
	protected LoadService loadService;
	/**
	 * Used here only to read the community highlights page configuration.
	 */
	@Autowired
	protected XCCModelService xccModelService;
	
	@Autowired
	@Qualifier("restServiceFactory")
	protected RestServiceFactory restServiceFactory;
	
	@Autowired
	protected ApplicationLoggingService applicationLoggingService;
	
	@Autowired
	protected ApplicationModelService applicationModelService;
	
	/**
	 * Stream of the file created by the latest getExportFile call. Each export method wraps it in
	 * a ZipOutputStream right after that call, and closing the zip stream closes this stream too.
	 * A later getExportFile call on the same instance replaces the field, so the wrap has to
	 * happen before another export starts.
	 */
	protected FileOutputStream out;
	
	/**
	 * Exports one wiki, found by its label, as a zip file: the XML form from createWikiZipFile, or
	 * the single HTML page from createWikiHtmlZipfile when doHTMLExport is set. A null label fails
	 * with status 400 before anything is loaded or created.
	 */
	@Override
	public File exportWikis(String wikiLabel,
			final ExportProperties exportProperties, final boolean doHTMLExport, boolean exportInDifferentThread) throws IOException, ExportException
	{
		log.trace("WikiLabel: " + wikiLabel);

		if (wikiLabel == null)
			throw new ExportException("Please set parameter 'wikiLabel'.", 400);
	
		ProgressState.setProgressMessage(exportProperties.getUsername(), "Start exporting wiki "+wikiLabel+"...");
		
		WikiTO wiki = new WikiTO();
		wiki.setLabel(wikiLabel);
		
		List<WikiTO> wikist = new ArrayList<WikiTO>();
		wikist.add(wiki);
		
		// Details are loaded in the calling thread even for threaded exports, so a failure here
		// reaches the caller as ExportException 500 and no file is created.
		final List<WikiTO> wikis = loadWikiDetails(wikist);
		
		ProgressState.addProgressMessage(exportProperties.getUsername(), "Done loading. Writing to zip-file...");
		
		/* prepare the response stream */		
		final File ret = getExportFile("wikis", wikis, null);
		// Must follow getExportFile, which has just set out to the new file's stream; wrapping
		// earlier would pick up a previous stream or null.
		final ZipOutputStream zipOut = new ZipOutputStream(out);
		
		// A failure while writing is logged and rethrown as ExportException 500, and the finally
		// block closes the zip, and with it the file, on both paths. The final 'Done exporting.'
		// message is reached only when writing succeeded.
		ExportRunnable run = new ExportRunnable() {
			public void run() throws ExportException, IOException {
				try {
					if (doHTMLExport) {
						createWikiHtmlZipfile(zipOut, wikis);
					} else {
						createWikiZipFile(zipOut, wikis, exportProperties);
					}
					
					zipOut.flush();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new ExportException("Could not return the wiki "+wikiLabel+" as file: "+e.getMessage(), 500);
				}
				finally {
					zipOut.close();
				}
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Done exporting.");
			}
		};
		
		doExport(run, exportInDifferentThread);
		// In threaded mode this entry is written as soon as the thread has started, before the
		// archive is complete.
		applicationLoggingService.logChanges("Export Wikis", exportProperties.getUsername(), new Date(), "", "Export wiki "+wikiLabel+" to "+ret);
		return ret;
	}
	
	/**
	 * the actual export to different thread or not
	 * @param run
	 * @param exportInDifferentThread
	 */
	private void doExport(final ExportRunnable run, boolean exportInDifferentThread) throws ExportException, IOException
	{
		// With a separate thread, exceptions from the export are only logged in that thread and
		// never reach the caller, who gets control back at once; otherwise run() executes here and
		// its ExportException or IOException propagates.
		if (exportInDifferentThread) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						run.run();
					} catch (Exception e) {
						log.error("Could not perform export correctly: "+e.getMessage(), e);
					}
				}
			});
			thread.start();
		} else {
			run.run();
		}
	}
	
	/**
	 * Rewrites img src and a href attributes of a wiki page fragment through replaceLink:
	 * attachment links become 'pageUuid/name' paths and links to other wiki pages become '#uuid'
	 * anchors. The fragment is parsed as XML, so it needs a single root element;
	 * createWikiHtmlZipfile wraps all pages in one div for that. Null or empty content yields an
	 * empty div, and any parse or transform failure returns the content unchanged.
	 */
	private String replaceLinks(String content, List<WikiPageAttachmentTO> attachments, Set<FileTO> referencedCommunityFiles, WikiTO wiki, HashMap<String, String> pageTitleToUuidMap)
	{
		String ret;
		if (content == null || content.isEmpty()) {
			log.trace("Page does not have any XML content.");
			return "<div/>";
		}
		log.trace("replace links: attachments: "+attachments+",\n page title to uuid: "+pageTitleToUuidMap);
		// The prepended DOCTYPE declares amp, lt, gt, nbsp, apos and quot as entities, so HTML
		// entity references such as &nbsp; in the content do not stop the XML parser; the bytes
		// are UTF-8 to match the declared encoding.
		try {
			// add entities
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html [<!ENTITY amp \"&#38;#38;\"><!ENTITY lt \"&#60;#60;\"><!ENTITY gt \"&#62;#62;\"><!ENTITY nbsp \"&#160;\"><!ENTITY apos \"&#39;\"><!ENTITY quot \"&#34;\">]>" + content;
			// as XML node
			Document doc = XMLParsingClass.parseXMLFeed(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			
			// The label is replaced on the WikiTO object itself before the loops, so replaceLink
			// compares links with the encoded label and every later use of this wiki object sees
			// the encoded value.
			NodeList images = doc.getElementsByTagName("img");
			// encode wiki label because we use it in the 'src' link
			wiki.setLabel(URLHexEncoder.encode(wiki.getLabel()));
			// Each img src goes through replaceLink; a src that matches no attachment and no page
			// is written back unchanged.
			for (int i=0; i<images.getLength(); i++) {
				Element img = (Element)images.item(i);
				String src = img.getAttribute("src");
				String replacedLink = replaceLink(true, src, attachments, referencedCommunityFiles, wiki, pageTitleToUuidMap);
				img.setAttribute("src", replacedLink);
			}
			
			NodeList links = doc.getElementsByTagName("a");
			for (int i=0; i<links.getLength(); i++) {
				Element anchor = (Element)links.item(i);
				String href = anchor.getAttribute("href");
				// The Top links written by writeWikiPagesToHTML point to the content_summary
				// navigation div inside the same page, so they are left as they are.
				if (!"#content_summary".equals(href)) {
					String replacedHref = replaceLink(false, href, attachments, referencedCommunityFiles, wiki, pageTitleToUuidMap);
					log.trace("Replace href '"+href+"' with '"+replacedHref+"'");
					anchor.setAttribute("href", replacedHref);
				}
			}
			
			ret = XMLParsingClass.nodeToHtmlString(doc);
		} catch (Exception e) {
			log.error("Content:\n"+content);
			log.error("Could not replace links  in document ", e);
			// On failure the original content, not the version with the entity prolog, is
			// returned, so the page keeps its links unchanged.
			ret = content;
		}
		
		return ret;
	}
	
	/**
	 * Chooses the target for one link. The first attachment whose uid occurs in the link, ignoring
	 * case, wins and yields 'wikiPageUuid/name', the same path writeWikiPagesToHTML uses for that
	 * attachment's zip entry. Otherwise a link containing the wiki uid or the encoded label after
	 * its first character is looked up by its text after '/page/' in the name-to-uuid map.
	 * Example: '.../page/Start' with the map holding key 'Start' for uuid 'u1' gives '#u1', the
	 * div id of that page. Anything else is returned unchanged.
	 */
	private String replaceLink(boolean imagesOnly, String link, List<WikiPageAttachmentTO> attachments, Set<FileTO> referencedCommunityFiles, WikiTO wiki, HashMap<String, String> pageNameToUuidMap)
	{
		/* replace found attachment paths */
		for (WikiPageAttachmentTO att : attachments) {
			if (link.toLowerCase().indexOf(att.getUid().toLowerCase()) > -1) {
				return att.getWikiPageUuid()+"/"+att.getName();
			}
		}
		
		/* replace links to wiki pages */
		if (link.indexOf(wiki.getUid()) > 0 || link.indexOf(wiki.getLabel()) > 0) 
		{
			String[] split = link.split("/page/");
			// split drops trailing empty parts, so 'x/page/' gives one part and 'a/page/b/page/c'
			// gives three; both are returned unchanged.
			if (split.length == 2) {
				String urlEncodedPagename = split[1];
				String uuid = pageNameToUuidMap.get(urlEncodedPagename);
				if (uuid != null) {
					return "#"+uuid;
				}
			}
		}
		
		return link;
	}
	
	/**
	 * create HTML document with inline images
	 * @param zipOut
	 * @param wikis
	 * @throws Exception
	 */
	private void createWikiHtmlZipfile(ZipOutputStream zipOut, List<WikiTO> wikis) throws Exception
	{
		log.trace("entering");
		// Only the first wiki of the list is exported.
		WikiTO wiki = wikis.get(0);
		
		// The navigation buffer collects the nested table of contents and the page buffer the page
		// bodies; both are appended to htmlDocBuilder only after the recursive page walk has
		// finished.
		StringBuilder navigationbuilder = new StringBuilder();
		StringBuilder pagebuilder = new StringBuilder();
		StringBuilder htmlDocBuilder = new StringBuilder();
		
		// Wiki name, uid, description and tag names are escaped with HtmlUtils; the relative
		// stylesheet link matches the wikihtmlexport.css entry written at the end into the same
		// archive root.
		htmlDocBuilder.append(
				"<!DOCTYPE html>"+
				"<html>"+
				"<head>"+
				  	"<title>"+HtmlUtils.htmlEscape(wiki.getName())+"</title>"+
					"<meta charset='utf-8'>"+
					"<link rel='stylesheet' href='./wikihtmlexport.css'></link>"+
				"</head>"+
				"<body>"
		);
		
		htmlDocBuilder.append("<h1>" + HtmlUtils.htmlEscape(wiki.getName()) + "</h1>("+HtmlUtils.htmlEscape(wiki.getUid())+")");
		htmlDocBuilder.append(getTagsAndMetaDiv(wiki));
		htmlDocBuilder.append("<div class='description'><p>"+(wiki.getDescription() == null ? "" : HtmlUtils.htmlEscape(wiki.getDescription()))+"</p></div>");
		
		// Both are filled during the page walk and then used by replaceLinks, so every page and
		// attachment is known before any link is rewritten, including links to pages that come
		// later in the tree.
		HashMap<String, String> wikiPageNameToUuidMap = new HashMap<String, String>();
		List<WikiPageAttachmentTO> allAttachments = new ArrayList<WikiPageAttachmentTO>();
		
		// The walk writes each attachment as its own zip entry at once, so attachment entries come
		// before the HTML entry in the archive.
		writeWikiPagesToHTML(wiki, navigationbuilder, pagebuilder, wiki.getChildren(), zipOut,  wikiPageNameToUuidMap, allAttachments);
		
		// Wrapping all pages in one div gives replaceLinks the single root element that an XML
		// parse needs.
		String content = "<div id='page_content'>"+pagebuilder+"</div>";
		try {
			content = replaceLinks(content, allAttachments, null, wiki, wikiPageNameToUuidMap);
		} catch (Exception e) {
			log.error("Could not replace links: "+e.getMessage(), e);
		}
		
		htmlDocBuilder.append("<div id='content_summary'><h3>Content table</h3>");
		htmlDocBuilder.append(navigationbuilder);
		htmlDocBuilder.append("</div>");
		
		htmlDocBuilder.append(content);
		
		htmlDocBuilder.append("</body></html>");
		
		// Non-word characters become underscores and the name is cut to 20 characters; for example
		// 'Team Wiki: Q&A' becomes 'Team_Wiki__Q_A', 14 characters long, and is kept whole.
		String wikiname = wiki.getName().replaceAll("\\W", "_");
		if (wikiname.length() > 20)
			wikiname = wikiname.substring(0, 20);
		// putNextEntry closes the entry that is still open, so no closeEntry call is needed
		// between entries.
		zipOut.putNextEntry(new ZipEntry(wikiname+".html"));
		StreamUtils.writeInputStreamToOutputStream(new ByteArrayInputStream(htmlDocBuilder.toString().getBytes("UTF-8")), zipOut);
		
		zipOut.putNextEntry(new ZipEntry("wikihtmlexport.css"));
		// If the stylesheet cannot be read or copied, the error is only logged; the css entry has
		// already been opened and stays in the archive.
		try {
			StreamUtils.writeInputStreamToOutputStream(getClass().getResourceAsStream("/de/ralbevia/connections/adminui/wikihtmlexport.css"), zipOut);
		} catch (Exception e) {
			log.error("Could not export css: "+e.getMessage(), e);
		}
		log.trace("leaving");
	}
	
	/**
	 * recursive write wiki
	 * @param wiki
	 * @param navigationbuilder
	 * @param pagebuilder
	 * @param wikiPages
	 * @param zipOut
	 * @param wikiPageNameToUuidMap
	 * @param allAttachments
	 * @throws Exception
	 */
	private void writeWikiPagesToHTML(WikiTO wiki, StringBuilder navigationbuilder, StringBuilder pagebuilder,
			List<WikiPageTO> wikiPages, ZipOutputStream zipOut,  
			HashMap<String, String> wikiPageNameToUuidMap,
			List<WikiPageAttachmentTO> allAttachments
	) throws Exception
	{
		// Depth-first walk: a page's body goes into pagebuilder before its children's bodies, and
		// its navigation div is closed only after its children's entries, so the table of contents
		// nests like the page tree. Children come from loadService.loadWikiPageChildren, not from
		// the page object.
		for (WikiPageTO page : wikiPages)
		{
			// The key is the encoded page name, the form replaceLink expects after '/page/' in a
			// link; two pages with the same encoded name keep the uuid of the one visited last.
			wikiPageNameToUuidMap.put(URLHexEncoder.encode(page.getName()), page.getUid());
			
			// A fresh StringBuilder is passed, so errors reported while loading the attachment
			// list are not logged here.
			List<WikiPageAttachmentTO> attachments = loadService.loadWikiPageAttachmentsMeta(page, new StringBuilder());
			allAttachments.addAll(attachments);
			
			/* now load and write attachment byte content */
			if (attachments != null && !attachments.isEmpty())
			{
				String pageUuid = page.getUid();
				
				StringBuilder errorBuilder = new StringBuilder();
				
				for (WikiPageAttachmentTO att : attachments)
				{
					final InputStream byteContent = loadService.loadWikiPageAttachmentByteContent(att, errorBuilder);
					if (byteContent == null) {
						log.info("Wiki page attachment "+att+" belongs to page "+page+" but doesn't have any byte content loaded.");
						continue;
					}
					log.trace("Writing attachment "+att+" of page "+page+"...");
					// The entry path 'pageUuid/name' is what replaceLink returns for links to this
					// attachment, so rewritten links resolve inside the archive. An attachment
					// with a null stream gets no entry, while links to it are still rewritten.
					zipOut.putNextEntry(new ZipEntry(pageUuid+"/"+att.getName()));
					StreamUtils.writeInputStreamToOutputStream(byteContent, zipOut);
				}
				
				if (errorBuilder.length() != 0) {
					log.error("Problem loading byte content of attachments for page "+page+": "+ errorBuilder);
				}
			} else {
				log.trace("No attachments for page " + page);
			}
			
			String title = HtmlUtils.htmlEscape(page.getName());
			// The page uid becomes the div id that '#uuid' links from replaceLink and the
			// navigation anchors point to.
			pagebuilder.append("<div class='wikipage' id='" + page.getUid() + "'><h3>" + title + "</h3>");
			// A WikiPageTO can be passed to getTagsAndMetaDiv(WikiTO) because WikiPageTO is
			// assignable to WikiTO, so pages get the same tag and meta block as the wiki.
			String tags = getTagsAndMetaDiv(page);
			pagebuilder.append(tags);
			String content = page.getContent();
			// strip the leading XML declaration and entity definitions
			if (content != null && content.indexOf("<?xml") > -1) {
				// Cuts after the DOCTYPE end '">]>' when present, otherwise after '?>'. Example:
				// in '<?xml version="1.0"?><p>x</p>' the '?>' starts at index 19, so the substring
				// starts at 21 and leaves '<p>x</p>'.
				content = content.substring(content.indexOf("\">]>") > -1 ? content.indexOf("\">]>")+4 : content.indexOf("?>")+2);
			}
			
			if (content != null) {
				// Keeps only tab, line feed, carriage return and the listed code ranges, the
				// characters XML 1.0 allows, so the later XML parse in replaceLinks does not
				// reject the content.
				content = content.replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\ud800\\udc00-\\udbff\\udfff]", "");
				pagebuilder.append(content);
			}
			
			StringBuilder errorBuilder = new StringBuilder();
			try {
				// This errorBuilder is not read afterwards; only an exception from loading or
				// writing the comments is logged, and the page is still finished.
				List<WikiPageCommentTO> comments = loadService.loadWikiPageComments(page, null, errorBuilder);
				writeWikiPageCommentsToHtml(pagebuilder, comments);
			} catch (Exception e) {
				// do not write error to error builder & throw exception, just log it
				log.error("Could not include comments of page "+page+": "+e.getMessage(), e);
			}
			
			// The Top link targets the content_summary div; replaceLinks skips exactly this href.
			pagebuilder.append("<p><a href='#" + "content_summary" + "'>Top</a></p>");
			pagebuilder.append("</div>");
			navigationbuilder.append("<div class='pageEntry'>");
			navigationbuilder.append("<a href='#" + HtmlUtils.htmlEscape(page.getUid()) + "'>" + HtmlUtils.htmlEscape(page.getName()) + "</a>");
			// The flags and the null argument are passed as they stand; an empty child list ends
			// the recursion for this branch.
			List<WikiPageTO> children = loadService.loadWikiPageChildren(page, wiki, null, true, false);
			writeWikiPagesToHTML(wiki, navigationbuilder, pagebuilder, children, zipOut, wikiPageNameToUuidMap, allAttachments);
			navigationbuilder.append("</div>");
		}
	}
	
	/**
	 * append comments to the HTML
	 * @param pagebuilder
	 * @param comments
	 */
	private void writeWikiPageCommentsToHtml(StringBuilder pagebuilder, List<WikiPageCommentTO> comments)
	{
		// Each comment gets a meta div without extra info, a title escaped with decimal entities
		// when present, and its comment text inserted as it is, so markup in the text stays HTML.
		pagebuilder.append("<div class='comments'>&nbsp;");
		for (WikiPageCommentTO comment : comments)
		{
			pagebuilder.append("<div class='comment'>");
			pagebuilder.append(getMetaDiv(comment, null));
			pagebuilder.append("<div class='title'>");
			if (comment.getName() != null) {
				pagebuilder.append(HtmlUtils.htmlEscapeDecimal(comment.getName()));
			}
			pagebuilder.append("</div><div class='comment-text'>");
			pagebuilder.append(comment.getCommentText());
			pagebuilder.append("</div></div>");
		}
		pagebuilder.append("</div>");
	}
	
	/**
	 * meta-data - who, when
	 * @return
	 */
	private String getMetaDiv(AbstractTO item, String additionalInfo)
	{
		// additionalInfo, such as the tag div from getTagsAndMetaDiv, comes first inside the meta
		// div; the creator and modifier lines are added only when those objects are set, with
		// dates from DateParser.longTimeToTimestamp. A creator or modifier whose name is null goes
		// through escapeText as null, which string concatenation renders as the text 'null'.
		String ret = "<div class='meta'>";
		
		if (additionalInfo != null) {
			ret += additionalInfo;
		}
		
		if (item.getCreator() != null)
			ret += "<div class='created'>Created by <span>"+escapeText(item.getCreator().getName())+"</span> on "+DateParser.longTimeToTimestamp(item.getCreationDateLong())+"</div>";
		
		if (item.getModifier() != null)
			ret += "<div class='lastModified'>Last modified by <span>"+escapeText(item.getModifier().getName())+"</span> on "+DateParser.longTimeToTimestamp(item.getLastModifiedLong())+
					"</div>";
		ret += "</div>";
		
		return ret;
	}
	
	private String escapeText(String text)
	{
		// Null stays null instead of being passed to HtmlUtils.
		return text == null ? null : HtmlUtils.htmlEscapeDecimal(text);
	}
	
	/**
	 * return HTML-string with tags div
	 * @param wiki
	 * @return
	 */
	private String getTagsAndMetaDiv(WikiTO wiki)
	{
		// Builds a tags div with one escaped div per tag, ended by a non-breaking space, and hands
		// it to getMetaDiv as additionalInfo, so the tags come before the creator and modifier
		// lines inside the meta div. The tag list must not be null.
		List<TagTO> tags = wiki.getTags();
		String ret = "<div class='tags'>";
		for (TagTO tag : tags) {
			ret += "<div class='tag'>"+HtmlUtils.htmlEscape(tag.getName())+"</div>";
		}
		ret += "&nbsp;</div>";
		ret = getMetaDiv(wiki, ret);
		return ret;
	}
	
	/**
	 * create wiki zip-file
	 * @param zipOut
	 * @param wikisList
	 * @param exportProperties
	 * @throws Exception
	 */
	private void createWikiZipFile(ZipOutputStream zipOut, List<WikiTO> wikisList, ExportProperties exportProperties) throws Exception
	{
		// Writes wiki.xml built by WikiContentExport from all wikis, then the attachments of each
		// wiki's page tree. A null list raises a plain Exception, which the export runnables wrap
		// into ExportException and the community export records in its error list.
		log.trace("entering("+(wikisList==null?"null":wikisList.size())+")");
		
		if (wikisList == null) {
			throw new Exception("The 'wikis' argument is null.");
		}
		
		WikiContentExport helper = new WikiContentExport(this.profilesModelService, this.communitiesModelService, this.restServiceFactory, this.loadService);
		Document doc = helper.getWikiXml(wikisList, exportProperties);
		log.trace("write zip-file");
		zipOut.putNextEntry(new ZipEntry("wiki.xml"));
		log.trace("write document to file");
		XMLParsingClass.writeDocumentToOutputStream(doc, zipOut);
		log.trace("write attachments");
		// Here attachments are stored as 'pageUuid/attachmentUid', unlike the HTML export, which
		// uses the attachment name; the page trees are the children of each wiki object returned
		// by loadWikiDetails.
		for (WikiTO wikiTO : wikisList) {
			writeWikiPageAttachmentsToZipStream(wikiTO.getChildren(), zipOut);
		}
		log.trace("leave");
	}
	
	
	/**
	 * Loads full wiki details through the command dispatcher in MODE_LOAD_WIKI_DETAILS. A
	 * non-empty error message is turned into an exception, and every failure, including a null
	 * return value, leaves as ExportException 500, so a returned list always comes from a command
	 * that reported no error.
	 */
	public List<WikiTO> loadWikiDetails(List<WikiTO> wikis) throws ExportException
	{
		WikiManageCommandReturnValue ret = null;
		try 
		{
			WikiManageCommand command = new WikiManageCommand();
			command.setMode(WikiManageCommand.MODE_LOAD_WIKI_DETAILS);
			command.setWikis(wikis);
	        ret = (WikiManageCommandReturnValue)this.commandService.execute(command);
	        if (!ret.getErrorMessage().isEmpty())
	            throw new Exception(ret.getErrorMessage());
	        
			log.trace("Found "+ret.getWikis().size()+" wikis.");
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ExportException("Could not load details of wikis "+wikis+": "+e.getMessage(), 500);
		}
		return ret.getWikis();
	}
	
	/**
	 * Exports one blog, found by its handle, as blog.xml plus media entries. Details with media
	 * bytes are loaded before the file is created, and a null result from loadBlogDetails stops
	 * the export with status 500. The runnable closes the zip in its finally block and rethrows
	 * write failures as ExportException 500.
	 */
	@Override
	public File exportBlogs(String blogHandle,
			final ExportProperties exportProperties, boolean exportInDifferentThread) throws IOException, ExportException
	{
		BlogTO blog = new BlogTO();
		blog.setHandle(blogHandle);
		
		final BlogTO loadedBlog = loadBlogDetails(blog);
		
		if (loadedBlog == null) {
			// This constructor takes the status code first, while other calls in this class pass
			// the message first.
			throw new ExportException(500, "Could not load details of blog "+blog);
		}
		
		final List<BlogTO> loadedBlogs = new ArrayList<BlogTO>();
		loadedBlogs.add(loadedBlog);
		
		/* prepare the response stream */		
		File ret = getExportFile("blogs", loadedBlogs, null);
		// Wraps the stream getExportFile has just stored in out.
		final ZipOutputStream zipOutput = new ZipOutputStream(out);
		ExportRunnable run = new ExportRunnable() {
			public void run() throws ExportException, IOException {
				try {
					createBlogZipFile(zipOutput, loadedBlogs, exportProperties);
					zipOutput.flush();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new ExportException("Could not return the blog "+blogHandle+" as file: "+e.getMessage(), 500);
				}
				finally {
					zipOutput.close();
				}
			}
		};
		
		doExport(run, exportInDifferentThread);
		applicationLoggingService.logChanges("Export Blogs", exportProperties.getUsername(), new Date(), "", "Export blog "+blogHandle+" to "+ret);
		return ret;
	}
	
	
	/**
	 * Creates the export file and stores its open stream in out, which the caller wraps in a zip
	 * stream. The name comes from ExportProperties.createExportFileName with the first item and
	 * the current time, so items needs at least one element; an empty list throws
	 * IndexOutOfBoundsException. Without a target directory the file goes to '<cat
	 * directory>/download/temp/<date>', the date formatted by DateParser.longTimeToDate from the
	 * same time.
	 */
	private File getExportFile(String feature, List<? extends AbstractTO> items, File targetDirectory) throws ExportException, FileNotFoundException
	{
		log.trace("entering("+feature+","+items.size()+")");
		/* prepare the response stream */
		long currentTime = System.currentTimeMillis();
		String formattedDate = DateParser.longTimeToDate(currentTime);
		String fileName = ExportProperties.createExportFileName(feature, items.get(0), currentTime);
		
		File dir;
		if (targetDirectory == null) {
			dir = new File(SystemInfo.getCatDirectory()+"/download"+"/temp/"+formattedDate);
		} else {
			dir = targetDirectory;
		}
		// Failure is decided by the exists test after mkdirs, so a directory created at the same
		// moment by another export also counts as success.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		if (!dir.exists()) {
			throw new ExportException(500, "Could not create directory "+dir);
		}
		
		File ret = new File(dir, fileName);
		// Opening the stream creates the file, or truncates an existing file of the same name.
		out = new FileOutputStream(ret);
		log.trace("leaving("+ret+")");
		return ret;
	}
	
	
	/**
	 * Exports one community, and optionally its subcommunities, into a single archive. Details are
	 * loaded in the calling thread; the runnable then writes activities, blogs with ideation
	 * blogs, forums, wikis, rich content and last the community metadata, each section in its own
	 * try block so that one failing section does not stop the others. Errors are collected as
	 * '<p>status - message' pieces and reported together in one ExportException after the archive
	 * is closed.
	 */
	public File exportCommunities(final String communityUuid, final boolean exportSubcommunities, final ExportProperties exportProperties,
			final File targetDirectory, boolean exportInDifferentThread) throws IOException, ExportException
	{
		ProgressState.setProgressMessage(exportProperties.getUsername(), "Exporting community...");
		
		CommunityTO comm = new CommunityTO();
		comm.setUid(communityUuid);
		LoadCommunitiesCommandReturnValue ret = null;
		try {
        	LoadCommunitiesCommand command = new LoadCommunitiesCommand();
        	// The first feature of the result is taken as the community; an empty feature list
        	// throws, and that is wrapped as ExportException 500 like any other load failure.
        	command.setMode(LoadCommunitiesCommand.MODE_GET_DETAILS); // single community
        	
        	command.setCommunity(comm);
	        ret = (LoadCommunitiesCommandReturnValue)this.commandService.execute(command);
	        if (!ret.getErrorMessage().isEmpty())
	            throw new Exception(ret.getErrorMessage());
	        comm = (CommunityTO)(ret.getFeatures().get(0));
	        log.trace("Loaded community details.");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ExportException("Could not load details of community "+communityUuid+": "+e.getMessage(), 500);
        }
		
		final CommunityTO community = comm;
		final List<CommunityTO> loadedComms = new ArrayList<CommunityTO>();
		loadedComms.add(comm);
		
		// This uuid list feeds every widget content request, so the activities, blogs, forums and
		// wikis of subcommunities go into the same activity.xml, blog.xml, forum.xml and wiki.xml
		// as the parent's.
		final List<String> communityUuids = new ArrayList<String>();
		communityUuids.add(comm.getUid());
		
		if (exportSubcommunities)
		{
			for (CommunityTO subcomm : comm.getSubcommunities()) {
				communityUuids.add(subcomm.getUid());
			}
		}
			
		/* prepare the response stream */
		final File exportFile = getExportFile("communities", loadedComms, targetDirectory);
		// Every section writes to this one stream, each under its own fixed XML entry name.
		final ZipOutputStream zipOut = new ZipOutputStream(out);
		
		ExportRunnable run = new ExportRunnable() {
			public void run() throws ExportException, IOException 
			{
				// One command object serves all sections; only the widget type changes between
				// requests, while the source uuids and the detail, deleted and dummy-user flags
				// set here stay the same.
				CommunityWidgetContentCommand command = new CommunityWidgetContentCommand();
				for (String commUuid : communityUuids) 
					command.addSourceCommunityUuid(commUuid, null, null);
				
				log.trace("community Uuids to load: "+communityUuids+", content Command: "+command.getSourceCommunityUuids());
				
				CommunityWidgetContentCommandReturnValue results = null;
				command.setLoadDetails(false);
				command.setLoadDeleted(false);
				command.setLoadDummyUsers(false);
				
				/* use a StringBuilder to collect error messages */
				StringBuilder errorBuilder =  new StringBuilder();
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Exporting Activities...");
				
				List<ActivityTO> commActs = new ArrayList<ActivityTO>();
				// Activities are reloaded through loadActivityDetails so their attachment bytes
				// are present for createActivityZipFile. An ExportException keeps its own status
				// code in the error list; other exceptions are logged and recorded as 500.
				try {
					// ACTIVITIES
					command.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_ACTIVITIES);
					results = (CommunityWidgetContentCommandReturnValue) commandService.execute(command);
					for (AbstractTO item : results.getFeatures()) {
						commActs.add((ActivityTO)item);
					}
					commActs = loadActivityDetails(commActs);
					createActivityZipFile(zipOut, commActs, exportProperties);
				} catch (ExportException e) {
					errorBuilder.append("<p>" + e.getStatuscode() + " - " + e.getMessage());
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					errorBuilder.append("<p>500 - Could not write community activities: " + e.getMessage());
				}
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Done exporting Activities.");
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Exporting Blogs...");
				
				// BLOGS and IDEATION BLOGS
				List<BlogTO> commBlogs = new ArrayList<BlogTO>();
				// Blog and ideation widget results go into one list, and each entry is then
				// replaced by its full details with media bytes, so both kinds end up in the same
				// blog.xml.
				try {
					// load community blogs
					command.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_BLOGS);
					results = (CommunityWidgetContentCommandReturnValue) commandService.execute(command);
					for (AbstractTO item : results.getFeatures()) {
						commBlogs.add((BlogTO)item);
					}
					// load idea blogs
					command.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_IDEATION);
					results = (CommunityWidgetContentCommandReturnValue) commandService.execute(command);
					for (AbstractTO item : results.getFeatures()) {
						commBlogs.add((BlogTO)item);
					}
					for (int i = 0; i < commBlogs.size(); i++) {
						commBlogs.set(i, loadBlogDetails(commBlogs.get(i)));
					}
					createBlogZipFile(zipOut, commBlogs, exportProperties);
				} catch (ExportException e) {
					errorBuilder.append("<p>" + e.getStatuscode() + " - " + e.getMessage());
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					errorBuilder.append("<p>500 - Could not write community blogs and ideation blogs: " + e.getMessage());
				}
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Done exporting Blogs.");
				
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Exporting Forums...");
				
				List<ForumTO> commForums = new ArrayList<ForumTO>();
				// Each widget result is cast to ForumGeneralTO for loadForumDetails, so the
				// results must be of that type at run time, or a ClassCastException is recorded as
				// a 500 error for this section.
				try {
					// FORUM
					command.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_FORUMS);
					results = (CommunityWidgetContentCommandReturnValue) commandService.execute(command);
					for (AbstractTO item : results.getFeatures()) {
						commForums.add((ForumTO)item);
					}
					for (int i = 0; i < commForums.size(); i++) {
						commForums.set(i, loadForumDetails((ForumGeneralTO)commForums.get(i)));
					}
					createForumZipFile(zipOut, commForums, exportProperties);
				} catch (ExportException e) {
					errorBuilder.append("<p>" + e.getStatuscode() + " - " + e.getMessage());
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					errorBuilder.append("<p>500 - Could not write community blogs and ideation blogs: " + e.getMessage());
				}
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Done exporting Forums.");
				
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Exporting Wikis...");
				
				
				List<WikiTO> commWikis = new ArrayList<WikiTO>();
				// The wiki list is replaced by the result of loadWikiDetails before writing, the
				// same detail load the single wiki export uses.
				try {
					// WIKI
					command.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_WIKIS);
					results = (CommunityWidgetContentCommandReturnValue) commandService.execute(command);
					for (AbstractTO item : results.getFeatures()) {
						commWikis.add((WikiTO)item);
					}
					commWikis = loadWikiDetails(commWikis);
					createWikiZipFile(zipOut, commWikis, exportProperties);
				} catch (ExportException e) {
					errorBuilder.append("<p>" + e.getStatuscode() + " - " + e.getMessage());
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					errorBuilder.append("<p>500 - Could not return the communitywikis: " + e.getMessage());
				}
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Done exporting Wikis.");
				
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Exporting Rich Content...");
				
				// Rich content is written per widget item under the main community's uid;
				// writeRichContentToZipStream only logs a failed file load instead of throwing, so
				// such a failure does not reach the error list.
				try {
					// RICH CONTENT...
					command.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_RICHCONTENT);
					results = (CommunityWidgetContentCommandReturnValue) commandService.execute(command);
					for (AbstractTO item : results.getFeatures()) {
						CommunityRichContentTO file = (CommunityRichContentTO) item;
						writeRichContentToZipStream(file, community.getUid(), null, file.getWidgetId(), zipOut);
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					errorBuilder.append("<p>500 - Could not return the rich content widget: "+e.getMessage());
				}
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Done exporting Rich Content.");
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Exporting Community files and metadata...");
								
				// COMMUNITY (content and highlights)
				try {
					// Community metadata comes last; its helper receives exportSubcommunities and
					// the zip stream itself.
					createCommunityZipFile(zipOut, community, exportSubcommunities, communityUuid, exportProperties);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					errorBuilder.append("<p>500 - Could not write details of community "+communityUuid+": " + e.getMessage());
				}
				
				ProgressState.addProgressMessage(exportProperties.getUsername(), "Done exporting.");
				
				// Flushing and closing here finishes the archive before the download link is
				// logged and before any collected errors are thrown, so the file is complete even
				// when the export reports errors.
				zipOut.flush();
				zipOut.close();
				
				// The link is the absolute file path with the '<cat directory>/download' prefix
				// removed, appended to '/cat/app/download?filename='. Example: cat directory
				// '/opt/cat' and file '/opt/cat/download/temp/d/x.zip' give
				// '/cat/app/download?filename=/temp/d/x.zip'.
				String downloadUrl = "/cat/app/download?filename="+exportFile.getAbsolutePath().replace(SystemInfo.getCatDirectory()+"/download", "");
				String downloadLink = "<a href='"+downloadUrl+"'>"+downloadUrl+"</a>";
				
				// The download hint goes into the log entry only when no target directory was
				// given, that is, when the file lies under the download temp directory.
				applicationLoggingService.logChanges("Export Communities", exportProperties.getUsername(), new Date(), "", "Exported community "+community+" to file "+exportFile+
						(targetDirectory == null ? " - if the download did not start, try to download it from "+downloadLink : ""));
				
				// In threaded mode this exception is only logged by doExport.
				if (errorBuilder.length() > 0) {
					throw new ExportException(500, "Could not export the community zip-file correctly. You can find the current export at "+downloadLink+errorBuilder.toString());
				}
			}
		};
		
		doExport(run, exportInDifferentThread);
		
		log.trace("leaving("+exportFile+")");
		// Returned also in threaded mode, while the archive may still be being written.
		return exportFile;
	}


	/**
	 * Writes the widget's description as UTF-8 bytes to '<communityUuid>/RichContent/<name>.xml',
	 * then loads the widget's files with details and writes each to '<that path>/<uid>_<name>'.
	 * Example: community 'c1', widget 'Welcome' and file 'f1' named 'logo.png' give
	 * 'c1/RichContent/Welcome.xml' and 'c1/RichContent/Welcome/f1_logo.png'. The widget name is
	 * passed through setSortOrder, and zipFilePath and widgetId go with the community uuid into
	 * the source list.
	 */
	private void writeRichContentToZipStream(CommunityRichContentTO richContentFile, String communityUuid, String zipFilePath, String widgetId, ZipOutputStream zipOut) 
			throws UnsupportedEncodingException, IOException, SharedException 
	{
		log.trace("entering("+communityUuid+")");
		String richContentPath = communityUuid+"/RichContent/"+richContentFile.getName();
		ZipEntry fileEntry = new ZipEntry(richContentPath+".xml");
		zipOut.putNextEntry(fileEntry);
		zipOut.write(richContentFile.getDescription().getBytes("UTF-8"));
		
		CommunityWidgetContentCommand command = new CommunityWidgetContentCommand();
		command.setWidgetType(CommunityWidgetTO.CONNECTIONS_WIDGET_RICHCONTENT);
		command.setLoadDetails(true);
		command.setLoadDummyUsers(false);
		command.setSortOrder(richContentFile.getName());
		
		command.addSourceCommunityUuid(communityUuid, zipFilePath, widgetId);
		CommunityWidgetContentCommandReturnValue ret = (CommunityWidgetContentCommandReturnValue) commandService.execute(command);
		// A non-empty error message is only logged, so the description entry stays in the archive
		// without its files and the caller sees no exception.
		if (ret.getErrorMessage().isEmpty()) {
			for (AbstractTO feature : ret.getFeatures()) {
				// each file gets its own entry, closed after writing
				zipOut.putNextEntry(new ZipEntry(richContentPath+"/"+feature.getUid()+"_"+feature.getName()));
				// Every feature is cast to FileTO, so the detail load must return only file
				// objects, or a ClassCastException ends the rich content section.
				zipOut.write(((FileTO)feature).getByteContent());
				zipOut.closeEntry();
			}
		} else {
			log.error("Could not load rich content "+richContentFile.getName()+" of community "+communityUuid+": "+ret.getErrorMessage());
		}
		log.trace("leaving");
	}
	
	
	/**
	 * Exports one activity by uuid as activity.xml plus attachment entries; details with
	 * attachment bytes are loaded in the calling thread first, so a load failure reaches the
	 * caller as ExportException 500 before any file exists.
	 */
	@Override
	public File exportActivities(String activityUuid,
			final ExportProperties exportProperties, boolean exportInDifferentThread) throws IOException, ExportException
	{
		ActivityTO act = new ActivityTO();
		act.setUid(activityUuid);
		
		List<ActivityTO> activities = new ArrayList<ActivityTO>();
		activities.add(act);
		
		final List<ActivityTO> loadedActs = loadActivityDetails(activities);
		
		/* prepare the response stream */		
		final File ret = getExportFile("activities", loadedActs, null);
		final ZipOutputStream zipOut = new ZipOutputStream(out);
		
		ExportRunnable run = new ExportRunnable() {
			public void run() throws ExportException, IOException {
				try {
					createActivityZipFile(zipOut, loadedActs, exportProperties);
					zipOut.flush();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new ExportException("Could not return the wiki "+activityUuid+" as file: "+e.getMessage(), 500);
				}
				finally {
					zipOut.close();
				}
			}
		};
		
		doExport(run, exportInDifferentThread);
		applicationLoggingService.logChanges("Export Activities", exportProperties.getUsername(), new Date(), "", "Export activities "+loadedActs+" to file "+ret);
		return ret;
	}
	
	/**
	 * write the attachments of the wiki pages and their child pages
	 * @param collection
	 * @param zipOutput
	 * @throws IOException
	 */
	private void writeWikiPageAttachmentsToZipStream(List<WikiPageTO> collection, ZipOutputStream zipOutput) throws IOException
	{
		// Recurses depth-first through page.getChildren(), and a null list ends a branch.
		// Attachments with a null stream are logged and skipped, and errors collected while
		// loading bytes are logged once per page.
		if (collection == null) {
			log.trace("pages is null");
			return;
		}
		
		for (WikiPageTO page : collection)
		{
			List<WikiPageAttachmentTO> attachments = loadService.loadWikiPageAttachmentsMeta(page, new StringBuilder());
			
			/* now load and write attachment byte content */
			if (attachments != null && !attachments.isEmpty())
			{
				String pageUuid = page.getUid();
				
				StringBuilder errorBuilder = new StringBuilder();
				
				for (WikiPageAttachmentTO att : attachments)
				{
					final InputStream byteContent = loadService.loadWikiPageAttachmentByteContent(att, errorBuilder);
					if (byteContent == null) {
						log.info("Wiki page attachment "+att+" belongs to page "+page+" but doesn't have any byte content loaded.");
						continue;
					}
					log.trace("Writing attachment "+att+" of page "+page+"...");
					// Entries are named 'pageUuid/attachmentUid'; each stays open until the next
					// putNextEntry or the close of the stream.
					zipOutput.putNextEntry(new ZipEntry(pageUuid+"/"+att.getUid()));
					StreamUtils.writeInputStreamToOutputStream(byteContent, zipOutput);
				}
				
				if (errorBuilder.length() != 0) {
					log.error("Problem loading byte content of attachments for page "+page+": "+ errorBuilder);
				}
			} else {
				log.trace("No attachments for page " + page);
			}
			
			writeWikiPageAttachmentsToZipStream(page.getChildren(), zipOutput);
		}
	}
	
	
	/**
	 * Same pattern as loadWikiDetails, but with the mode that also loads byte content, so the
	 * attachments carry the bytes that writeActivityAttachmentsToZipStream later writes. At both
	 * call sites the returned list replaces the input list.
	 */
	private List<ActivityTO> loadActivityDetails(List<ActivityTO> activities) throws IOException, ExportException
	{
		ActivityManageCommandReturnValue ret = null;
		try 
		{
			ActivityManageCommand command = new ActivityManageCommand();
			command.setMode(ActivityManageCommand.MODE_LOAD_DETAILS_INCL_BYTE_CONTENT);
			command.setActivities(activities);
	        ret = (ActivityManageCommandReturnValue)this.commandService.execute(command);
	        if (!ret.getErrorMessage().isEmpty())
	            throw new Exception(ret.getErrorMessage());
	        
			log.trace("Found "+ret.getActivities().size()+" activities.");
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ExportException("Could not load details of activities "+activities+": "+e.getMessage(), 500);
		}
		return ret.getActivities();
	}
	
	
	/**
	 * ActivityContentExport fills attachmentsMap while building the XML document; the map is
	 * written only after activity.xml, so attachment entries follow the XML in the archive. The
	 * map is keyed by string, so attachments put under the same key keep only the last one.
	 */
	private void createActivityZipFile(ZipOutputStream zipOut, List<ActivityTO> activityList, ExportProperties exportProperties) throws Exception
	{
		log.trace("entering("+(activityList==null?"null":activityList.size())+")");
		
		if (activityList == null) {
			throw new Exception("The 'activities' argument is null.");
		}
		
		ActivityContentExport helper = new ActivityContentExport(this.profilesModelService, this.communitiesModelService, this.restServiceFactory);
		HashMap<String, ActivityAttachmentTO> attachmentsMap = new HashMap<String, ActivityAttachmentTO>();
		Document doc = helper.getActivityXml(activityList, attachmentsMap, exportProperties);
		log.trace("write zip-file");
		zipOut.putNextEntry(new ZipEntry("activity.xml"));
		log.trace("write document to file");
		XMLParsingClass.writeDocumentToOutputStream(doc, zipOut);
		log.trace("write attachments");
		writeActivityAttachmentsToZipStream(attachmentsMap, zipOut);
		log.trace("leave");
	}
	
	
	/**
	 * write the loaded activity attachments
	 * @param attachmentsMap
	 * @param zipOutput
	 * @throws IOException
	 */
	private void writeActivityAttachmentsToZipStream(HashMap<String, ActivityAttachmentTO> attachmentsMap, ZipOutputStream zipOutput) throws IOException
	{
		// HashMap values come in no defined order, so attachment entries may appear in any order.
		// Each is named '<original activity uuid>/<attachment uid>', and attachments without
		// loaded bytes are skipped.
		for (ActivityAttachmentTO att : attachmentsMap.values())
		{
			if (att.getByteContent() == null) {
				log.info("Byte content of attachment "+att+" has not be loaded. It won't be exported.");
				continue;
			}
			
			String activityUuid = att.getOriginalActivityUuid();
			
			log.trace("Writing content "+att+" of activity "+activityUuid+"...");
			zipOutput.putNextEntry(new ZipEntry(activityUuid+"/"+att.getUid()));
			StreamUtils.writeInputStreamToOutputStream(new ByteArrayInputStream(att.getByteContent()), zipOutput);
		}
	}
	
	
	/**
	 * Loads one blog with byte content and returns the command's getBlog result as it is;
	 * exportBlogs treats a null result as a failure. Any exception, including one raised for a
	 * non-empty error message, becomes ExportException 500.
	 */
	private BlogTO loadBlogDetails(BlogTO blog) throws ExportException
	{
		try 
		{
			BlogManageCommandReturnValue ret = null;
        	BlogManageCommand command = new BlogManageCommand();
        	command.setMode(BlogManageCommand.MODE_LOAD_BLOGDETAILS_INCLUDING_BYTE_CONTENT); // load details
        	
        	command.setBlog(blog);
			ret = (BlogManageCommandReturnValue)this.commandService.execute(command);
			if (!ret.getErrorMessage().isEmpty())
			    throw new Exception(ret.getErrorMessage());
			
			log.trace("Found "+ret.getBlogs().size()+" blogs.");
			return ret.getBlog();
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ExportException("Could not load details of blog "+blog+": "+e.getMessage(), 500);
		}
	}
	
	
	/**
	 * Writes blog.xml built by BlogContentExport, then the media of each blog. A null list raises
	 * a plain Exception before any entry is written.
	 */
	private void createBlogZipFile(ZipOutputStream zipOut, List<BlogTO> blogsList, ExportProperties exportProperties) throws Exception
	{
		log.trace("entering("+(blogsList==null?"null":blogsList.size())+")");
		
		if (blogsList == null) {
			throw new Exception("The 'blogs' argument is null.");
		}
		
		BlogContentExport helper = new BlogContentExport(this.profilesModelService, this.communitiesModelService, this.restServiceFactory);
		Document doc = helper.getBlogXml(blogsList, exportProperties);
		
		/* write */		
		zipOut.putNextEntry(new ZipEntry("blog.xml"));
		XMLParsingClass.writeDocumentToOutputStream(doc, zipOut);
		
		for (BlogTO blog : blogsList) {
			writeBlogAttachmentsToZipStream(blog.getUid(), blog.getMedia(), zipOut);
		}
	}
	
	/**
	 * write the loaded media of a blog
	 * @param blogUuid
	 * @param media
	 * @param zipOutput
	 * @throws IOException
	 */
	private void writeBlogAttachmentsToZipStream(String blogUuid, List<BlogMediaTO> media, ZipOutputStream zipOutput) throws IOException
	{
		// Entry names join the blog uuid and the media file path with no separator added, so the
		// path's own leading characters decide the folder; for blog 'b1' and path '/img/a.png' the
		// entry is 'b1/img/a.png'. Media without loaded bytes are skipped.
		if (media == null) {
			log.info("Media are null.");
			return;
		}
		log.trace("entering("+blogUuid+", "+media.size()+")");
		
		for (BlogMediaTO blogMedia : media)
		{
			if (blogMedia.getByteContent() == null) {
				log.info("Byte content of media "+blogMedia+" has not be loaded. It won't be exported.");
				continue;
			}
			
			log.trace("Writing image "+blogMedia+" of blog "+blogUuid+"...");
			zipOutput.putNextEntry(new ZipEntry(blogUuid+blogMedia.getFilePath()));
			StreamUtils.writeInputStreamToOutputStream(new ByteArrayInputStream(blogMedia.getByteContent()), zipOutput);
		}
		log.trace("leaving");
	}
	
	/**
	 * create community zip-file
	 * @param zipOut
	 * @param commToCopy
	 * @param exportSubcommunities
	 * @param communityUuid
	 * @param exportProperties
	 * @throws IOException
	 * @throws TransformerException
	 */
	private void createCommunityZipFile(ZipOutputStream zipOut, CommunityTO commToCopy, boolean exportSubcommunities, String communityUuid, ExportProperties exportProperties) throws IOException, TransformerException
	{
		// CommunityContentExport receives the zip stream as well as the services, so it can add
		// entries before community.xml is opened here. The highlights page is added as
		// 'Highlights_<uid>.json' in UTF-8 when it exists; a NotFoundException is logged and
		// leaves community.xml complete.
		log.trace("entering("+communityUuid+")");
		
		CommunityContentExport helper = new CommunityContentExport(this.profilesModelService, this.communitiesModelService, this.restServiceFactory, this.filesModelService, this.commandService);
		Document doc = helper.getCommunityXml(commToCopy, exportSubcommunities, exportProperties, zipOut);
		
		/* write */		
		log.trace("Write community zip-file");
		zipOut.putNextEntry(new ZipEntry("community.xml"));
		
		XMLParsingClass.writeDocumentToOutputStream(doc, zipOut);
		
		try {
			// if community is private, highlights can be null
			ContainerTO highlights = xccModelService.getHighlightsPageConfig(commToCopy.getUid());
			if (highlights != null) 
			{
				log.trace("Write highlights page...");
				zipOut.putNextEntry(new ZipEntry("Highlights_"+commToCopy.getUid()+".json"));
				String json = highlights.toJsonString(true);
				log.trace("highlights page: "+json);
				StreamUtils.writeInputStreamToOutputStream(new ByteArrayInputStream(json.getBytes("UTF-8")), zipOut);
			}
		} catch (NotFoundException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Exports one forum by uuid as forum.xml plus attachment entries, following the same pattern
	 * of loading first and writing inside the runnable as the other single-item exports.
	 */
	@Override
	public File exportForums(String forumUuid,
			final ExportProperties exportProperties, boolean exportInDifferentThread) throws IOException, ExportException
	{
		ForumGeneralTO forum = new ForumGeneralTO();
		forum.setUid(forumUuid);
		
		final List<ForumTO> loaded = new ArrayList<ForumTO>();
		// The loaded forum goes into the list as it is; getExportFile reads this first element to
		// build the file name.
		ForumTO loadedForum = loadForumDetails(forum);
		loaded.add(loadedForum);
		
		/* prepare the response stream */		
		File ret = getExportFile("forum", loaded, null);
		final ZipOutputStream zipOut = new ZipOutputStream(out);
		
		ExportRunnable run = new ExportRunnable() {
			public void run() throws ExportException, IOException {
				try {
					createForumZipFile(zipOut, loaded, exportProperties);
					zipOut.flush();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new ExportException("Could not return the forum "+forumUuid+" as file: "+e.getMessage(), 500);
				}
				finally {
					zipOut.close();
				}
			}
		};
		doExport(run, exportInDifferentThread);
		applicationLoggingService.logChanges("Export Forums", exportProperties.getUsername(), new Date(), "", "Export forums "+loaded+" to file "+ret);
		return ret;
	}
	
	
	
	/**
	 * Loads a forum with byte content and returns the first forum of the result cast to ForumTO.
	 * That read happens outside the try block, so an empty result list throws
	 * IndexOutOfBoundsException instead of ExportException.
	 */
	private ForumTO loadForumDetails(ForumGeneralTO forum) throws ExportException
	{
		ForumManageCommandReturnValue ret = null;
		try 
		{
			ForumManageCommand command = new ForumManageCommand();
			command.setMode(ForumManageCommand.MODE_LOAD_BYTE_CONTENT);
			command.setForum(forum);
	        ret = (ForumManageCommandReturnValue)this.commandService.execute(command);
	        if (!ret.getErrorMessage().isEmpty())
	            throw new Exception(ret.getErrorMessage());
	        
			log.trace("Loaded "+ret.getForums().size()+" forums.");
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ExportException("Could not load details of forum "+forum+": "+e.getMessage(), 500);
		}
		return (ForumTO)ret.getForums().get(0);
	}
	
	
	/**
	 * ForumContentExport builds the XML and fills attachmentsMap with the attachments for each
	 * topic uuid; the attachments are written after forum.xml.
	 */
	private void createForumZipFile(ZipOutputStream zipOut, List<ForumTO> forums, ExportProperties exportProperties) throws Exception
	{
		log.trace("entering("+(forums==null?"null":forums.size())+")");
		
		if (forums == null) {
			throw new Exception("The 'forums' argument is null.");
		}
		
		ForumContentExport helper = new ForumContentExport(this.profilesModelService, this.communitiesModelService, this.restServiceFactory);
		HashMap<String, List<ForumAttachmentTO>> attachmentsMap = new HashMap<String, List<ForumAttachmentTO>>();
		Document doc = helper.getForumXml(forums, attachmentsMap, exportProperties);
		
		/* write */		
		zipOut.putNextEntry(new ZipEntry("forum.xml"));
		XMLParsingClass.writeDocumentToOutputStream(doc, zipOut);
		writeForumAttachmentsToZipStream(attachmentsMap, zipOut);
	}
	
	
	
	private void writeForumAttachmentsToZipStream(HashMap<String, List<ForumAttachmentTO>> attachmentsMap, ZipOutputStream zipOutput) throws IOException
	{
		// Entries are named '<topicUuid>/<attachment uid>'; a null list for a topic and
		// attachments without loaded bytes are skipped with an info log. Topics come in HashMap
		// key order, which is not defined.
		log.trace("entering("+attachmentsMap.size()+")");
		for (String topicUuid : attachmentsMap.keySet())
		{
			List<ForumAttachmentTO> attachments = attachmentsMap.get(topicUuid);
			if (attachments == null) {
				log.info("Attachments are null in topic "+topicUuid+".");
				continue;
			}
				
			
			log.trace("entering("+topicUuid+", "+attachments.size()+")");
			
			for (ForumAttachmentTO forumAttachment : attachments)
			{
				if (forumAttachment.getByteContent() == null) {
					log.info("Byte content of attachment "+forumAttachment+" has not be loaded. It won't be exported.");
					continue;
				}
				
				log.trace("Writing attachment "+forumAttachment+" of topic "+topicUuid+"...");
				zipOutput.putNextEntry(new ZipEntry(topicUuid+"/"+forumAttachment.getUid()));
				StreamUtils.writeInputStreamToOutputStream(new ByteArrayInputStream(forumAttachment.getByteContent()), zipOutput);
			}
		}
		log.trace("leaving");
	}
}
