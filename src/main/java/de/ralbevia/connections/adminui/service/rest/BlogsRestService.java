/*
 * Wraps the blogs REST interface for the admin UI: it creates, updates, likes and deletes blogs,
 * blog entries, comments and media files by building Atom XML or query strings and sending them
 * through the inherited HTTP helpers. Each public operation builds a URL from getServer() plus a
 * UrlGetter path, assembles a header list, lets impersonation code add its headers, sends the
 * request and then checks the status code. Replies that come back as XML are read through getDoc()
 * after the call, so the request and the read of its reply must happen in that order. Errors are
 * reported in one of three ways: as a returned message string, as a null result, or as
 * CreationException or StatusCodeException.
 */
package de.ralbevia.connections.adminui.service.rest;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.exception.CreationException;
import de.ralbevia.connections.adminui.shared.exception.StatusCodeException;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogCommentTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogMediaTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.utils.impersonation.BlogsImpersonationHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds blog, entry and comment payloads as Atom DOM elements and sends them to the server.
 * createBlogEntryXml and createBlogCommentXml are static, so other code can build the XML without
 * a service instance.
 */
public class BlogsRestService extends RestService {
	/**
	 * Stripped from a created comment's returned id, and put before a parent comment's uid in an
	 * in-reply-to reference.
	 */
	private final static String PREFIX_UID_COMMENT = "urn:lsid:ibm.com:blogs:comment-";
	private final static String PREFIX_UID_ENTRY = "urn:lsid:ibm.com:blogs:entry-";
	/**
	 * This static logger hides any inherited field named log, so every log call inside this class
	 * uses it and not the parent's logger.
	 */
	protected static Log log = LogFactory.getLog(BlogsRestService.class);
	
	/**
	 * Handle of the blog that postBlog and updateBlog put into their URLs when they create or
	 * update blogs.
	 */
	private String homeblog;
	/**
	 * Used only after an ideation blog has been created, to load the full details of the new blog.
	 */
	private BlogsModelService blogsModelService;

	
	/**
	 * The URL, credentials and profiles service go to the parent constructor. The two fields set
	 * here add what the blog operations need on top of that.
	 */
	public BlogsRestService(String restURL, String username, String password, String homeblog, 
			ProfilesModelService profilesModelService, BlogsModelService blogsModelService) throws Exception {
		super(restURL, username, password, profilesModelService);
		this.homeblog = homeblog;
		this.blogsModelService = blogsModelService;
	}
	

	
	/**
	 * Updates a blogentry
	 *   
	 * @param blogHandle		the handle of the blog
	 * @param blogEntry		containing the new properties of the blogentry
	 * @param impersonationHelper	sets the impersonation headers
	 * @param suppressOriginallyPostedBy	passed on to the impersonation helper
	 * @return	an empty string or an error-message
	 */	
    public String updateBlogEntry(String blogHandle, BlogEntryTO blogEntry, BlogsImpersonationHelper impersonationHelper, boolean suppressOriginallyPostedBy) {
        log.trace("enter (" + blogHandle + ", " + blogEntry + ")");      

        // The same URL builder serves both PUT and DELETE. It is keyed by the blog handle and the
        // entry uid, so the entry passed in must already have a uid.
        String urlString = getServer() + UrlGetter.putDeleteBlogEntryUrl(blogHandle, blogEntry.getUid());
                
        try {

            List<String[]> headers = new ArrayList<String[]>();
            headers.add(new String[]{"Content-Type","application/atom+xml"});    
            // Runs after the Content-Type header has been added. The helper adds its impersonation
            // headers to the same list, and the flag is passed straight on to it.
            impersonationHelper.manageImpersonation(blogEntry, headers, suppressOriginallyPostedBy);
              
            //add 'content' of the blog entry as atom
            HttpRESTResponse ret = put(urlString, headers, XMLParsingClass.nodeToString(createBlogEntryXml(blogEntry)), HttpRESTResponse.RETURN_IN_STRING);
               
            // Both 201 and 200 count as success. Any other status becomes an error string instead
            // of an exception, so callers must check whether the returned string is empty.
            int status = ret.getStatus();
            if (status != HttpURLConnection.HTTP_CREATED && status != HttpURLConnection.HTTP_OK) {
                String error = "There was an error trying to update blogentry " + blogEntry + ". Returned: " + ret + ". ";
                log.error(error);
                return error;
            }
        } catch (Exception e) {
            // Exceptions, including those thrown while building or sending the XML, are logged and
            // turned into a message, so this method never throws.
            String error = "Could not update the blogentry " + blogEntry + ". Reason: " + e.getMessage();
            log.error(error, e);
            return error;
        }
 
        log.trace("leaving");
        return "";
    }

