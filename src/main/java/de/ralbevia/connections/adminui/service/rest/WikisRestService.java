package de.ralbevia.connections.adminui.service.rest;

import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.URLHexEncoder;
import de.ralbevia.connections.adminui.utils.impersonation.WikisImpersonationHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Relies on RestService for post, put, get, getServer(), getDoc(), getRESTUser() and log. Most
 * request bodies are DOM elements serialized with XMLParsingClass.nodeToString just before
 * sending.
 */
public class WikisRestService extends RestService  {
	
	/**
	 * Upper bound, in characters, for the comment text that createWikiPageComment puts into a
	 * comment entry.
	 */
	public static final int MAX_COMMENT_TEXT_LENGTH = 1024 * 50;
	// Characters not allowed in wiki and page titles; they are replaced with "_"
	public static final String WIKI_NAME_INVALID_CHARACTERS_REGEX = "[\\\\/:\\*\\?\"<>\\|\\[\\]]";
	/**
	 * The DOCTYPE declares the HTML entities the page content may use, so the body parses as XML.
	 * Character references inside an entity value are expanded when it is declared, so "&#38;#38;"
	 * is stored as "&#38;" and becomes a literal "&" when referenced. This keeps markup characters
	 * as text instead of markup.
	 */
	public static final String XHTML_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html [" +
			"<!ENTITY amp \"&#38;#38;\">" +
			"<!ENTITY lt \"&#38;#60;\">" +
			"<!ENTITY gt \"&#38;#62;\">" +
			"<!ENTITY nbsp \"&#160;\">" +
			"<!ENTITY apos \"&#39;\">" +
			"<!ENTITY quot \"&#34;\">" +
			"]>";
	
	/**
	 * Hands the REST base URL, credentials and profiles model to RestService unchanged; this class
	 * adds no instance state of its own in the constructor.
	 */
	@Deprecated
	public WikisRestService(String restURL, String username, String password, ProfilesModelService profilesModel)
	throws Exception 
	{
		super ( restURL, username, password, profilesModel );    
	}
	
	/**
	 * Formats creation dates for the Atom created element with milliseconds and a literal Z; with
	 * the UTC zone set below, 1000 ms after the epoch becomes 1970-01-01T00:00:01.000Z.
	 */
	private static final SimpleDateFormat updateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	static {
		updateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Last nonce received from the server, sent in the X-Update-Nonce header of each multipart
	 * attachment post. Being static, one value is read and overwritten by every instance, and it
	 * stays empty until a response hands out a value.
	 */
	private static String nonce = "";

	/**
	 * Logger for the static builders checkAllowedWikiNames and createWikiPageAttachment.
	 */
	private static Log staticLog = LogFactory.getLog ( WikisRestService.class );

	/**
	 * Header name under which postWikiPageAttachmentMultipart both sends the nonce and reads a new
	 * one from the response.
	 */
	public final String HEADER_NONCE = "X-Update-Nonce";
	
	/**
	 * Builds a page Atom entry with a page type category and text/html content. isUpdate adds an
	 * id element built from the page UID, which updateWikiPage passes as true. createContent
	 * decides whether the content element gets the page HTML or stays empty with only its type
	 * attribute.
	 */
	private static Element createWikiPage
	(WikiPageTO page, String parentPageUUID, boolean createContent, boolean isUpdate) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:td", "urn:ibm.com/td");
		
		Element category = XMLParsingClass.createElement(entry, "category", doc);
		category.setAttribute("term", "page");
		category.setAttribute("scheme", "tag:ibm.com,2006:td/type");
		category.setAttribute("label", "page");
		
		Element content = XMLParsingClass.createElement(entry, "content", doc);
		content.setAttribute("type", "text/html");
		
		if (isUpdate) {
			Element id = XMLParsingClass.createElement(entry, "id", doc);
			id.setTextContent("urn:lsid:ibm.com:td:" + page.getUid());
		}
		
		if(createContent) {
			content.setTextContent(page.getContent());
		}
        
		// Each tag becomes an extra category element carrying only a term, beside the type
		// category added above.
		for (TagTO tag : page.getTags()) {
        	Element tagElement = XMLParsingClass.createElement(entry, "category", doc);
        	tagElement.setAttribute("term", tag.getName());
		}
        
        Element title = XMLParsingClass.createElement(entry, "title", doc);
        title.setAttribute("type", "text");
        // The title is sanitized while td:label below keeps the raw name, so a page named "a/b" is
        // titled "a_b" but labelled "a/b".
        title.setTextContent(checkAllowedWikiNames(page.getName()));
        
        Element summary = XMLParsingClass.createElement(entry, "summary", doc);
        summary.setAttribute("type", "text");
        summary.setTextContent(page.getSummary());
        
        Element label = XMLParsingClass.createElement(entry, "td:label", doc);
        label.setTextContent(page.getName());
        
        // Null and the empty string both mean a top-level page, and no parentUuid element is
        // written for either.
        if (parentPageUUID != null && !parentPageUUID.equals("")) {
        	Element parent = XMLParsingClass.createElement(entry, "td:parentUuid", doc);
        	parent.setTextContent(parentPageUUID);
        }
        
        // A creation date of zero or less counts as unset, and no created element is written.
        if (page.getCreationDateLong() > 0) {
        	Element date = XMLParsingClass.createElement(entry, "created", doc);
        	date.setTextContent(updateFormatter.format(new Date(page.getCreationDateLong())));
        }
                
		return entry;
	}

	/**
	 * Builds the wiki Atom entry: sanitized title, summary, a wiki type category, one category per
	 * tag, and a td:sharedWith list of ca:member elements. Any exception is logged and turns the
	 * result into null.
	 */
	private Element createWiki ( WikiTO wiki ) {
		
		try {
			Document doc = XMLParsingClass.createEmptyDocumnet();
			
			Element entry = XMLParsingClass.createElement(doc, "entry", doc);
			entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
			entry.setAttribute("xmlns:td", "urn:ibm.com/td");
			entry.setAttribute("xmlns:ca", "http://www.ibm.com/xmlns/prod/composite-applications/v1.0");
	
			Element title = XMLParsingClass.createElement(entry, "title", doc);
	        title.setAttribute("type", "text");
	        title.setTextContent(checkAllowedWikiNames(wiki.getName()));
	        
	        Element summary = XMLParsingClass.createElement(entry, "summary", doc);
	        summary.setAttribute("type", "text");
	        summary.setTextContent(wiki.getSummary());
			
			Element category = XMLParsingClass.createElement(entry, "category", doc);
			category.setAttribute("term", "wiki");
			category.setAttribute("scheme", "tag:ibm.com,2006:td/type");
			category.setAttribute("label", "wiki");
			
			// Append the tags
			for (TagTO t : wiki.getTags ()) {
				Element tag = XMLParsingClass.createElement ( entry, "category", doc );
				tag.setAttribute("term", t.getName());
			}
			
			Element tdSharedWith = XMLParsingClass.createElement(entry, "td:sharedWith", doc);

			// Handle "all-authenticated" role 
			if ( wiki.getRoleAllAuthenticated() != null 
					&& ! wiki.getRoleAllAuthenticated().isEmpty() ) {
				Element caMember = XMLParsingClass.createElement(tdSharedWith, "ca:member", doc);
				caMember.setAttribute("ca:id", "all-authenticated-users");
				caMember.setAttribute("ca:type", "virtual");
				caMember.setAttribute("ca:role", wiki.getRoleAllAuthenticated());
			}
			
			// Handle "anonymous-user" role 
			if ( wiki.getRoleAnonymous() != null 
					&& ! wiki.getRoleAnonymous().isEmpty() ) {
				Element anonymousRead = XMLParsingClass.createElement(tdSharedWith, "ca:member", doc);
				anonymousRead.setAttribute("ca:id", "anonymous-user");
				anonymousRead.setAttribute("ca:type", "virtual");
				anonymousRead.setAttribute("ca:role", wiki.getRoleAnonymous());
			}
			
			// Add the members unless this is a community wiki
			if(!wiki.isCommunity()){
				// The check below compares against this ID ignoring case, so the REST user is
				// skipped whichever case its ID arrives in.
				String guidToAvoid = getRESTUser().getMemberId ();
				for(MemberTO m : wiki.getMembers ( false ) ){
					log.trace( m + " - community? " + m.isCommunity() + ", status: " + 
							m.getStatus() + ", external?" + m.isExternal() );
					// We don't want technical users, community members, external users or the REST user itself
					if ( ! "technicalUser".equals ( m.getStatus () ) && 
							! m.isCommunity() &&
							! m.isExternal() && ! m.getMemberId().equalsIgnoreCase( guidToAvoid )) {
						
						Element caMember = XMLParsingClass.createElement(tdSharedWith, "ca:member", doc);
						caMember.setAttribute("ca:id", m.getMemberId());
						// Groups and users are told apart only by isGroup, and the member's role
						// string is copied without checking it.
						caMember.setAttribute("ca:type", m.isGroup () ? "group" : "user");
						caMember.setAttribute("ca:role", m.getRole());
					}
				}
			}
			
			// A td:sharedWith with no members is removed, for example for a community wiki with
			// neither virtual role set, so the entry carries no empty element.
			if(!tdSharedWith.hasChildNodes()){
				entry.removeChild(tdSharedWith);
			}
			
			return entry;
		}
		catch (Exception e) {
			log.error ( "Could not create the wiki entry document: "
					+ e.getMessage(), e );

			return null;
		}
	}

	
	/**
	 * name must be non-null because replaceAll is called on it. Each matching character becomes
	 * one underscore, so "a/b:c?" becomes "a_b_c_". The info log is written only when something
	 * was replaced.
	 */
	private static String checkAllowedWikiNames ( String name ) {
		String ret = name.replaceAll ( WIKI_NAME_INVALID_CHARACTERS_REGEX, "_" );
		
		if ( ! ret.equals ( name ) ) {
			staticLog.info ( "INVALID CHARACTERS in wiki name: " + name + ". Invalid characters: " + WIKI_NAME_INVALID_CHARACTERS_REGEX + ". Return: " + ret );
		}
		
		return ret;
	}	
	
	
	/**
	 * Creates a wiki by posting its Atom entry; with useImpersonation the creator is added through
	 * addImpersonationHeader. Only status 201 counts as success. The result is a new WikiTO
	 * holding just the UID and label from the response, not the input wiki.
	 */
	public WikiTO postWiki(WikiTO wiki, boolean useImpersonation) {
		
		String url = UrlGetter.postWikiUrl();
		
		List<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[] {"Content-Type", "application/atom+xml"});
		
		if(useImpersonation) {
			addImpersonationHeader(wiki.getCreator(), headers);
		}
		
		Element entry = createWiki(wiki);		
		
		try {
			
			HttpRESTResponse posted = post(url, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
			int status = posted.getStatus();
			if(status != 201) { // Successful posts of a wiki return a status code of 201
				
				log.error("Could not post Wiki '" + wiki + "'. Server returned " + posted );
				return null;
			}
				
			// These paths are evaluated from the document node of getDoc(), so they match a root
			// element named entry with uuid and label children. Either node missing yields null.
			Node wikiUid = XPathAPI.selectSingleNode(getDoc(), "entry/uuid");
			if (wikiUid == null) {

				log.trace( "Could not find node 'entry/uuid' in return document." );
				return null;
			}
	
			Node wikiLabel = XPathAPI.selectSingleNode(getDoc(), "entry/label");
			if (wikiLabel == null) {

				log.trace( "Could not find node 'entry/label' in return document." );
				return null;
			}
			
			WikiTO ret = new WikiTO();
			ret.setUid(wikiUid.getTextContent());
			ret.setLabel(wikiLabel.getTextContent());
			
			return ret;
			
		}
		catch(Exception e) {
			log.error(e.getMessage(), e );
			return null;
		}
	}
	
	/**
	 * Posts the role feed from createWikiMembersEntry. Status 200 gives an empty string, and any
	 * other status or an exception gives an error text. Non-200 responses are not logged here, so
	 * only the returned text carries them. newOrUpdatedMembers must be non-null because its size
	 * is logged first.
	 */
	public String updateWikiMembers ( WikiTO wiki, List<MemberTO> newOrUpdatedMembers ){
		
		log.trace ( "entering(" + wiki + "," + newOrUpdatedMembers.size () + ")" );
		String url = UrlGetter.getPutDeleteWikiMembersUrl(wiki.getUid());
		
		List<String[]> headers = getApplicationAtomXmlHeader();
		Element entry = createWikiMembersEntry(wiki, newOrUpdatedMembers);		
		
		try {
			HttpRESTResponse posted = post(url, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
			int status = posted.getStatus();
			if(status == 200) {
				return "";
			}
			else {
				String error = "Could not post Wiki '" + wiki + "'. Server returned " + posted;
				return error;
			}
		}
		catch(Exception e) {
			log.error(e.getMessage(), e );
			return "Could not update wiki "+wiki+": " + e.getMessage();
		}
	}
	
	/**
	 * Builds a role feed whose id is ca:/applications/<wikiUid>/roles, with one entry per role
	 * that has members.
	 */
	private static Element createWikiMembersEntry(WikiTO wiki, List<MemberTO> members) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		
		Element feed = XMLParsingClass.createElement(doc, "feed", doc);
		feed.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		feed.setAttribute("xmlns:ca", "http://www.ibm.com/xmlns/prod/composite-applications/v1.0");
		Element fid = XMLParsingClass.createElement(feed, "id", doc);
		String idString = "ca:/applications/"+wiki.getUid()+"/roles";
		fid.setTextContent(idString);
		
		List<Element> roles = new ArrayList<Element>();
		List<Element> entries = new ArrayList<Element>();
		// Prepares one entry per role in the fixed order manager, editor, reader, so list index 0,
		// 1 and 2 match the index chosen below. Entries are created detached from the feed, and
		// each holds a role element whose ca:id is role@wikiUid.
		for(int i = 0; i < 3; i++) {
			
			String roleString = i == 0 ? "manager" : (i == 1 ? "editor" : "reader");
			Element entry = doc.createElement("entry");
			entries.add(entry);
			

			Element id = XMLParsingClass.createElement(entry, "id", doc);
			id.setTextContent(idString+"/"+roleString);
			
			Element content = XMLParsingClass.createElement(entry, "content", doc);
			content.setAttribute("type", "application/xml");
			
			Element role = XMLParsingClass.createElement(content, "role", doc);
			roles.add(role);
	        role.setAttribute("xmlns", "http://www.ibm.com/xmlns/prod/composite-applications/v1.0");
	        role.setAttribute("ca:id", roleString+"@"+wiki.getUid());
	        role.setAttribute("xmlns:ca",
	            "http://www.ibm.com/xmlns/prod/composite-applications/v1.0");
	        role.setAttribute("ca:type", roleString);
		}
		
		// Each member's role selects index 0, 1 or 2; a role outside these three leaves index at
		// -1, and entries.get then throws.
		for(MemberTO m : members) {
			
			int index = -1;
			
			if("manager".equals(m.getRole())) {
				index = 0;
			}
			else if("editor".equals(m.getRole())) {
				index = 1;
			}
			else if("reader".equals(m.getRole())) {
				index = 2;
			}
			
			// An entry is appended on the first member of its role and then set to null in the
			// list, so it is appended once and roles without members are left out. For example,
			// members reader A, manager B, reader C give the reader entry first and then the
			// manager entry, with A and C under reader.
			Element entry = entries.get(index);
			if(entry != null) {
				feed.appendChild(entry);
				entries.set(index, null);
			}
			Element member = XMLParsingClass.createElement(roles.get(index), "member", doc);
			member.setAttribute("ca:id", m.getMemberId() );
			member.setAttribute("ca:type", m.isGroup() ? "group" : "user" );
		}
		
		return feed;
	}
	
	
	/**
	 * Posts the given wiki page to Connections.
	 * @param page The page to post
	 * @param targetWiki The wiki this page will become part of
	 * @param parentPageUuid If another page should be the parent of this page, put its UUID here. If not, put null or an empty string.
	 * @param createContent Inidcates if the content of the page should be part of the post-request for the page
	 * @param impersonationHandler The impersonation-handler which keeps track of all the users that this impersonation is impossible for.
	 * @return A new page holding the UUID and label of the created page, or null if posting failed.
	 */
	public WikiPageTO postWikiPage ( 
			boolean override409, WikiPageTO page, WikiTO targetWiki, 
			String parentPageUuid, boolean createContent,
			WikisImpersonationHelper impersonationHandler, int tryNumber )
	{
		
		// tryNumber 0 marks the first attempt; it gates the 403 retry and also supplies the number
		// in the title suffix on a 409.
		String url = getServer() + UrlGetter.postWikiPageUrl(targetWiki.getUid(), parentPageUuid);
		
		Element entry = createWikiPage(page, parentPageUuid, createContent, false);
		
		List<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[] { "Content-Type", "application/atom+xml" });
		
		// manageImpersonation sets the headers from the page creator; the 403 retry below depends
		// on setImpersonationImpossible changing what it adds next time.
		impersonationHandler.manageImpersonation(page, headers);
		
		try {

			HttpRESTResponse afterPost = post(url, headers,
					XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
			int status = afterPost.getStatus();
			// A 403 is retried only on the first attempt, after the creator is marked as not
			// impersonable; the retry runs with tryNumber 1, so a second 403 falls through to the
			// error branch.
			if(status == 403 && tryNumber == 0) {
				
				log.trace("403 happened. Trying to post again without impersonation.");
				impersonationHandler.setImpersonationImpossible(page.getCreator());
				return postWikiPage(override409, page, targetWiki, parentPageUuid, createContent, impersonationHandler, tryNumber + 1);
			}
			else if(status == 409 && override409) {

				// The suffix is appended to the already changed name, and the input page is
				// renamed in place. A page named Home becomes "Home (1)" on the first conflict and
				// "Home (1) (2)" on the next. After such a retry tryNumber is above 0, so a later
				// 403 is not retried.
				tryNumber++;
				page.setName(page.getName() + " (" + tryNumber + ")");
				
				log.trace("409 happened. Trying to post page again with title " + page.getName());
				return postWikiPage(true, page, targetWiki, parentPageUuid, createContent, impersonationHandler, tryNumber);
			}
			
			// Statuses 200 to 399 count as success; anything else, including a 409 without
			// override409, returns null.
			if(status >= 400 || status < 200) {

				String error = "Could not post wiki page '" + page + "': Server response: " + afterPost;
				log.info(error);
				return null;
			}
			else {
				
				log.trace("Returned statuscode " + status );
				
				// The Location value must have at least three slash-separated parts; for example
				// "a/b/p1/entry" splits into a, b, p1, entry and gives p1.
				String[] uuid = afterPost.getLocation().split("/");
				
				if(uuid.length < 3) {
					
					log.error("ERROR: returned location was " + afterPost );
					return null;
				}
				
				// The page UUID is the second-to-last segment of the returned location
				WikiPageTO ret = new WikiPageTO();
				ret.setUid(uuid[uuid.length - 2]);
				
				// A missing label does not fail the post; the result then carries an empty label.
				// This path starts at the root with a slash, unlike the relative ones in postWiki.
				Node label = XPathAPI.selectSingleNode(getDoc(), "/entry/label");
				if(label == null) {
					
					log.info("Could not find wiki label. POST-Request returned "+XMLParsingClass.nodeToString(getDoc()));
					ret.setLabel("");
				}
				else {

					ret.setLabel(label.getTextContent());
				}
				
				return ret;
			}
		}
		catch(Exception e) {
			
			String error = "Unexpected exception happened: " + e.getMessage();
			log.error(error, e );
			return null;
		}
	}
	
	/**
	 * Adds the given comment to its wiki page
	 * @param comment The comment to post.
	 * @return An empty string if the posting was successful, an error description otherwise.
	 */
	
	public String postWikiPageComment ( 
			WikiPageCommentTO comment, WikisImpersonationHelper impersonationHandler, int tryNumber )
	{
		
		// Returns an empty string on status 201, the response's text for any other status, and an
		// error text on an exception.
		log.trace( "enter(" + comment + ")" );
		
		String urlString = getServer() + 
			UrlGetter.postWikiPageCommentUrl( comment.getWikiUuid(), comment.getWikiPageUuid() );
	
		Element commentEntry = createWikiPageComment(comment);
		
		List<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[] { "Content-Type", "application/atom+xml" });
		
		impersonationHandler.manageImpersonation ( comment, headers );
		
		try {
			
			HttpRESTResponse afterPost = post(urlString, headers, 
					XMLParsingClass.nodeToString ( commentEntry ), HttpRESTResponse.RETURN_IN_DOCUMENT );
			
			int status = afterPost.getStatus();
			// Only the first attempt retries on 403, after marking the comment creator, so the
			// retry runs without impersonation for that user. Its tryNumber of 1 stops any further
			// 403 retry.
			if ( status == 403 && tryNumber == 0 ){
				impersonationHandler.setImpersonationImpossible ( comment.getCreator() );
				return postWikiPageComment ( comment, impersonationHandler, tryNumber + 1 );
			}
			
			if ( status != 201 ){
				
				return afterPost.toString();
			}
			else {
				
				log.trace( "Posted Comment: " + XMLParsingClass.nodeToString ( getDoc() ) );
				
				return "";
			}
		}
		catch ( Exception e ){
			
			String error = "Could not post comment '" + comment + "': " + e.getMessage();
			log.error( error, e );
			
			return error;
		}
	}

	
	/**
	 * Builds a comment entry with a comment type category, an empty title, and content of type
	 * html holding the comment text, which must be non-null because its length is read.
	 */
	private static Element createWikiPageComment(WikiPageCommentTO comment) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:td", "urn:ibm.com/td");
		
