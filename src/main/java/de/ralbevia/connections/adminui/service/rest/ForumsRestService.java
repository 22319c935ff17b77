/*
 * Talks to a forums REST server over Atom XML. It creates forums, topics, replies and memberships,
 * updates and moves topics and replies, marks replies deleted or undeleted, removes members and
 * downloads attachment bytes. Each public method builds a URL from getServer() plus a UrlGetter
 * path, builds an Atom entry with one of the static create...Entry builders, serializes it with
 * XMLParsingClass and sends it with the inherited post, put, get or delete calls. Topics and
 * replies are posted as a multipart body whose first part is the Atom entry and whose later parts
 * stream attachment bytes. Responses requested as RETURN_IN_DOCUMENT are read back through
 * getDoc(), so parsing must follow the request it belongs to.
 */
package de.ralbevia.connections.adminui.service.rest;

import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumImageTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumReplyTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;
import de.ralbevia.connections.adminui.utils.StreamUtils;
import de.ralbevia.connections.adminui.utils.impersonation.ForumsImpersonationHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ForumsRestService extends RestService {
	/**
	 * Marker that parseMultipartForumPost searches for in attachment links; its length, minus the
	 * trailing slash, sets where the link is cut.
	 */
	private static final String DOWNLOAD = "/download/";
	/**
	 * Multipart bodies need CRLF line ends between headers, blank lines and boundaries, so every
	 * part header is built with this rather than the platform line separator.
	 */
	private static final String newLine = "\r\n";
	
	
	/**
	 * Fills a template into the item's description. A null or empty template falls back to the
	 * default, so with description "Hi" and owner "u1" the result is "Hi<br>Originally posted by
	 * u1". ($content) is replaced last, so placeholder text inside the description itself stays
	 * literal.
	 */
	private static void adjustOriginallyPostedBy(ForumTO item, String originallyPostedBy) {
		String text = originallyPostedBy;
		if (text == null || text.isEmpty())
			text = "($content)<br>Originally posted by ($owner)";
		if (text.contains("($itemName)"))
			text = text.replace("($itemName)", item.getOriginalForumName());
		if (text.contains("($date)"))
			text = text.replace("($date)", item.getOriginalCreateDate());
		if (text.contains("($owner)"))
			text = text.replace("($owner)", item.getOriginalOwner());
		if (text.contains("($content)"))
			text = text.replace("($content)", item.getDescription());
		item.setDescription(text);
	}
	
	
	/**
	 * Only hands the connection data and profile service on to RestService.
	 */
	@Deprecated
	public ForumsRestService(String restURL, String username, String password, ProfilesModelService profilesModelService) throws Exception {
		super(restURL, username, password, profilesModelService);
	}

	
	/**
	 * 
	 * @param topic
	 * @return an error message if there was any, the empty string otherwise
	 */
	public String updateForumTopic(ForumTopicTO topic, ForumsImpersonationHelper impersonationHelper) {
		log.trace("entering(" + topic + ")");
		try {
			// The target URL comes from the topic's UID, so the topic must already exist on the
			// server.
			String urlString = getServer() + UrlGetter.getPutDeleteForumTopicUrl(topic.getUid());
			List<String[]> headers = new ArrayList<>();
			headers.add(new String[] {"Content-Type", "application/atom+xml"});
			// The helper gets the header list before the request is sent, so any header it adds
			// goes out with the PUT.
			impersonationHelper.manageImpersonation(topic, headers);
			// addMedia is true, so the topic's existing attachments are written back as snx:field
			// links in the entry.
			Element entry = createForumTopicToEntry(topic, true);
			HttpRESTResponse resp = put(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_STRING);
			// Only 200 and 201 count as success; any other status, including 204, becomes an error
			// message holding the response.
			if (resp.getStatus() >= 200 && resp.getStatus() <= 201)
				return "";
			return "Could not update topic " + topic + ": " + resp;
		}
		catch (Exception e) {
			// Exceptions are not passed on; they turn into the returned message, so callers must
			// check for a non-empty string.
			log.error(e.getMessage(), e);
			return "Could not update topic " + topic + ": " + e.getMessage();
		}
	}

	
	/**
	 * 
	 * @param parentUuid needed to rebuild the entry XML element
	 * @param reply
	 * @return an error message if there was any, the empty string otherwise
	 */
	public String updateForumReply(String parentUuid, ForumReplyTO reply, ForumsImpersonationHelper impersonationHelper) {
		log.trace("entering(" + reply + ")");
		try {
			String urlString = getServer() + UrlGetter.getPutDeleteForumReplyUrl(reply.getUid());
			List<String[]> headers = new ArrayList<>();
			headers.add(new String[] {"Content-Type", "application/atom+xml"});
			impersonationHelper.manageImpersonation(reply, headers);
			// deleteReply is false and addMedia true, so the reply keeps its content and file
			// links; parentUuid is used only for the thr:in-reply-to reference.
			Element entry = createForumReplyToEntry(reply, false, parentUuid, true);
			HttpRESTResponse resp = put(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_STRING);
			if (resp.getStatus() >= 200 && resp.getStatus() <= 201)
				return "";
			return "Could not update reply " + reply + ": " + resp;
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Could not update reply " + reply + ": " + e.getMessage();
		}
	}

	
	/**
	 * 
	 * @param forum
	 * @param topic
	 * @param tryNumber
	 * @return null in case of error
	 * @throws Exception
	 */
	public ForumTopicTO postForumTopic(ForumGeneralTO forum, ForumTopicTO topic, ForumsImpersonationHelper impersonationHelper, int tryNumber) throws Exception {
		log.trace("entering(" + forum + ", " + topic + ")");
		try {
			String urlString = getServer() + UrlGetter.getPostForumTopicsUrl(forum.getUid());
			// Math.random() gives a new boundary per request, e.g.
			// "---------------------------0.4821...", so the delimiter is unlikely to occur inside
			// the entry or the file bytes.
			String boundary = "---------------------------" + Math.random();
			// start=atomEntry names the first part, which createMultipartPost labels with
			// "Content-Id: atomEntry".
			String contentType = "multipart/plain; type=file; start=atomEntry; boundary=\"" + boundary + "\"";
			List<String[]> headers = new ArrayList<>();
			headers.add(new String[] {"Content-Type", contentType});
			impersonationHelper.manageImpersonation(topic, headers);
			// The inherited suppress403 flag is true only on the first attempt, the one a 403 can
			// still be retried from.
			suppress403 = tryNumber == 0;
			HttpRESTResponse result = post(urlString, headers, createMultipartPost(topic, "", boundary), HttpRESTResponse.RETURN_IN_DOCUMENT);
			// Any status from 200 to 204 is success; the new UID and attachment list come from the
			// response document.
			if (result.getStatus() <= 204 && result.getStatus() >= 200)  {
				log.trace("Result: " + result);
				// parseMultipartForumPost sets the UID and attachments on the returned clone.
				ForumTopicTO ret = (ForumTopicTO) topic.clone(false);
				parseMultipartForumPost(ret);
				return ret;
			}
			else { 
				// A 403 on the first attempt is handled as failed impersonation: the creator is
				// marked as not impersonable and the call repeats once with tryNumber 1. The
				// recursion stops there because the 403 branch needs tryNumber 0.
				if (result.getStatus() == 403 && tryNumber == 0) {
					log.debug("Impersonation not working for " + topic.getCreator() + " - removing from impersonable.");
					impersonationHelper.setImpersonationImpossible(topic.getCreator());
					return postForumTopic(forum, topic, impersonationHelper, 1);
				}
				// On a failed post the body is rebuilt in debug form, with placeholders instead of
				// file bytes, just for the trace log.
				log.trace("Post FAILED. Multipart content: \n" + createMultipartPostForDebug(topic, "", boundary));
				log.error("Could not post Forum topic. Returned status code: " + result);
			}
		}
		catch (Exception e) {
			// Exceptions from building or sending are logged and, like failed statuses, end in a
			// null return.
			log.error(e.getMessage(), e);
		}
		log.trace("leaving");
		return null;
	}

	/**
	 * Reads the response of the request just sent through getDoc(), so it must be called right
	 * after a post with RETURN_IN_DOCUMENT. Sets the UID of ret and replaces its attachment list
	 * with one built from the response's file fields.
	 */
	private void parseMultipartForumPost(ForumTO ret) throws TransformerException {
		Node uuid = XPathAPI.selectSingleNode(getDoc(), "entry/id");
		log.trace(uuid.getTextContent());
		// The attachment list is replaced, not appended to, so after parsing it holds only the
		// files the response lists.
		if (ret instanceof ForumReplyTO) 
			((ForumReplyTO)ret).setAttachments(new ArrayList<ForumAttachmentTO>());
		else if (ret instanceof ForumTopicTO) 
			((ForumTopicTO)ret).setAttachments(new ArrayList<ForumAttachmentTO>());
		String strUuid = uuid.getTextContent();
		// Only the text after the last colon is kept, e.g. "urn:lsid:x:forum:ab12" gives "ab12";
		// an id without a colon is kept whole since lastIndexOf returns -1.
		strUuid = strUuid.substring(strUuid.lastIndexOf(':') + 1);
		ret.setUid(strUuid);
		
		// Each file field carries the attachment UID in fid, its name, and a link child whose href
		// becomes the file-system URL.
		NodeList attNodes = XPathAPI.selectNodeList(getDoc(), "entry/field[@type='file']");
		for (int i = 0; i < attNodes.getLength(); i++) {
			ForumAttachmentTO att = new ForumAttachmentTO();
			if (ret instanceof ForumReplyTO) 
				((ForumReplyTO)ret).getAttachments().add(att);
			else if (ret instanceof ForumTopicTO) 
				((ForumTopicTO)ret).getAttachments().add(att);
			Element elAtt = (Element) attNodes.item(i);
			att.setUid(elAtt.getAttribute("fid"));
			att.setName(elAtt.getAttribute("name"));
			Element link = ((Element)XPathAPI.selectSingleNode(elAtt, "link"));
			String url = link.getAttribute("href");
			// Example: ".../atom/forum/download/a.png?x=1" becomes
			// ".../ajax/forum/download/a.png?x=1" here, and the cut below turns it into
			// ".../ajax/forum/download?x=1".
			url = url.replace("/atom/", "/ajax/");
			int downloadIndex = url.indexOf(DOWNLOAD);
			if (downloadIndex > -1) {
				// Keeps everything up to "/download" without its slash and appends the text from
				// the first '?' on, dropping the file name segment.
				url = url.substring(0, downloadIndex + DOWNLOAD.length() - 1) + url.substring(url.indexOf('?'));
			}
			// The download link is built from the UID alone, apart from the file-system URL stored
			// next.
			att.setDownloadLink(UrlGetter.getForumAttachmentDownloadLink(att.getUid()));
			att.setFileSystemUrl(url);
		}
		log.trace("Leaving successfully: " + strUuid);
	}

	/**
	 * 
	 * @param reply
	 * @param undelete
	 * @return empty string if everything went fine, an error message otherwise
	 */
	public String deleteReply(ForumReplyTO reply, boolean undelete) {
		log.trace("entering(" + reply + "," + undelete +")");
		try {
			String urlString = getServer() + UrlGetter.getPutDeleteForumReplyUrl(reply.getUid());
			// The deleted flag is changed on the caller's reply before the request and stays
			// changed even if the PUT fails.
			reply.setDeleted(!undelete);
			// The entry is built with deleteReply true and no media, so createForumReplyToEntry
			// adds the "deleted" flag category and uses getDelReason() as content; getParent()
			// must be set to give the in-reply-to reference.
			HttpRESTResponse ret = put(urlString, getAtomEntryHeaders(), 
					XMLParsingClass.nodeToString(createForumReplyToEntry(reply, true, reply.getParent().getUid(), false)), 
					HttpRESTResponse.RETURN_IN_STRING);
			// Only 200 and 201 count as success.
			if (ret.getStatus() == 200 || ret.getStatus() == 201) 
				return "";
			return "Could not delete reply " +  reply + ". Server returned " + ret + " - " + ret.getStringResponse();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// On an exception only its message is returned, without naming the reply.
			return e.getMessage();
		}
	}

	
	public String postForumMembers(List<MemberTO> members, ForumTO forum) {
		log.trace("entering(" + members + ", " + forum + ")");
		String error = "";
		// A null list is treated as nothing to do and reported as success.
		if (members == null)
			return "";
		try {
			String urlString = getServer() + UrlGetter.getEditForumMembersUrl(forum.getUid());
			List<String[]> headers = new ArrayList<>();
			headers.add(new String[] {"Content-Type", "application/atom+xml"});
			for (MemberTO m : members) {
				// Groups, communities, deleted members and members with status "technicalUser" are
				// skipped without any message.
				if (!m.isGroup() && !m.isCommunity() && !m.isDeleted() && !"technicalUser".equals(m.getStatus())) { 
					Element entry = createForumMemberToEntry(m);
					// One POST per member; a failed member adds a "<br>"-prefixed line to error
					// and the loop goes on.
					HttpRESTResponse ret = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_STRING);
					if (ret.getStatus() < 200 || ret.getStatus() > 201)
						error += "<br>Could not post member " + m + ". Server returned " + ret;
				}
			}
		}
		catch (Exception e) {
			// An exception stops the loop, and the returned message replaces any errors already
			// collected.
			log.error(e.getMessage(), e);
			return "Could not post members " + members + ": " + e.getMessage();
		}
		log.trace("leaving (error: " + error + ")");
		return error;
	}

	public void uploadFile(String replyUuid, String fileTitle) {
		
	}

	/**
	 * 
	 * @param parent
	 * @param reply
	 * @return a new ForumReplyTO carrying the input's name and chosen-answer flag. Its UUID and attachments come from the Connections server response 
	 * @throws Exception
	 */
	public ForumReplyTO postForumReply(ForumTO parent, ForumReplyTO reply, ForumsImpersonationHelper impersonationHelper) throws Exception {
		log.trace("entering(" + parent + ", " + reply + ")");
		String urlString = getServer();
		// A ForumTopicTO parent selects the topic-replies URL; any other ForumTO is treated as a
		// reply being answered.
		if (parent instanceof ForumTopicTO)
			urlString += UrlGetter.getPostForumRepliesToTopicUrl(parent.getUid());
		else 
			urlString += UrlGetter.getPostForumRepliesToReplyUrl(parent.getUid());
		// Same boundary scheme as postForumTopic, though here the boundary is not quoted in the
		// header.
		String boundary = "---------------------------" + Math.random();
		String contentType = "multipart/plain; type=file; start=atomEntry; boundary=" + boundary;
		List<String[]> headers = new ArrayList<>();
		headers.add(new String[] {"Content-Type", contentType});
		// Unlike postForumTopic there is no retry on 403; any failure throws.
		impersonationHelper.manageImpersonation(reply, headers);
		HttpRESTResponse result = post(urlString, headers, createMultipartPost(reply, parent.getUid(), boundary), HttpRESTResponse.RETURN_IN_DOCUMENT);
		log.trace("Result: " + result);
		// Only name and chosen-answer flag are copied from reply; UID and attachments come from
		// the response, and every other field keeps the value a new ForumReplyTO starts with.
		if (result.getStatus() >= 200 && result.getStatus() <= 204) {
		// ... finally, parse the POST response and build the new ForumReplyTO to return
			ForumReplyTO ret = new ForumReplyTO();
			ret.setName(reply.getName());
			ret.setChosenAnswerToQuestion(reply.isChosenAnswerToQuestion());
			parseMultipartForumPost(ret);
			if (reply.isChosenAnswerToQuestion())
				log.trace("Reply " + reply + " was chosen!");
			else 
				log.trace("Reply " + reply + " is not a chosen answer.");
			return ret;
		}
		// The debug body is built only for the log; the failure is then thrown with the response.
		log.trace("Post FAILED. Multipart content: " + createMultipartPostForDebug(reply, parent.getUid(), boundary));
		throw new Exception("Could not post reply " + reply + ": " + result);
	}

	
	/**
	 * Returns a new list on each call, so a caller may add headers without affecting other
	 * requests.
	 */
	private static List<String[]> getAtomEntryHeaders() {
		List<String[]> headers = new ArrayList<>();
		headers.add(new String[] {"Content-Type", "application/atom+xml"});
		return headers;
	}

	
	/**
	 * Calls the builder with debug true, which returns the text form with a placeholder line for
	 * each file part instead of its bytes.
	 */
	private static String createMultipartPostForDebug(ForumTO forum, String parentUuid, String boundary) throws Exception {
		return (String) createMultipartPost(forum, parentUuid, boundary, true);
	}
	
	/**
	 * Builds the multipart body for a topic or reply. With boundary "B" each part starts with
	 * "--B" plus CRLF, and the body ends with two CRLFs and "--B--". The first part is the Atom
	 * entry, made without media fields; each attachment with byte content follows as its own part.
	 * debug true returns a String, otherwise an InputStream, which is why both wrappers cast the
	 * result.
	 */
	private static Object createMultipartPost(ForumTO forum, String parentUuid, String boundary, boolean debug) throws Exception {
		boundary = "--" + boundary + newLine;
		String contentDisp = "Content-Disposition: form-data";
		StringBuilder request = new StringBuilder();
		String outputCharset = "UTF-8";
	//  header of the atom entry part
		request.append(boundary + contentDisp + newLine);
		request.append("Content-Id: atomEntry" + newLine);
		request.append("Content-Type: application/atom+xml;charset=" + outputCharset + newLine + newLine);
		
	// create the XML payload
		Element e = null;
		List<ForumAttachmentTO> attachments = null;
		// Replies get parentUuid in their in-reply-to reference and topics ignore it; any other
		// type throws before anything is sent.
		if (forum instanceof ForumReplyTO) {
			e = createForumReplyToEntry((ForumReplyTO)forum, false ,parentUuid, false);
			attachments = ((ForumReplyTO) forum).getAttachments();
		}
		else if (forum instanceof ForumTopicTO) {
			e = createForumTopicToEntry((ForumTopicTO)forum, false);
			attachments = ((ForumTopicTO) forum).getAttachments();
		}
		else 
			throw new Exception("Could not create an atom entry from type " + forum.getClass());
		request.append(XMLParsingClass.nodeToString(e));
	
	// one part for every attachment with content
	// here's where binary data is sent
		List<InputStream> filePartInputStreams = new ArrayList<>();
		// Attachments whose byte content is null get no part, so file bytes must be loaded, for
		// example with loadForumAttachmentTOContent, before posting.
		for (ForumAttachmentTO att : attachments) {
			if (att.getByteContent() != null) {
				// Each part header starts with two CRLFs that end the previous part's content
				// before the boundary line.
				String header = newLine + newLine + boundary + contentDisp;
				// ForumImageTO parts get name="images" in their disposition; other files carry
				// only a filename.
				if (att instanceof ForumImageTO)
					header += "; name=\"images\"";
				header += "; filename=\"" + att.getName() + "\"" + newLine;
				header += "Content-Type: " + att.getMimeType() + newLine + newLine;
				if (debug) 
					request.append(header + "--- Image " + att + " byte content here...---");
				else {
					// Header bytes and file bytes are joined lazily; nothing is read until the
					// stream is consumed when the request is written.
					SequenceInputStream filePart = new SequenceInputStream(
							new ByteArrayInputStream(header.getBytes(outputCharset)), new ByteArrayInputStream(att.getByteContent())); 
					filePartInputStreams.add(filePart);
				}
			}
		}
		
	// close
		String end = newLine + newLine + boundary.replace(newLine, "--");
		if (debug) {
			request.append(end);
			return request.toString();
		}
		
		String entry = request.toString();
		InputStream ret;
		// Without file parts the entry and closing delimiter form one byte array; otherwise the
		// streams are chained in attachment order: entry, each file part, then the closing
		// delimiter.
		if (filePartInputStreams.size() == 0) 
			ret = new ByteArrayInputStream((entry + end).getBytes(outputCharset));
			else {
				ret = new ByteArrayInputStream(entry.getBytes(outputCharset));
				for (InputStream in : filePartInputStreams) 
					ret = new SequenceInputStream(ret, in);
				ret = new SequenceInputStream(ret, new ByteArrayInputStream(end.getBytes(outputCharset)));
			}
		return ret;
	}
	
	/**
	 * Public form of the builder that always returns the streaming body for a real request.
	 */
	public static InputStream createMultipartPost(ForumTO forum, String parentUuid, String boundary) throws Exception {
		return (InputStream) createMultipartPost(forum, parentUuid, boundary, false);
	}
	
	/**
	 * Builds a reply entry as the root of a fresh document. Namespace declarations are set as
	 * plain attributes on entry, and child names use the thr and snx prefixes declared there.
	 */
	public static Element createForumReplyToEntry(ForumReplyTO reply, boolean deleteReply, String parentUuid, boolean addMedia) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:thr", "http://purl.org/syndication/thread/1.0");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");
		entry.setAttribute("xmlns:app", "http://www.w3.org/2007/app");
		Element category = XMLParsingClass.createElement(entry, "category", doc);
		category.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
		category.setAttribute("term", "forum-reply");
		Element content = XMLParsingClass.createElement(entry, "content", doc);
		content.setAttribute("type", "text/html");
		// Content is chosen in order: a deleted reply gets a fixed notice, else a non-empty
		// description, else a placeholder text, so content is not left empty at this step.
		if (reply.isDeleted())
			content.setTextContent("This reply was deleted.");
		else if (reply.getDescription() != null && !reply.getDescription().isEmpty()) 
			content.setTextContent(reply.getDescription());
		else 
			content.setTextContent(" -- NO TEXT CONTENT -- ");
		// File links are only written for a reply that is not deleted and when addMedia is set;
		// new posts pass false since their files travel as multipart parts.
		if (!reply.isDeleted() && addMedia) {
			for (ForumAttachmentTO att : reply.getAttachments()) {
				Element elAtt = XMLParsingClass.createElement(entry, "snx:field", doc);
				elAtt.setAttribute("fid", att.getUid());
				elAtt.setAttribute("name", att.getName());
				elAtt.setAttribute("type", "file");
				Element elLink = XMLParsingClass.createElement(elAtt, "link", doc);
				elLink.setAttribute("href", att.getFileSystemUrl());
			}
		}
	
		if (reply.isChosenAnswerToQuestion()) {
			Element s = XMLParsingClass.createElement(entry, "category", doc);
			s.setAttribute("scheme",  "http://www.ibm.com/xmlns/prod/sn/flags");
			s.setAttribute("term", "answer");
		}
		// deleteReply adds the deleted flag and overwrites the content chosen above with the
		// delete reason.
		if (deleteReply) {
			Element s = XMLParsingClass.createElement(entry, "category", doc);
			s.setAttribute("scheme",  "http://www.ibm.com/xmlns/prod/sn/flags");
			s.setAttribute("term", "deleted");
			content.setTextContent(reply.getDelReason());
		}
		Element title = XMLParsingClass.createElement(entry, "title", doc);
		title.setAttribute("type", "text");
		title.setTextContent(reply.getName());
		Element replyTO = XMLParsingClass.createElement(entry, "thr:in-reply-to", doc);
		// The parent reference is a fixed URN prefix followed by parentUuid.
		replyTO.setAttribute("ref", "urn:lsid:ibm.com:forum:" + parentUuid);
		return entry;
	}
	
	/**
	 * Builds a membership entry: non-group members get email, user id and the person category, and
	 * every member gets the forums role with getRole() as its text.
	 */
	private static Element createForumMemberToEntry(MemberTO member) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");
		Element contrib = XMLParsingClass.createElement(entry, "contributor", doc);
		if (!member.isGroup()) {
			Element email = XMLParsingClass.createElement(contrib, "email", doc);
			email.setTextContent(member.getEmail());
			Element guid = XMLParsingClass.createElement(contrib, "snx:userid", doc);
			guid.setTextContent(member.getMemberId());
			Element category = XMLParsingClass.createElement(entry, "category", doc);
			category.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
			category.setAttribute("term", "person");
		}
		Element role = XMLParsingClass.createElement(entry, "snx:role", doc);
		role.setAttribute("component", "http://www.ibm.com/xmlns/prod/sn/forums");
		role.setTextContent(member.getRole());
		return entry;
	}
	
	/**
	 * Builds a topic entry. Flags are categories in the flags scheme: "pinned" for sticky,
	 * "locked", and question state 1 gives "question" while 2 gives "question" and "answered"; 0
	 * or less adds neither. Tags become categories with only a term.
	 */
	public static Element createForumTopicToEntry(ForumTopicTO topic, boolean addMedia) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");
		entry.setAttribute("xmlns:app", "http://www.w3.org/2007/app");
		Element category = XMLParsingClass.createElement(entry, "category", doc);
		category.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
		category.setAttribute("term", "forum-topic");
		// Updates pass true and write back existing file links; new posts pass false and send
		// files as parts.
		if (addMedia) {
			for (ForumAttachmentTO att : topic.getAttachments()) {
				Element elAtt = XMLParsingClass.createElement(entry, "snx:field", doc);
				elAtt.setAttribute("fid", att.getUid());
				elAtt.setAttribute("name", att.getName());
				elAtt.setAttribute("type", "file");
				Element elLink = XMLParsingClass.createElement(elAtt, "link", doc);
				elLink.setAttribute("href", att.getFileSystemUrl());
			}
		}
		if (topic.isSticky()) {
			Element s = XMLParsingClass.createElement(entry, "category", doc);
			s.setAttribute("scheme",  "http://www.ibm.com/xmlns/prod/sn/flags");
			s.setAttribute("term", "pinned");
		}
		if (topic.isLocked()) {
			Element s = XMLParsingClass.createElement(entry, "category", doc);
			s.setAttribute("scheme",  "http://www.ibm.com/xmlns/prod/sn/flags");
			s.setAttribute("term", "locked");
		}
		if (topic.getQuestionState() > 0) {
			Element s = XMLParsingClass.createElement(entry, "category", doc);
			s.setAttribute("scheme",  "http://www.ibm.com/xmlns/prod/sn/flags");
			s.setAttribute("term", "question");
			if (topic.getQuestionState() == 2) {
				Element t = XMLParsingClass.createElement(entry, "category", doc);
				t.setAttribute("scheme",  "http://www.ibm.com/xmlns/prod/sn/flags");
				t.setAttribute("term", "answered");
			}
		}
		Element title = XMLParsingClass.createElement(entry, "title", doc);
		title.setAttribute("type", "text");
		title.setTextContent(topic.getName());
		Element content = XMLParsingClass.createElement(entry, "content", doc);
		// Topic content is typed "html", unlike the "text/html" reply content and the "text" forum
		// content.
		content.setAttribute("type", "html");
		content.setTextContent(topic.getDescription());
		for (TagTO t : topic.getTags()) {
			Element tag = XMLParsingClass.createElement(entry, "category", doc);
			tag.setAttribute("term", t.getName());
		}
		return entry;
	}
	
	/**
	 * 
	 * @param forum
	 * @return null in case of error
	 */
	public ForumGeneralTO postForumGeneral(ForumGeneralTO forum) {
		log.trace("entering(" + forum + ")");
		try {
			CommunityTO comm = forum.getCommunity();
			String communityUuid = null;
			// Without a community the UUID passed to UrlGetter stays null.
			if (comm != null) 
				communityUuid = comm.getUid();
			String urlString = getServer() + UrlGetter.getPostForumsUrl(communityUuid);
			List<String[]> headers = new ArrayList<>();
			headers.add(new String[] {"Content-Type", "application/atom+xml"});
			// Impersonation here goes through the inherited header helper with the creator, not
			// through a ForumsImpersonationHelper, and there is no 403 retry.
			addImpersonationHeader(forum.getCreator(), headers);
			Element entry = createForumGeneralToEntry(forum);
			HttpRESTResponse result = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
			// Success is judged by whether a response document is present, not by the status code.
			if (getDoc() != null) {
				ForumGeneralTO ret = new ForumGeneralTO();
				ret.setName(forum.getName());
				Node uuid = XPathAPI.selectSingleNode(getDoc(), "entry/id");
				log.trace(uuid.getTextContent());
				String strUuid = uuid.getTextContent();
				// Same UID extraction as parseMultipartForumPost: the text after the last colon of
				// entry/id.
				strUuid = strUuid.substring(strUuid.lastIndexOf(':') + 1);
				ret.setUid(strUuid);
				log.trace("Leaving successfully: " + strUuid);
				return ret;
			}
			else 
				log.error("Could not post Forum. Returned status code: " + result);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		log.trace("leaving");
		return null;
	}

	
	/**
	 * 
	 * @param att
	 * @return an error message, if any. Empty string if everything was OK
	 */
	public String loadForumAttachmentTOContent(ForumAttachmentTO att) {
		log.trace("entering(" + att + ")");
		try {
			// The download URL uses both the attachment name and its UID.
			String urlString = getServer()  + UrlGetter.getLoadForumAttachmentUrl(att.getName(), att.getUid());
			HttpRESTResponse result = get(urlString, null, HttpRESTResponse.RETURN_IN_INPUTSTREAM);
			// Only 200 counts; any other status leaves byteContent unchanged.
			if (result.getStatus() != 200) 
				return "Could not download the content of attachment " + att + ": " + result;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole file is buffered in memory before it is stored, and that byte content is
			// what createMultipartPost later sends as a file part.
			StreamUtils.writeInputStreamToOutputStream(result.getStreamResponse(), out);
			att.setByteContent(out.toByteArray());
			return "";
	    } catch (Exception e) {
	    	log.error(e.getMessage(), e);
	    	return e.getMessage();
	    }
	}

	
	/**
	 * Builds a forum entry with the forum-forum type, title, plain-text description and one
	 * term-only category per tag; only the Atom namespace is declared since no prefixed element is
	 * used.
	 */
	private static Element createForumGeneralToEntry(ForumGeneralTO forum) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		Element category = XMLParsingClass.createElement(entry, "category", doc);
		category.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
		category.setAttribute("term", "forum-forum");
		Element title = XMLParsingClass.createElement(entry, "title", doc);
		title.setAttribute("type", "text");
		title.setTextContent(forum.getName());
		Element content = XMLParsingClass.createElement(entry, "content", doc);
		content.setAttribute("type", "text");
		content.setTextContent(forum.getDescription());
		for (TagTO t : forum.getTags()) {
			Element tag = XMLParsingClass.createElement(entry, "category", doc);
			tag.setAttribute("term", t.getName());
		}
		return entry;
	}

	
	/**
	 * 
	 * @param forum
	 * @param topic
	 * @return an error message, if any. Empty string if everything was OK
	 */
	public String moveTopic(ForumGeneralTO forum, ForumTopicTO topic) {
			log.debug("entering(" + forum + ", " + topic + ")");
			try {
			// get the base XML ...
				String urlString = getServer() + UrlGetter.getPutDeleteForumTopicUrl(topic.getUid());
				HttpRESTResponse getSuccess = get(urlString, null, HttpRESTResponse.RETURN_IN_DOCUMENT);
				if (getSuccess.getStatus() != 200) 
					return "Could not retrieve the topic content: server response " + getSuccess;
			// ... then modify the "entry/in-reply-to/ref" value ...
				Element inReplyTo = ((Element)XPathAPI.selectSingleNode(getDoc(), "entry/in-reply-to"));
				// A topic entry without an in-reply-to element is reported and left unchanged.
				if (inReplyTo == null) 
					return "Could not find the 'thr:in-reply-to' element to edit.";
				inReplyTo.setAttribute("ref", "urn:lsid:ibm.com:forum:" + forum.getUid());
			// ... finally, PUT back the modified base XML
				List<String[]> headers = new ArrayList<>();
				headers.add(new String[] {"Content-Type", "application/atom+xml"});
				// The PUT body is the document the GET left in getDoc(), now edited; only 200
				// counts as success.
				HttpRESTResponse success = put(urlString, headers, XMLParsingClass.nodeToString(getDoc()), HttpRESTResponse.RETURN_IN_STRING);
				if (success.getStatus() == 200)
					return "";
				return "Could not PUT the edited topic. Server response: " + success;
		    } catch (Exception e) {
		    	log.error(e.getMessage(), e);
		    	return "Could not move topic " + topic + " to forum " + forum + ". Reason: " + e.getMessage();
		    }
	}

	
	/**
	 * 
	 * @param forum
	 * @param userId
	 * @return an error message, if any. Empty string if everything was OK
	 */
	public String deleteForumMember(ForumGeneralTO forum, String userId) {
		log.trace("entering("  + forum +"," + userId +")");
		// userid is appended with "&", so the members URL is expected to carry a query string
		// already.
		String urlString = getServer() + UrlGetter.getEditForumMembersUrl(forum.getUid()) + "&userid=" + userId;
		String error = "Error while deleting member " + userId + " from forum " + forum + ": ";
		try {
			HttpRESTResponse resp = delete(urlString);
			// Only 204 counts as success.
			if (resp.getStatus() == 204)
				return "";
			return error + resp;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return error + e.getMessage();
		}
	}
}