    /**
     * setParentLog is used to set the parent-class log for the rest-services.
     * 	 
     * @param restServiceLog
     */
    protected void setParentLog(Log restServiceLog) {
        // Assigns the inherited field. The static log declared in this class hides it, so calls to
        // log in this class are not affected by this setter.
        super.log = restServiceLog;
    }
    
    /**
     * creates the atom xml for a blog
     * 
     * @param blog
     * @return the entry element
     */
    public Element createBlogXml(BlogTO blog) {
        // Builds the blog as an Atom entry in a fresh document. Any exception is only
        // trace-logged, and the element built so far is still returned, so a failure part-way
        // yields an incomplete entry instead of an error.
        Document doc = XMLParsingClass.createEmptyDocumnet();
        Element entry = XMLParsingClass.createElement(doc, "entry", doc);
        try{
            // Namespaces are set as plain attributes, so the snx: prefixed elements added below
            // resolve against this declaration when the element is serialized.
            entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
            entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");        

            Element title = XMLParsingClass.createElement(entry, "title", doc);
            title.setTextContent(blog.getName());
            title.setAttribute("type", "text");
    
            Element type = XMLParsingClass.createElement(entry, "category", doc);
            type.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
            // The type category term comes from the numeric blog type. For example, type 137 gives
            // "ideationblog", 129 gives "communityblog", and a type such as 0 falls to the default
            // "blog".
            String term = "";
            switch (blog.getType()) {
            case 9: 
            case 137:
            	term = "ideationblog";
            	break;
            case 1:
            case 129:
            	term = "communityblog";
            	break;
            default:
            	term ="blog";
            }
            type.setAttribute("term", term);
            
            // Each tag becomes one category element with only a term attribute and no scheme,
            // which sets it apart from the type category above.
            for (TagTO t : blog.getTags()) {
                Element tag = XMLParsingClass.createElement(entry, "category", doc);
                tag.setAttribute("term", t.getName() );
            }
            
            Element handle = XMLParsingClass.createElement(entry, "snx:handle", doc);
            handle.setTextContent(blog.getHandle());
            
            Element summary = XMLParsingClass.createElement(entry, "summary", doc);
            summary.setAttribute("type", "text");
            summary.setTextContent(blog.getDescription());
            
            // Only members with a non-empty role who are not a community, and whose status is not
            // "technicalUser", are written. Role "15" becomes an author element; every other kept
            // role becomes a contributor.
            for (MemberTO member : blog.getMemberTO()) {
                if (member.getRole().isEmpty() || member.isCommunity())
                    continue;
                if (member.getStatus() != null && member.getStatus().equals("technicalUser"))  // Teilnehmer mit Techn. Benutzer ueberspringen
                    continue;
            	
            	if ( member.getRole().equals("15")) {
                    Element author = XMLParsingClass.createElement(entry, "author", doc);
                    Element email = XMLParsingClass.createElement(author, "email", doc);
                    email.setTextContent(member.getEmail());
                    Element uid = XMLParsingClass.createElement(author, "snx:userid", doc);
                    uid.setTextContent(member.getMemberId());
            	} else {
                    Element contributor = XMLParsingClass.createElement(entry, "contributor", doc);
                    Element email = XMLParsingClass.createElement(contributor, "email", doc);
                    email.setTextContent(member.getEmail());
                    Element uid = XMLParsingClass.createElement(contributor, "snx:userid", doc);
                    uid.setTextContent(member.getMemberId());
                    // A contributor whose role is "3" additionally gets snx:limited set to "yes".
                    // Authors never get this marker.
                    if (member.getRole().equals("3")) {
                        Element limited = XMLParsingClass.createElement(contributor, "snx:limited", doc);
                        limited.setTextContent("yes");
                    }
            	}
            }
            
        } catch (Exception e) {
            log.trace("BlogsRestService createBlogXML " +e.getMessage(),e);
        }
        return entry;
    }
    