		Element category = XMLParsingClass.createElement(entry, "category", doc);
		category.setAttribute("label", "comment");
		category.setAttribute("scheme", "tag:ibm.com,2006:td/type");
		category.setAttribute("term", "comment");
        
        Element title = XMLParsingClass.createElement(entry, "title", doc);
        title.setTextContent("");
        
        Element content = XMLParsingClass.createElement(entry, "content", doc);
        content.setAttribute("type", "html");
        
        String commentText = comment.getCommentText();
        
        // Text longer than MAX_COMMENT_TEXT_LENGTH (51,200 characters) is cut to its first 51,200
        // characters instead of being rejected; text of exactly that length passes unchanged.
        if(commentText.length() > MAX_COMMENT_TEXT_LENGTH) {
        	
        	commentText = commentText.substring(0, MAX_COMMENT_TEXT_LENGTH);
        }
        
        content.setTextContent(commentText);
        return entry;
	}

	
    /**
     * Builds a multipart/form-data body as a stream. It holds an Atom entry part, a description
     * part with the attachment summary, an optional file part, and the closing delimiter. The
     * boundary argument is the bare value from the Content-Type header. Only the file content is
     * streamed, while the other parts are encoded in memory as UTF-8.
     */
    public static InputStream createMultipartPost ( 
    		WikiPageAttachmentTO attachment, InputStream attachmentContent, String boundary ) throws Exception {
    	
    	String newLine = "\r\n";
		// From here on, boundary holds a whole delimiter line: a bare value B becomes "--B"
		// followed by CRLF.
		boundary = "--" + boundary + newLine;
		String contentDisp = "Content-Disposition: form-data";
		
		StringBuilder request = new StringBuilder();
		
		request.append(boundary + contentDisp + newLine);
		request.append("Content-Id: atomEntry" + newLine);
		request.append("Content-Type: application/atom+xml" + newLine + newLine);
		
		Element e = createWikiPageAttachment ( attachment );
		
		request.append ( XMLParsingClass.nodeToString ( e ) );
		
		request.append(boundary + contentDisp + "; name=\"description\"" + newLine + newLine);
		request.append(attachment.getSummary());
		
		String entry = request.toString();
		InputStream fileContent = null;
		
		if(attachmentContent != null) {
		
			// The file part header starts with two CRLFs that end the description text before the
			// next delimiter; the attachment name goes into filename as it is.
			String header = newLine+newLine + boundary;
			header += (contentDisp);
			header += ("; name=\"file\"; filename=\"" + attachment.getName() + "\""
					+ newLine);
			header += ("Content-Type: " + attachment.getMimeType() + newLine
					+ newLine);
			
			fileContent = new SequenceInputStream(new ByteArrayInputStream(header.getBytes("UTF-8")), attachmentContent);
	
		}
		
		// Turns the delimiter line into the closing one by replacing its trailing CRLF with two
		// dashes, so "--B" plus CRLF becomes "--B--", preceded by two CRLFs.
		String end = newLine + newLine + boundary.replace(newLine, "--");
	
		InputStream ret;
		// Without file content the whole body is one byte array; otherwise three streams are
		// chained in order: entry with description, file header with content, and closing
		// delimiter.
		if(fileContent == null) {
			
			ret = new ByteArrayInputStream((entry+end).getBytes("UTF-8"));
		}
		else {
	
			ret = new ByteArrayInputStream(entry.getBytes("UTF-8"));
			ret = new SequenceInputStream(ret, fileContent);
			ret = new SequenceInputStream(ret, new ByteArrayInputStream(end.getBytes("UTF-8")));
		}
	
		return ret;

    }
	
	/**
	 * Replaces a page with a PUT of a full page entry that includes content and the id element.
	 * The URL is built from the wiki and page labels rather than UUIDs. The parent UID comes from
	 * page.getParent() when one is set. Statuses 200 to 399 give an empty string, and anything
	 * else gives an error text.
	 */
	public String updateWikiPage ( WikiPageTO page, 
			String wikiLabel, String pageLabel,
			WikisImpersonationHelper impersonationHandler )
	{
		String urlString = getServer() + 
			UrlGetter.getPutDeleteWikiPage( wikiLabel, pageLabel ) ;
			
		Element entry = createWikiPage ( 
			page, ( page.getParent () == null ? null : page.getParent().getUid () ), true, true );
		
		List<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[] { "Content-Type", "application/atom+xml" });
		
		impersonationHandler.manageImpersonation(page, headers);
		
		try {

			HttpRESTResponse afterPost = put(urlString, headers,
					XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
			
			int status = afterPost.getStatus();
			if(status >= 400 || status < 200) {

				String error = "Could not update wiki page '" + page + "': Server response: " + afterPost;
				log.info(error);
				return error;
			}
			else {
				
				log.trace("Returned statuscode " + status );
				return "";
			}
		}
		catch(Exception e) {
			
			String error = "Unexpected exception happened: " + e.getMessage();
			log.error(error, e );
			return error;
		}
	}
	
	
	/**
	 * Combines the page UID with its original wiki UUID to fetch the content.
	 */
	public String getWikiPageContentAsHtml ( WikiPageTO page ) {
		log.trace( "entering (" + page + ")" );
		
		String wikiUUID = page.getOriginalWikiUuid();
		
		return getWikiPageContentAsHTML( page.getUid(), wikiUUID );
	}
	
	/**
	 * The argument order is page UUID first, unlike getWikiPageContentAsXHTML. A non-200 status or
	 * an exception returns an empty string, the same value as a page with an empty body, so the
	 * result alone cannot tell them apart.
	 */
	public String getWikiPageContentAsHTML ( String wikiPageUuid, 
			String wikiUuid ){
		String urlString = getServer() + 
			UrlGetter.getWikiPageContentAsHtml( wikiUuid, wikiPageUuid ) ;
		
		try {
			HttpRESTResponse resp = get( urlString, null, HttpRESTResponse.RETURN_IN_STRING );
			
			if ( resp.getStatus () != 200 ){
				log.info( "Could not get wiki page content. Server response: " + resp );
				return "";
			}
			else {
				return resp.getStringResponse();
			}
		}
		catch ( Exception e ){
			log.error( "Unexpected Exception: " + e.getMessage(), e );
			return "";
		}
	}
	
	/**
	 * Unlike the HTML variant, both UUIDs are hex-encoded for the URL, the wiki UUID comes first,
	 * and failures throw. A non-200 status throws inside the try and is caught and wrapped again
	 * below, so the final message nests the HTTP response text.
	 */
	public String getWikiPageContentAsXHTML ( String wikiUuid, 
			String wikiPageUuid ) throws Exception {
		
		log.trace( "entering(" + wikiUuid + "," + wikiPageUuid + ")" );
		
		try {
			wikiUuid = URLHexEncoder.encode ( wikiUuid );
			wikiPageUuid = URLHexEncoder.encode ( wikiPageUuid );
			
			String urlString = getServer() + 
			UrlGetter.getPutWikiPageXHtmlContentUrl( wikiUuid, wikiPageUuid ) ;
		
			HttpRESTResponse resp = get(urlString, null, HttpRESTResponse.RETURN_IN_STRING );
			
			if ( resp.getStatus () != 200 ) {
				
				log.info( "Could not get wiki page content. Server response: " + resp );
				throw new Exception ( "HTTP response was " + resp );
			}
			else {
				
				return resp.getStringResponse();
			}
		}
		catch ( Exception e ) {
			
			log.error( "Unexpected Exception: " + e.getMessage(), e );
			// wikiPageUuid was reassigned above, so the message shows the encoded form whenever
			// encoding succeeded.
			throw new Exception ( "Unexpected exception retrieving page content of page '" + wikiPageUuid + "': " + e.getMessage(), e );
		}
	}
	
	
	/**
	 * PUTs the page content as a raw XHTML document with XHTML_PREFIX in front, so the HTML
	 * entities it declares can be parsed. Only headers from the impersonation helper are sent,
	 * with no Content-Type set here. Status 200 or 201 gives an empty string, and anything else
	 * gives an error text.
	 */
	public String updateWikiPageHtmlContent ( String wikiUuid, 
			WikiPageTO page, WikisImpersonationHelper impersonationHelper )
	{
		
		String wikiPageUuid = page.getUid ();
		String urlString = getServer() + 
		UrlGetter.getPutWikiPageXHtmlContentUrl( wikiUuid, wikiPageUuid ) ;
	
		try {
			List<String[]> headers = new ArrayList<String[]>();
			impersonationHelper.manageImpersonation(page, headers);

			String htmlContent = page.getContent ();

			// Content placed after the prefix cannot carry its own XML declaration or DOCTYPE,
			// since a document has only one prolog.
			htmlContent = XHTML_PREFIX + htmlContent;
			
			HttpRESTResponse response = put( urlString, headers, htmlContent, HttpRESTResponse.RETURN_IN_STRING );
			
			int status = response.getStatus ();
			if ( status == 200
					|| status == 201 ){
				
				log.trace("updateWikiPageHtmlContent leaving");
				return "";
			}
			else {
				
				log.info ( "Status code: " + response );
				return "Could not update the HTML content. Returned " + response;
			}
		}
		catch ( Exception e ){
			
			log.error( e.getMessage(), e );
			return "Could not update the HTML content. For more information, please check the server-logs. " + e.getMessage ();
		}
	}

	/**
	 * Downloads attachment content as a stream response; a non-200 status or an exception is
	 * logged and returns null.
	 */
	private RestService.HttpRESTResponse getWikiPageAttachmentContent ( 
			WikiPageAttachmentTO attachment)
	{
		log.trace( "entering(" + attachment + ")" );
		
		String urlString = getServer() + 
		UrlGetter.getPutDeleteWikiPageAttachmentContentUrl( 
				attachment.getWikiUuid(), attachment.getWikiPageUuid(), attachment.getUid() ) ;
	
		try {
			
			RestService.HttpRESTResponse imageContent = get(
					urlString, null, HttpRESTResponse.RETURN_IN_INPUTSTREAM);
			
			if(imageContent.getStatus() != 200) {
				log.error( "Error downloading attachment content of attachment " + attachment + ". Server response: " + imageContent );
				return null;
			}
			else {

				log.trace( "leaving" );
				return imageContent;
			}
		}
		catch(Exception e) {
		
			log.error( e.getMessage(), e );
			return null;
		}
	}
	
	/**
	 * Returns the downloaded stream or null. When the download fails, resp is null and the call
	 * below throws; the catch then appends the message to errorBuilder and returns null.
	 */
	public InputStream loadWikiPageAttachmentContent (
			WikiPageAttachmentTO attachment,
			StringBuilder errorBuilder
	)
	{
		log.trace( "entering" );
		
		RestService.HttpRESTResponse resp = 
			getWikiPageAttachmentContent(
					attachment);
		
		try {
			
			return resp.getStreamResponse ();
		}
		catch(Exception e) {
			log.error( e.getMessage(), e );
			errorBuilder.append("<br>Could not load the page content: " + e.getMessage());
			return null;
		}
	}

	
	/**
	 * Posts an attachment and its content to a new wiki and page, and returns the result of
	 * postWikiPageAttachmentMultipart, or null on any exception. The content stream is read to its
	 * end here, and the whole attachment is held in memory while it is posted.
	 */
	public WikiPageAttachmentTO copyWikiPageAttachment ( 
			WikiPageAttachmentTO attachment,
			InputStream attachmentContent,
			String newWikiUuid, String newPageUuid
	)
	{
		log.trace( "entering(" + attachment + ", " + newWikiUuid + ", " + newPageUuid + ")" );
		
		try {
		
			log.trace( "leaving" );
			
			// The content is read into memory once, so that a retry with a new nonce can send it again.
			return postWikiPageAttachmentMultipart(
					attachment, 
					attachmentContent == null ? null : new ByteArrayInputStream ( attachmentContent.readAllBytes () ), 
					newWikiUuid, newPageUuid );
		}
		catch ( Exception e ){
			log.error (e.getMessage (), e );
			log.trace( "leaving" );
			return null;
		}
	}
	
	
	/**
	 * Sends entry, description and content as one multipart request carrying the shared nonce.
	 * Before a retry the content stream is reset; for the ByteArrayInputStream built in
	 * copyWikiPageAttachment this goes back to position 0. On other statuses the new UID is cut
	 * out of the response body, and the enclosure link supplies the file URL and name.
	 */
	private WikiPageAttachmentTO postWikiPageAttachmentMultipart ( WikiPageAttachmentTO newAtt, 
			InputStream attachmentContent, String newWikiUuid, String newPageUuid ) 
	throws Exception 
	{
		
		log.trace ("entering(" + newAtt + ", " + newAtt.getMimeType () + ")");
		
		String urlString = getServer() + 
			UrlGetter.postWikiPageAttachmentUrl ( newWikiUuid, newPageUuid );
		
		List<String[]> headers = new ArrayList<String[]>();
		// The boundary is random per request so the delimiter is unlikely to occur inside the
		// content; createMultipartPost adds two more dashes on each delimiter line.
		String boundary = "------------------"+ Math.random();
		String contentType = "multipart/form-data; boundary=" + boundary ; 
		headers.add(new String[] { "Content-Type", contentType });
		headers.add(new String[] { HEADER_NONCE, nonce });
		
		RestService.HttpRESTResponse response = post ( 
				urlString, headers, createMultipartPost (newAtt, attachmentContent, boundary ), HttpRESTResponse.RETURN_IN_STRING );
		
		List<String> nonceHeader = response.getHeaders ().get ( HEADER_NONCE );

		// A 200 response means the post was rejected; retry once the server hands out a new nonce
		if ( response.getStatus () == 200 ){
			
			// A missing nonce header, or one equal to the nonce just sent, ends the retries with
			// an exception, so the recursion continues only on a changed value.
			if ( nonceHeader == null || nonceHeader.isEmpty () || nonce.equals ( nonceHeader.get ( 0 ) )) {
				throw new Exception ( "Could not post attachment: " + response.getStringResponse () ); 
			}

			nonce = nonceHeader.get ( 0 );
			if ( attachmentContent != null ) {
				attachmentContent.reset ();
			}
			return postWikiPageAttachmentMultipart ( newAtt, attachmentContent, newWikiUuid, newPageUuid ); 
		}
		
		log.trace("Location: " + response.getLocation () );
		
		WikiPageAttachmentTO clone = newAtt.clone ();
		
		// The response embeds the new entry as HTML-escaped JSON. For
		// "...&quot;id&quot;:&quot;urn:lsid:ibm.com:td:abc-123&quot;,...", the UUID taken below is
		// "abc-123".
		String idSearch = "&quot;id&quot;:&quot;urn:lsid:ibm.com:td:";
		int idIndex = response.getStringResponse ().indexOf ( idSearch );
		
		if ( idIndex == -1 ){

			throw new Exception ( "The returned document " + response + " does not contain a value for the new UUID of the attachment." );
		}
		
		String uuid = response.getStringResponse ().substring ( idIndex + idSearch.length () );
		// The UID runs up to the next &quot;; if none follows, indexOf returns -1 and substring
		// throws to the caller.
		uuid = uuid.substring ( 0, uuid.indexOf ( "&quot;" ) );
		
		clone.setUid ( uuid );
		
		// The JSON runs from the first { in the body up to the first "</" after it, and the
		// escaped quotes are then restored; a body like <p>{&quot;a&quot;:1}</p> yields {"a":1}.
		String innerJSON = response.getStringResponse().substring(response.getStringResponse().indexOf('{'));
		innerJSON = innerJSON.substring(0, innerJSON.indexOf("</"));
		innerJSON = innerJSON.replace("&quot;", "\"");
		
		// JSON problems are only logged; the clone is still returned with the UID found above but
		// without file URL and name.
		try {
		
			JSON obj = JSONSerializer.toJSON(innerJSON);
			JSONObject object = (JSONObject) obj;
			
			if(object.getString("id") != null) {
				
				JSONArray links = object.getJSONArray("links");
				// Only the first link whose rel is enclosure is used.
				for(int i = 0; i < links.size(); i++) {
					
					JSONObject link = links.getJSONObject(i);
					if("enclosure".equals(link.getString("rel"))) {
						
						clone.setFileSystemUrl(link.getString("href"));
						clone.setName(link.getString("title"));
						break;
					}
				}
			}
			else {
				log.error("Could not parse JSON properly: " + innerJSON);
			}
		}
		catch(Exception e) {
			
			log.error("Could not JSON parse the return document. Inner JSON: " + innerJSON);
		}
		
		return clone;
	}
	
	/**
	 * Performs the upload in three steps: create the entry, PUT the content, then PUT the entry
	 * again. A failure at any step returns null, and steps already done are not undone.
	 */
	@SuppressWarnings("unused")
	private WikiPageAttachmentTO postWikiPageAttachment(
			WikiPageAttachmentTO attachment, String mimeType, InputStream content) {
		
		log.trace("entering(" + attachment + ", " + mimeType + ")");
		
		WikiPageAttachmentTO newAttachment = postWikiPageAttachmentEntry(attachment, mimeType);
		
		if(newAttachment != null) {

			String putFileContent = updateWikiPageAttachmentContent(newAttachment, mimeType, content);
			if(!putFileContent.equals("")) {
				
				return null;
			}
			else {
				
				String updateEntry = updateWikiPageAttachmentEntry(newAttachment);
				if(!updateEntry.equals("") ) {
					
					return null;
				}
				else {
					
					log.trace("leaving");
					return newAttachment;
				}
			}
		}
		else {
			
			log.trace("leaving");
			return null;
		}
	}	
	
	/**
	 * PUTs the attachment's Atom entry to its entry URL; statuses up to 201 give an empty string
	 * and higher ones a warning and error text.
	 */
	private String updateWikiPageAttachmentEntry(
			WikiPageAttachmentTO attachment) {
	
		log.trace("enter(" + attachment + ")");
		
		Element entry = createWikiPageAttachment ( attachment );
		String urlString = getServer() + 
				UrlGetter.getPutDeleteWikiPageAttachmentUrl( 
						attachment.getWikiUuid(), attachment.getWikiPageUuid(), attachment.getUid() ) ;
			
		List<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[] { "Content-Type", "application/atom+xml" });
	
		try {
			HttpRESTResponse response = put( 
					urlString, headers, XMLParsingClass.nodeToString( entry ), HttpRESTResponse.RETURN_IN_DOCUMENT );
			if(response.getStatus() <= 201) {
				return "";
			}
			else {
	
				String error = "Couldn't update the attachment entry. Server response: " + response;
				log.warn(error);
				return error;
			}
		}
		catch(Exception e) {
			
			log.error(e.getMessage(), e );
			return "Could not update the attachment. Unexpected Exception: " + e.getMessage();
		}
	}
	
	
	/**
	 * PUTs raw content with the given MIME type as Content-Type. A status above 201 gives an error
	 * text with status and body, logged only at trace level; exceptions are logged as errors.
	 */
	public String updateWikiPageAttachmentContent(
			WikiPageAttachmentTO attachment, String mimeType, InputStream content)
	{
	
		log.trace("enter(" + attachment + ")");
		
		String urlString = getServer() + 
		UrlGetter.getPutDeleteWikiPageAttachmentContentUrl( 
				attachment.getWikiUuid(), attachment.getWikiPageUuid(), attachment.getUid() ) ;
	
		List<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[] { "Content-Type", mimeType });
		
		try {
			
			HttpRESTResponse contentRes = put(
				urlString, headers, content, HttpRESTResponse.RETURN_IN_STRING );

			if(contentRes.getStatus()  > 201)
			{
				String error = "Could not post the content of the media entry. Server response: " + contentRes.getStatus() + " - " + contentRes.getStringResponse();	
				log.trace(error);
				return error;
			}
		}
		catch(Exception e) {
			
			log.error(e.getMessage(), e );
			return "Unexpected Exception while updating wiki page attachment content: " + e.getMessage();
		}

		log.trace("leaving");
		return "";
	}
	
	
	/**
	 * POSTs the attachment's Atom entry with the hex-encoded title in a Slug header. On status 200
	 * or 201 it returns a clone of the attachment whose UID comes from the Location header.
	 */
	private WikiPageAttachmentTO postWikiPageAttachmentEntry(
			WikiPageAttachmentTO attachment, String mimeType) {
	
		String urlString = getServer() + 
		UrlGetter.postWikiPageAttachmentUrl(attachment.getWikiUuid(), attachment.getWikiPageUuid());
	
		
		List<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[] { "Content-Type", mimeType });
		
		// Slug is the title of the attachment (title is the title, name is the file-name)
		
		String correctedTitle = URLHexEncoder.encode ( attachment.getTitle () );
		headers.add(new String[] { "Slug", correctedTitle });
	
		
		try {
			
			HttpRESTResponse res = post(
				urlString, headers, XMLParsingClass.nodeToString(createWikiPageAttachment(attachment)), HttpRESTResponse.RETURN_IN_STRING );

			if(res.getStatus() > 201 || res.getStatus() < 200)
			{
				log.info("Could not post the media entry. Server response: " + res);
				return null;
			}
			else {

				String attachmentUuid = "";
				try {
					// The UID is the path segment just before /entry; a location ending in
					// "/att/x9/entry" gives x9. Without /entry, indexOf returns -1, substring
					// throws, and null is returned.
					attachmentUuid = res.getLocation().substring(0, res.getLocation().indexOf("/entry") );
					attachmentUuid = attachmentUuid.substring(attachmentUuid.lastIndexOf('/')+1);
				}
				catch(Exception e) {
					
					log.trace("Problem finding attachment Uuid. The returned location was '" + res.getLocation() + "'.");
					return null;
				}
				
				WikiPageAttachmentTO newAtt = attachment.clone();
				newAtt.setUid(attachmentUuid);
				
				return newAtt;
			}
		}
		catch(Exception e) {
			
			log.error(e.getMessage(), e );
			return null;
		}
	}

	
	/**
	 * Builds the attachment Atom entry with an attachment category, the summary, and a td:label
	 * taken from the title; it has no title element and no file name.
	 */
	private static Element createWikiPageAttachment(WikiPageAttachmentTO attachment) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:td", "urn:ibm.com/td");
		
		Element category = XMLParsingClass.createElement(entry, "category", doc);
		category.setAttribute("label", "attachment");
		category.setAttribute("scheme", "tag:ibm.com,2006:td/type");
		category.setAttribute("term", "attachment");
        
        Element summary = XMLParsingClass.createElement(entry, "summary", doc);
        summary.setAttribute("type", "text");
        summary.setTextContent(attachment.getSummary());
        
        Element label = XMLParsingClass.createElement(entry, "td:label", doc);
        String lblText = attachment.getTitle ();
        staticLog.trace ( "Label: " + lblText );
        label.setTextContent( lblText );
        
		return entry;
	}

}