    /**
     * creates the atom xml for a blog entry
     * 
     * @param blogEntry
     * @return the entry element
     */
    public static Element createBlogEntryXml(BlogEntryTO blogEntry) {
        // Builds an entry payload for both creating and updating entries. Exceptions are printed
        // to standard output, and whatever was built up to that point is returned.
        Document doc = XMLParsingClass.createEmptyDocumnet();
        Element entry = XMLParsingClass.createElement(doc, "entry", doc);
        try{
            entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
            entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");
            // The app namespace is needed only because of the app:control element added at the
            // end.
            entry.setAttribute("xmlns:app", "http://www.w3.org/2007/app");        
            
            Element title = XMLParsingClass.createElement(entry, "title", doc);
            title.setTextContent(blogEntry.getName());
            title.setAttribute("type", "text");
                  
            for (TagTO t : blogEntry.getTags()) {
                Element tag = XMLParsingClass.createElement(entry, "category", doc);
                tag.setAttribute("term", t.getName());
            }
            
            Element handle = XMLParsingClass.createElement(entry, "snx:handle", doc);
            handle.setTextContent(blogEntry.getHandle());
            
            Element summary = XMLParsingClass.createElement(entry, "content", doc);
            summary.setAttribute("type", "text");
            // This changes the caller's object: a null text is replaced by an empty string on the
            // entry itself, so a CDATA section is always created.
            if (blogEntry.getText()==null)
                blogEntry.setText("");
            CDATASection summaryCdata = doc.createCDATASection(blogEntry.getText());
            summary.appendChild(summaryCdata);
            
            
            // A creation date of zero or less leaves out the published element.
            if (blogEntry.getCreationDateLong() > 0) {
                Element published = XMLParsingClass.createElement(entry, "published", doc);
                Date creationDate = new Date(blogEntry.getCreationDateLong());
                
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                day.setTimeZone(TimeZone.getTimeZone("GMT"));
                SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss.SSS");
                time.setTimeZone(TimeZone.getTimeZone("GMT"));
                
                // Both formatters use GMT, so the result is UTC. For example, 90061001 ms gives
                // "1970-01-02T01:01:01.001Z", with a dot before the milliseconds.
                String formattedDate = day.format(creationDate) + "T" + time.format(creationDate) + "Z";
                published.setTextContent(formattedDate);
            }
            
            // Each entry carries the comment settings. For example, comments enabled with 14 days
            // gives enabled="yes" and days="14"; the day count is written as a decimal string.
            Element appControl = XMLParsingClass.createElement(entry, "app:control", doc);
                Element snxComments = XMLParsingClass.createElement(appControl, "snx:comments", doc);
                snxComments.setAttribute("enabled", blogEntry.isCommentsEnabled()?"yes":"no");
                snxComments.setAttribute("days", blogEntry.getNumberDaysCanBeCommented()+"");
            
        } catch (Exception e) {
            // Failures here go to standard output and not to the logger, because this static
            // method does not use the class logger.
            System.out.println("BlogsRestService createBlogEntryXML" +e.getMessage());
        }
        return entry;
    }
    
    /**
     * Builds the Atom entry for a comment. The reply target is the blog entry when parent is null,
     * otherwise the parent comment. Exceptions are printed and the partly built element is
     * returned.
     */
    public static Element createBlogCommentXml(String entryUuid, BlogCommentTO parent, BlogCommentTO blogComment) {
        Document doc = XMLParsingClass.createEmptyDocumnet();
        Element entry = XMLParsingClass.createElement(doc, "entry", doc);
        try{
            entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
            entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");
            entry.setAttribute("xmlns:thr", "http://purl.org/syndication/thread/1.0");        
            
            Element title = XMLParsingClass.createElement(entry, "title", doc);
            title.setTextContent(blogComment.getName());
            title.setAttribute("type", "text");
                  
            // The ref holds either the entry prefix plus entryUuid or the comment prefix plus the
            // parent's uid, so threading depends on which of the two is passed.
            Element inReplyTo = XMLParsingClass.createElement(entry, "thr:in-reply-to", doc);
            if (parent==null) {
            	inReplyTo.setAttribute("ref", PREFIX_UID_ENTRY + entryUuid);
            } else {
            	inReplyTo.setAttribute("ref", PREFIX_UID_COMMENT + parent.getUid());
            }
            
            
            // The content type is declared as html in both branches below; only how the text is
            // prepared differs.
            Element summary = XMLParsingClass.createElement(entry, "content", doc);
            summary.setAttribute("type", "html");
            // When the major version string is exactly "5.5", the comment text is sent unchanged.
            // Any other value takes the conversion branch.
            if ("5.5".equals(SystemInfo.ConnectionsVersion.getMajorConnectionsVersion())) {
            	summary.setTextContent(blogComment.getText());
            } else {
            	// Connections 6.0 and later
            	String text = blogComment.getText();
            	// The branch below first turns lowercase br tags, written as br, br/ or br /, into
            	// CRLF, then removes span and p tags in any letter case. For example, "<p
            	// class=x>Hi<br/>there</p>" becomes "Hi", CRLF, "there".
            	log.trace("comment text 6.0 or later: before: " + text);
    			// turn HTML BRs into line breaks
            	text = text.replaceAll("<br\\s*\\/?>","\r\n");
            	// strip SPAN and P tags
            	text = text.replaceAll("(?i)</?(span|p)(\\s[^>]*)?>","");
    			
            	// The text is added as text content and not as CDATA, so the DOM escapes any
            	// markup that remains when it is serialized.
            	summary.setTextContent(text);
            }
            
            
            
            
        } catch (Exception e) {
            // Exceptions are printed together with the stack trace to standard output, and the
            // element built so far is still returned.
            System.out.println("BlogsRestService createBlogXML" +e.getMessage());e.printStackTrace(System.out);
        }
        return entry;
    }
    
    /**
     * 
     * creates a new ideation blog
     * 
     * @param ideationBlogsWidget
     * @param ideationBlog
     * @throws Exception
     */
    public BlogTO postIdeationBlog(CommunityWidgetTO ideationBlogsWidget, BlogTO ideationBlog) throws Exception {
        // Ideation blogs are created with a form-style POST whose parameters travel in the query
        // string, not in an Atom body. The UrlGetter URL must already contain a query part,
        // because the parameters below are appended with "&".
        String url = getServer() + UrlGetter.postIdeationBlogUrl(ideationBlogsWidget.getCommunityUuidWithoutZipfile(), ideationBlogsWidget.getUid());
        // Name and handle are always URL-encoded as UTF-8 and must be non-null, because
        // URLEncoder.encode throws on null. The description is added only when it is present.
        url += "&name="+URLEncoder.encode(ideationBlog.getName(),"UTF-8");
        url += "&handle="+URLEncoder.encode(ideationBlog.getHandle(),"UTF-8");
        if (ideationBlog.getDescription()!=null)
            url += "&description="+URLEncoder.encode(ideationBlog.getDescription(),"UTF-8");
        // The role parameter is always "author".
        url += "&role="+"author";
        
        String tagsString="";
        for (TagTO tag : ideationBlog.getTags()) {
            // URLEncoder turns spaces inside a tag into "+", and tags are joined with "%20". For
            // example, the tags "a b" and "c" give "a+b%20c". No tags give an empty tagsAsString
            // value.
            tagsString += ((tagsString.isEmpty())?"":"%20") + URLEncoder.encode(tag.getName(),"UTF-8");
        }
        url += "&tagsAsString="+tagsString;
        
        List<String[]> headers = new ArrayList<String[]>();
        // The request is sent as XMLHttpRequest with an empty body. No Content-Type header is
        // added here.
        headers.add(new String[]{"X-Requested-With","XMLHttpRequest"});  
        
        HttpRESTResponse resp = post(url, headers, "", HttpRESTResponse.RETURN_IN_STRING);
        // Success is detected only by searching the raw reply text for success:true, written with
        // either single or double quotes. No JSON parsing is done and the status code is not
        // checked.
        if (resp.getStringResponse().contains("'success':true")
        		|| resp.getStringResponse().contains("\"success\":true")) {
            log.trace("Success response: " + resp.getStringResponse());
            // The server reply does not contain the new blog's details, so they are loaded again
            // from the model service using the blog object that was passed in.
            return blogsModelService.getBlogDetails(ideationBlog, false);
        }
        else {
            // Any reply without the success marker becomes a plain Exception that carries the
            // whole reply text.
            throw new Exception("Could not create ideation blog -- "
            		+ "server response: " + resp.getStringResponse());
        }
        
    }
	
    /**
     *  creates a new blog
     *  
     * @param blog
     * @return the blog with uid and handle set, or null in case of an error
     */
    public BlogTO postBlog(BlogTO blog)
    {
        log.trace("entering '" + blog + "'");
        
        // New blogs are posted under the homeblog handle. The creator is impersonated, so the blog
        // is created in that user's name.
        String urlString = getServer() + UrlGetter.postBlogUrl(homeblog);
        
        Element entry = createBlogXml(blog);
        if (entry==null)
            return null;
        
        List<String[]> headers = new ArrayList<String[]>();
        headers.add(new String[] { "Content-Type", "application/atom+xml" });
        addImpersonationHeader(blog.getCreator(), headers);
        try {
            // The reply is requested as a document. The id and handle below are then read through
            // getDoc() and not from the result object.
            HttpRESTResponse result = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
            
            int statusCode = result.getStatus();
            // Only 201 counts as success. Every failure in this method is logged and returns null;
            // nothing is thrown.
            if (statusCode != HttpURLConnection.HTTP_CREATED) {
                log.error("Could not create the Blog, statuscode: " + statusCode);
                return null;
            }
          // entry->id = urn:lsid:ibm.com:blogs:blog-<uuid>
            Element uid = (Element)XPathAPI.selectSingleNode(this.getDoc(), "entry/id");
            // A missing id element gives null even though the server answered 201.
            if (uid==null) {
                log.error("Problem loading the response-document -- no id-tag found");
                return null;
            }
            BlogTO ret = new BlogTO();
            // The fixed blog prefix is cut off by its length. For example, an id of the prefix
            // followed by "1234" gives the uid "1234".
            ret.setUid(uid.getTextContent().substring("urn:lsid:ibm.com:blogs:blog-".length()));
            
            // entry->handle
            Element handle = (Element)XPathAPI.selectSingleNode(this.getDoc(), "entry/handle");
            // The handle is read back from the server, so the returned object carries the handle
            // the server stored, which may differ from the one sent. Only uid and handle are set
            // on it.
            if (handle==null) {
                log.error("Problem loading response-document -- no snx:handle-tag found");
                return null;
            }
            ret.setHandle(handle.getTextContent());
            
            log.trace("leaving");
            return ret;
        } catch (NumberFormatException e) {
            log.error("Could not convert statuscode!");
            return null;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
	
	
	
    /**
     * likes a blogentry
     */
    public String postBlogentryLike(BlogEntryTO entry, String blogHandle, MemberTO liker) {
        log.trace("entering(" + entry + "," + blogHandle + "," + liker + ")");
        // A like is an empty POST to the entry's like URL, sent under the liker's impersonation.
        // Outcomes are reported as strings, and an empty string means success.
        String urlString = getServer() + UrlGetter.getBlogentryLikeUrl(blogHandle, entry.getUid());
        List<String[]> headers = getApplicationAtomXmlHeader();
        addImpersonationHeader(liker, headers);
        
        try {
            HttpRESTResponse resp = post(urlString, headers, "", HttpRESTResponse.RETURN_IN_STRING);
            
            switch (resp.getStatus()) {
            // A 200 alone is not trusted. The reply must also contain the liker's member id;
            // otherwise impersonation is assumed to have failed and an error message is returned.
            case HttpURLConnection.HTTP_OK:
                if (!resp.getStringResponse().contains(liker.getMemberId())) {
                    return  "Impersonation for liking does not work. Returned: " + resp.getStringResponse();
                }
                return "";
                
            // 400 and 409 both mean a repeated like but give different messages, so callers can
            // tell them apart.
            case HttpURLConnection.HTTP_BAD_REQUEST: // the user has already liked it
                return "User " + liker + " has already liked entry " + entry.getName();
                
            case HttpURLConnection.HTTP_CONFLICT:
                return "409: You can only like an entry once.";
                
            // A 401 is reported as a permissions problem of the configured REST user, named
            // through getRestUserName().
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return "Please check whether the REST RunAs User " + getRestUserName() + " has Admin rights for Blogs.";
                
            default:
                return "Could not like entry " + entry + ": " + resp;
            }
                    
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "Could not like entry " + entry + ": " + e.getMessage();
        }
    }
    
	
	
	/**
	 * Creates a new blogentry
	 * 
	 * @param blogHandle	the handle of the blog
	 * @param blogEntry		the new blogentry
	 * @param impersonationHelper	sets the impersonation headers
	 * @return				the blogentry with the new UUID
	 */
    public BlogEntryTO postBlogEntry(String blogHandle, BlogEntryTO blogEntry, BlogsImpersonationHelper impersonationHelper) throws CreationException, StatusCodeException {
        log.trace("entering " + blogHandle + ", " + blogEntry);
        // The impersonation headers are added before the XML is built. createBlogEntryXml may
        // still replace a null text on blogEntry with an empty string.
        String urlString = getServer() + UrlGetter.postBlogEntryUrl(blogHandle);
        
        List<String[]> headers = new ArrayList<String[]>();
        headers.add(new String[]{"Content-Type","application/atom+xml"});
        impersonationHelper.manageImpersonation(blogEntry, headers);
        
        // The static builder is used, so this null check guards only against a null element and
        // not against a partly built one.
        Element entry = createBlogEntryXml(blogEntry);
        if (entry==null)
            return null;
        
        try {
            HttpRESTResponse result = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_STRING);
            
            int statusCode = result.getStatus();
            // Any status other than 201 is thrown as StatusCodeException carrying that code, so
            // callers can react to the exact code.
            if (statusCode != HttpURLConnection.HTTP_CREATED) {
                log.error("Could not create the Blogentry, statuscode: " + result);
                throw new StatusCodeException(statusCode);
            }
            
            // The new entry's id is not read from a body. It is taken from the Location header of
            // the reply.
            String location = result.getLocation();
            if (location==null) {
                throw new CreationException("Did not get a location returned.");
            }
            // the UUID of the new entry is the last part of the location
            String[] split = location.split("/");
            // The last path segment is taken. For example, a location ending in "/entry/abc123"
            // gives "abc123".
            String entryUuid = split[split.length - 1];
            
            // The entry is copied with clone(false), and then name and the new uid are set, so the
            // caller's blogEntry keeps its old uid.
            BlogEntryTO ret = blogEntry.clone(false);
            ret.setName(blogEntry.getName());
            ret.setUid(entryUuid);
            
            log.trace("leaving");
            return ret;
        }
        catch (StatusCodeException e) {
            throw e;
        }
        catch (CreationException e) {
            throw e;
        }
        catch (Exception e) {
            log.trace(e.getMessage(), e);
            throw new CreationException("Unexpected exception " + e.getMessage(), e);
        }
    }
	
	/**
	 * deletes an blogentry
	 * 
	 * @param entryUuid	the UUID of the entry to delete
	 * @return	an empty string or the errormessage
	 */
	public String deleteBlogEntry(String blogHandle, String entryUuid) {
	    log.trace("entering(" + blogHandle +", " + entryUuid + ")");
	    
	    // Uses the same URL builder as updateBlogEntry, but sends a DELETE without any
	    // impersonation headers.
	    String urlString = getServer() + UrlGetter.putDeleteBlogEntryUrl(blogHandle, entryUuid);
	    try {  
	        HttpRESTResponse statuscode = delete(urlString);
	        
	        int status = statuscode.getStatus();
	        
	        // Only 204 No Content counts as success. Even 200 gives an error string, and that case
	        // is logged at info level, not as an error.
	        if (status == 204) {
	            log.trace("leaving successfully");
	            return "";
	        }
	        
	        String error = "Could not delete blogentry " + entryUuid + ": " + statuscode;
	        log.info(error);
	        return error;
	    }
	    catch (Exception e) {
	        // Exceptions are trace-logged only, and their message becomes the returned error
	        // string.
	        log.trace(e.getMessage(), e);
	        
	        return e.getMessage();
	    }
	}
    
	/**
	 * Creates a new Comment
	 * 
	 * @param blogHandle the handle of the blog
	 * @param entryUuid the UUID of the entry
	 * @param parent the parent comment or null
	 * @param comment the comment
	 * @param impersonationHelper sets the impersonation headers
	 * @return the comment with the UUID set
	 */
    public BlogCommentTO postBlogComment(String blogHandle, String entryUuid, BlogCommentTO parent, BlogCommentTO comment, BlogsImpersonationHelper impersonationHelper) throws CreationException, StatusCodeException {
        log.trace("entering (" + blogHandle + ", " + entryUuid + ", " + comment +")");
        
        // Comments are posted to a URL built from the blog handle alone. The target entry or
        // parent comment is identified inside the XML through the in-reply-to element.
        String urlString = getServer() + UrlGetter.postBlogCommentUrl(blogHandle);
        
        try {
            
            List<String[]> headers = new ArrayList<String[]>();            
            headers.add(new String[]{"Content-Type","application/atom+xml"});            
            // Impersonation is based on the comment object, so the comment is created in the name
            // of the user the helper chooses from it.
            impersonationHelper.manageImpersonation(comment, headers);
            
            Element entry = createBlogCommentXml(entryUuid, parent, comment);
            if (entry==null)
                throw new CreationException("Element entry is null!");
            
            // The reply is requested as a document, and the new comment's id is read from getDoc()
            // below.
            HttpRESTResponse result = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
            
            int status = result.getStatus();
            
            if (status != HttpURLConnection.HTTP_CREATED) {
                log.info("Could not post comment " + comment + ". Response: " + result);
                throw new StatusCodeException(status);
            }
            
            // The id is read from the entry/id path of the parsed reply document.
            Node id = XPathAPI.selectSingleNode(this.getDoc(), "entry/id");
            if (id==null) {
                log.error("The return document doesn't have an ID node! Document: " + XMLParsingClass.nodeToString(this.getDoc()));
            }
            String uuid = id.getTextContent();
            // If the comment prefix is present, it is stripped by its length. For example, the
            // prefix followed by "77" gives "77". If it is missing, the whole id is kept and an
            // info message is logged.
            if (!uuid.contains(PREFIX_UID_COMMENT)){
                log.info("The returned id '" + uuid + "' does not contain the comment prefix!");
            } else {
                uuid = uuid.substring(PREFIX_UID_COMMENT.length());
            }
            BlogCommentTO ret = new BlogCommentTO();
            ret.setUid(uuid);
            
            log.trace("leaving");
            return ret;
        }
        catch (StatusCodeException e) {
        	throw e;
        }
        catch (CreationException e) {
            throw e;
        }
        catch (Exception e) {
            // Unexpected failures, including parse or XPath errors, are wrapped in a
            // CreationException. The StatusCodeException and CreationException thrown above pass
            // through unchanged.
            log.error(e.getMessage(), e);
            throw new CreationException("Unexpected exception", e);
        }
    }
    
    /**
     * posts a media-object
     * 
     * @param blogHandle	the handle of the blog
     * @param contentType	the type, i.e. image/png for png-files
     * @param contentLength	the length of the stream
     * @param mediaName		the name to identify the media file; an extension is cut off
     * @param mediaContent	the inputStream with the data
     * @param communityOwner	the user to impersonate or null
     * @return	the created media (mostly, the src will be of interest)
     */
    public BlogMediaTO postBlogMedia(String blogHandle, String contentType, String contentLength, String mediaName, InputStream mediaContent, MemberTO communityOwner) throws CreationException, StatusCodeException {
        log.trace("enter(" + blogHandle +  ", "+ contentType +", "+ mediaName +")");
        
        // Only the last extension is cut off before the name is used as Slug. For example,
        // "photo.final.png" becomes "photo.final", and "README" stays unchanged.
        int dotIndex = mediaName.lastIndexOf('.');
        if (dotIndex > -1) {
        	mediaName = mediaName.substring(0, dotIndex);
        }
        
        String urlString = getServer() + UrlGetter.postBlogMediaUrl(blogHandle);
        List<String[]> headers = new ArrayList<String[]>();
        // The caller supplies the content type and length as strings. They are passed on as
        // headers without being checked.
        headers.add(new String[]{"Content-Type",contentType});
        headers.add(new String[]{"Slug",mediaName});
        headers.add(new String[]{"Content-Length",contentLength});
        
        // Impersonation is optional here. When communityOwner is null, the upload runs as the
        // configured REST user.
        if (communityOwner!=null)
            addImpersonationHeader(communityOwner, headers);
        
        try {  
            // The raw stream is sent as the body and the reply is requested as a string. The code
            // below parses it into a document itself.
            HttpRESTResponse ret = post(urlString, headers, mediaContent, HttpRESTResponse.RETURN_IN_STRING);
            
            int status = ret.getStatus();
            
            if (status != HttpURLConnection.HTTP_CREATED) {
                String error = "Could not post media. Server response: " + status;
                log.error(error + " - " + ret);
                throw new StatusCodeException(status);
            }
            
            // parse the response; if that fails, retry with the part up to the closing entry tag
            String atomEntry = ret.getStringResponse();
            // A parse failure is not fatal: the document is cleared, which triggers the second
            // attempt below.
            try {
                InputStream in = new ByteArrayInputStream(atomEntry.getBytes());
                this.setDoc(XMLParsingClass.parseXMLFeed(in));
            }
            catch (Exception e) {
                log.error("Could not parse return to document. Returned: " + ret);
                this.setDoc(null);
            }
            if (this.getDoc()==null) {
                // The second attempt keeps only the text up to and including the first closing
                // entry tag, dropping anything that follows it. If this attempt also fails, a
                // CreationException is thrown.
                atomEntry = atomEntry.substring(0, atomEntry.indexOf("</entry>") + "</entry>".length());
                log.trace("Trying to parse now: " + atomEntry);
                try {
                    InputStream in = new ByteArrayInputStream(atomEntry.getBytes());
                    this.setDoc(XMLParsingClass.parseXMLFeed(in));
                }
                catch (Exception e) {
                    throw new CreationException("Could not parse return from Media-Entry.", e);
                }
            }
            // The media location is the src attribute of the content element. The returned object
            // has only the name without extension and that href set.
            Element content = (Element) XPathAPI.selectSingleNode(this.getDoc(), "entry/content");
            if (content==null) {
                throw new CreationException("There was no 'content'-Attribute in the returned document. See the TRACE-log for more details.");
            }
            
            BlogMediaTO retMedia = new BlogMediaTO();
            retMedia.setName(mediaName);
            retMedia.setHref(content.getAttribute("src"));
            return retMedia;
        }
        catch (StatusCodeException e){
        	throw e;
        }
        catch (CreationException e) {
            throw e;
        }
        catch (NumberFormatException e) {
            log.trace("Could not convert statuscode!");
            throw new CreationException("Could not convert statuscode! ",e);
        }
        catch (Exception e) {
            String error = "Could not post media. Reason: " + e.getMessage(); 
            log.error(error, e);
            throw new CreationException(error, e);
        }
    }
    
    /**
     * gets the media-content from the given url
     * 
     * @param url
     * @return the response or null in case of an error
     */
    public HttpRESTResponse getMediaContentFromUrl(String url) {
       
        try {
            // Sends a GET without extra headers and asks for the body as a stream. The caller gets
            // the whole response so it can read that stream.
            HttpRESTResponse result = get(url, null, HttpRESTResponse.RETURN_IN_INPUTSTREAM);
            // Only 200 and 201 return the response. Any other status, or an exception, gives null.
            if (result.getStatus()== HttpURLConnection.HTTP_OK || result.getStatus()== HttpURLConnection.HTTP_CREATED)
                return result;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return null;
    }
    
    /**
     * updates a blog
     * 
     * @param blog	the blog with the new properties
     * @return	an empty string or an error-message
     */
    public String updateBlog(BlogTO blog) {
        // The blog is updated by PUT to a URL built from homeblog and the blog's uid, reusing
        // createBlogXml and the creator's impersonation, just as postBlog does.
        String urlString = getServer() + UrlGetter.putDeleteBlogUrl(homeblog, blog.getUid());
        Element updatedBlog = createBlogXml(blog);
        List<String[]> headers = new ArrayList<String[]>();
        headers.add(new String[] {"Content-Type", "application/atom+xml"});
        addImpersonationHeader(blog.getCreator(), headers);
        
        try {
            HttpRESTResponse result = put(urlString, headers, 
                    XMLParsingClass.nodeToString(updatedBlog), HttpRESTResponse.RETURN_IN_STRING);
            
            // Only 200 gives an empty string. Another status gives a message with the status and
            // reply text, and a null result falls through to the generic message at the end.
            if (result != null) {
                if (result.getStatus() == HttpURLConnection.HTTP_OK) {
                    return "";
                }
                else return "Could not update Blog. Server response: " + result.getStatus() + " - " + result.getStringResponse();
            }
            else log.warn("return is null");
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            return "Error while updating blog '" + blog +"': " + e.getMessage();
        }
        // Reached only when put returned null; the warning above has already been logged.
        return "Could not update blog.";
    }
}
