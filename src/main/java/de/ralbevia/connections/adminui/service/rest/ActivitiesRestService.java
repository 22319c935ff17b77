/*
 * Builds Atom/XML and multipart request bodies for an activities REST API and sends them with the
 * request methods inherited from RestService. The calls create activities, add or remove members,
 * create or update activity nodes, delete activities and store Kudos boards metadata. Each public
 * method builds its URL from getServer() plus a UrlGetter path, fills a header list (which an
 * impersonation helper may extend), builds the body and sends it. Results come back as "" for
 * success or an error message, or as a minimal transfer object or null; most exceptions are caught
 * and logged. Node writes all go through postPutActivityNode, which picks a plain Atom entry or a
 * multipart body built around the same entry.
 */
package de.ralbevia.connections.adminui.service.rest;

import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEmailTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEntryTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityReplyTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivitySectionTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityToDoTO;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;
import de.ralbevia.connections.adminui.utils.StreamUtils;
import de.ralbevia.connections.adminui.utils.impersonation.ActivitiesImpersonationHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ActivitiesRestService extends RestService {

	/**
	 * Shared by every to-do due date and date attachment field written by createActivityNodePost.
	 * No time zone is set, so it formats in the JVM default zone, unlike the UTC formatter that
	 * createActivityPost builds for activity due dates.
	 */
	public final static SimpleDateFormat FORMAT_TODO_ATTACHMENT_DUEDATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Deprecated
	public ActivitiesRestService(String restURL, String username, String password,
								 ProfilesModelService profilesModelService) throws Exception {
		// Only passes the connection data and profiles service to RestService.
		super(restURL, username, password, profilesModelService);
	}

	/**
	 * Replaces the nid value in the Kudos boards metadata with the given node uuid and posts the metadata.
	 */
	public String postKudosBoardsMeta(String activityNodeUuid, String payload) {
		log.trace("entering(" + activityNodeUuid + "," + payload + ")");
		try {
			// The node uuid goes into the URL here and also replaces the nid value inside the
			// payload below.
			String urlString = getServer() + UrlGetter.getKudosBoardsPostMetadata(activityNodeUuid);
			List<String[]> headers = new ArrayList<String[]>();
			headers.add(new String[] { "Content-Type", "application/json" });
			final String nodeIdParam = "\"nid\":\"";
			// Only the first occurrence of "nid":" is rewritten; if none is found, the payload is
			// wrapped and sent unchanged.
			int indexNodeId = payload.indexOf(nodeIdParam);
			if (indexNodeId == -1) {
				log.info("No nid parameter found in payload " + payload);
				// nothing to do, proceed as-is
			} else {
				// Example: for payload {"nid":"old","x":1} the match is at 1 and the marker is 7
				// chars long, so the index becomes 8; first is {"nid":" and second is old","x":1}.
				// Cutting second at its first quote (index 3) and prefixing the uuid gives
				// {"nid":"uuid","x":1}. If no quote follows the value, substring(-1) throws and
				// the catch returns the error text.
				indexNodeId += nodeIdParam.length(); // after that param
				String first = payload.substring(0, indexNodeId);
				String second = payload.substring(indexNodeId);
				// jump over the original nid value up to the following closing apostrophe
				second = activityNodeUuid + second.substring(second.indexOf('"'));
				payload = first + second;
			}

			// The whole (possibly rewritten) payload becomes the value of a boardsMeta property.
			payload = "{\"boardsMeta\":" + payload + "}";

			// Sent with PUT; only a 200 status counts as success, any other status yields a
			// message that includes the response.
			HttpRESTResponse resp = put(urlString, headers, payload, HttpRESTResponse.RETURN_IN_STRING);

			if (resp.getStatus() == 200) {
				return "";
			}
			return "Could not post Kudos boards meta - " + resp;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Could not post Kudos boards meta to '" + activityNodeUuid + "': " + e.getMessage();
		}

	}

	/**
	 * Delete an activity.
	 * @param activityUuid the uuid of the activity to be deleted
	 * @return a String with an error message or "" in case of success.
	 */
	public String deleteActivity(String activityUuid) {
		log.trace("entering(" + activityUuid + ")");

		// Built before the try, so anything thrown while building the URL reaches the caller
		// instead of becoming an error message.
		String urlString = getServer() + UrlGetter.getDeleteActivitiesUrl(activityUuid);
		try {

			HttpRESTResponse resp = delete(urlString);
			// Only 204 No Content counts as deleted; any other status returns the response's
			// string form as the error.
			if (resp.getStatus() == 204) {
				return "";
			}
			return resp.toString();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Could not delete activity '" + activityUuid + "': " + e.getMessage();
		}
	}

	/**
	 * Returns an ActivityTO holding only the new uid, or null when the status is not 201 or any
	 * exception occurs.
	 */
	public ActivityTO postActivity(ActivityTO activity, ActivitiesImpersonationHelper impersonationHelper) {
		log.trace("entering(" + activity + ")");
		try {
			String urlString = getServer() + UrlGetter.getPostActivitiesUrl();
			if (activity.getCommunity() != null) {
				// Community activities are created with the community uuid as a query parameter,
				// in addition to the community elements written by createActivityPost.
				urlString += "?commUuid=" + activity.getCommunity().getUid();
			}
			List<String[]> headers = RestService.getApplicationAtomXmlHeader();
			// The helper receives the header list and the activity so it can add impersonation
			// headers before the request is sent.
			impersonationHelper.manageImpersonation(activity, headers);

			Element entry = createActivityPost(activity);

			HttpRESTResponse ret;

			ret = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);

			if (ret.getStatus() != 201) {
				return null;
			}
			// The new activity's uuid is read from the entry/activity element of the document
			// returned by getDoc() just after the post.
			String activtyUuid = XPathAPI.selectSingleNode(getDoc(), "entry/activity").getTextContent();
			ActivityTO act = new ActivityTO();
			act.setUid(activtyUuid);
			return act;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		return null;
	}

	/**
	 *
	 * @param activityUuid
	 * @param member
	 * @return a String with an error message or "" in case of success.
	 */
	public String deleteActivityMember(String activityUuid, MemberTO member) {
		log.trace("entering(" + activityUuid + "," + member + ")");

		// member.getUid() identifies the member in the URL; this happens outside the try, so a
		// failure here is not turned into a message.
		String urlString = getServer() + UrlGetter.getDeleteActivityMembers(activityUuid, member.getUid());
		try {
			HttpRESTResponse resp = delete(urlString);
			// Only 200 counts as success; other statuses are logged and returned as text.
			if (resp.getStatus() == 200) {
				return "";
			}
			log.error(resp);
			return "Delete " + member + " from " + activityUuid + ": " + resp;
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Could not delete member " + member + " from activity " + activityUuid + ": " + e.getMessage();
		}
	}

	/**
	 * Add a member to an acitivy.
	 * @param activityUuid the uuid of the activity
	 * @param member the member to be added to the activity.
	 * @return a String with an error message or "" in case of success.
	 */
	public String postActivityMember(String activityUuid, MemberTO member) {
		log.trace("entering(" + activityUuid + "," + member + ")");
		String urlString = getServer() + UrlGetter.getPostActivityMembers(activityUuid);

		List<String[]> headers = RestService.getApplicationAtomXmlHeader();

		// Uses the single-member builder on a fresh document; it yields null when the member's
		// status is technicalUser.
		Element entry = createMembershipEntry(member, XMLParsingClass.createEmptyDocumnet());

		HttpRESTResponse resp;
		try {
			resp = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_STRING);
			// Success means 201 Created; any other status is logged and described in the returned
			// message.
			if (resp.getStatus() == 201){
				return "";
			}
			log.error(resp);
			return "Could not add members to activity " + activityUuid + ": " + resp;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Unexpected exception when adding members in acitivty " + activityUuid + ": " + e.getMessage();
		}
	}

	/**
	 * Add/Remove members to/from an activity.
	 * @param activityUuid the uuid of the activity
	 * @param members members to be added or removed
	 * @param delete true is members should be removed, false if they should be added.
	 * @return a String with an error message or "" in case of success.
	 */
	@Deprecated
	public String postDeleteActivityMembers(String activityUuid, List<MemberTO> members, boolean delete) {
		log.trace("entering(" + activityUuid + "," + members + "," + delete + ")");

		String urlString = getServer() + UrlGetter.getPostActivityMembers(activityUuid);
		List<String[]> headers = RestService.getApplicationAtomXmlHeader();

		// One feed carrying an entry for each member that is not a technical user; the same body
		// is used for both add and remove.
		Element entry = createMembershipEntry(members);

		HttpRESTResponse resp;
		String verb = delete ? "delete" : "post";
		try {
			if(delete) {
				// Removal sends the feed as the body of a DELETE and expects 200, while adding
				// sends it as a POST and expects 201.
				resp = delete(urlString, headers, XMLParsingClass.nodeToString(entry));
				if (resp.getStatus() != 200){
					log.error(resp);
					return "Could not remove members " + members + " from activity " + activityUuid + ": " + resp;
				}
			} else {
				resp = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_STRING);
				if (resp.getStatus() != 201){
					log.error(resp);
					return "Could not " + verb + " members in activity " + activityUuid + ": " + resp;
				}
			}
	        log.trace("leaving");
			return "";

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Unexpected exception when " + verb + "ing members in acitivty " + activityUuid + ": " + e.getMessage();
		}
	}

	/**
	 * Create an ATOM/XML fragment for the given member in the format required to add/remove a member to/from an activity.
	 * Technical users are skipped.
	 * @param member the member
	 * @param doc the document used to create the elements
	 * @return the root element of an ATOM/XML document, or null for a technical user.
	 */
	private static Element createMembershipEntry(MemberTO member, Document doc){
		// Technical users yield no entry; the list builder skips them, so they are never added or
		// removed.
		if("technicalUser".equals(member.getStatus())){
			return null;
		}
		// The namespace declarations are set as plain attributes, so the snx: prefix on child
		// elements resolves when the entry is serialized.
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");

		Element uuid, role, category;
		Element contrib = XMLParsingClass.createElement(entry, "contributor", doc);
		uuid = XMLParsingClass.createElement(contrib, "snx:userid", doc);
		category = XMLParsingClass.createElement(entry, "category", doc);
		category.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
		role = XMLParsingClass.createElement(entry, "snx:role", doc);
		role.setTextContent(member.getRole());
		// All three kinds send getMemberId() as snx:userid; only the category term differs: group,
		// community, or person by default.
		String term = "person";
		if(member.isGroup()){
			term = "group";
			uuid.setTextContent(member.getMemberId());
		}
		else if(member.isCommunity()){
			term = "community";
			uuid.setTextContent(member.getMemberId());
		}
		else{
			uuid.setTextContent(member.getMemberId());
		}
		category.setAttribute("term", term );

		return entry;
	}

	/**
	 * Create an ATOM/XML document containing all members which should be changed in the acitvity.
	 * @param members list ooof all members to be changed.
	 * @return a ready to use ATOM/XML document.
	 */
	private static Element createMembershipEntry(List<MemberTO> members){
		// All entries are created on this one document because DOM appendChild rejects nodes owned
		// by another document; an empty list yields a feed with no entries.
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element feed = XMLParsingClass.createElement(doc, "feed", doc);
		feed.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		feed.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");

		for(MemberTO m: members){
			Element entry = createMembershipEntry(m, doc);
			// Null entries are the skipped technical users.
			if(entry != null) {
				feed.appendChild(entry);
			}
		}
		return feed;
	}

	public ActivityNodeTO postActivityNode(String targetActivityUuid, ActivityNodeTO node,
										   CopyProcessOldToNewHandler copyProcessOldToNewHandler,
										   ActivitiesImpersonationHelper impersonationHelper)
	{
		// A create: POST, assigned persons included at first, and the original poster not
		// suppressed.
		return postPutActivityNode(targetActivityUuid, node, "POST", false,
			copyProcessOldToNewHandler, impersonationHelper, false);
	}

	/**
	 * Sections are sent as a pure ATOM/XML entry, all other nodes as a multipart message.
	 * If a multipart request fails, it is retried once without the assigned persons.
	 * A POST creates the node in the target activity, a PUT updates the existing node at its edit URL.
	 * @param node the node which should be posted
	 * @return the posted node filled with uuid
	 */
	private ActivityNodeTO postPutActivityNode(String targetActivityUuid, ActivityNodeTO node, String httpMethod,
											   boolean suppressAssignedTo,
											   CopyProcessOldToNewHandler copyProcessOldToNewHandler,
											   ActivitiesImpersonationHelper impersonationHelper,
											   boolean suppressOriginallyPostedBy)
	{
		log.trace("entering(" + node + "," + suppressAssignedTo + ")");
		try {

			boolean put = "PUT".equals(httpMethod);
			// the node's own URL (activitynode?activityNodeUuid=) is its edit URL
			String urlString = getServer() + (put ? UrlGetter.getDeleteActivitiesUrl(node.getUid()) : UrlGetter.getPostActivityNodes(targetActivityUuid));
			List<String[]> headers = new ArrayList<String[]>();
			// Impersonation headers are added first; the Content-Type header is appended
			// afterwards depending on the node kind.
			impersonationHelper.manageImpersonation(node, headers, suppressOriginallyPostedBy);
			HttpRESTResponse ret = null;
			// Sections go as a single Atom entry with no retry; every other node kind goes as
			// multipart so attachment bytes can travel with the entry.
			if(node instanceof ActivitySectionTO) {
				headers.add(new String[] { "Content-Type", "application/atom+xml" });
				Element entry = createActivityNodePost(targetActivityUuid, node, false, copyProcessOldToNewHandler);
				ret = put ? put(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_STRING)
						: post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_STRING);
			} else{
				// The boundary is the string form of a random double, for example "0.42…", and it
				// is quoted in the header because it contains a dot.
				String boundary = "" + Math.random();
				headers.add(new String[] { "Content-Type", "multipart/related; type=\"application/atom+xml\"; boundary=\"" + boundary + "\"" });
				InputStream in = createMultipartActivityNodePost(targetActivityUuid, node, boundary, suppressAssignedTo, copyProcessOldToNewHandler);

				ret = put ? put(urlString, headers, in, HttpRESTResponse.RETURN_IN_STRING) : post(urlString, headers, in, HttpRESTResponse.RETURN_IN_STRING);

				// Any status above 204 triggers exactly one retry with suppressAssignedTo set to
				// true; that recursive call's result, including null, is returned directly.
				if(ret.getStatus() > 204){
					if(!suppressAssignedTo){
						return postPutActivityNode(targetActivityUuid, node, httpMethod, true, copyProcessOldToNewHandler,
							impersonationHelper, suppressOriginallyPostedBy);
					}
					// Reached only when the retry itself failed; the body is rebuilt because the
					// stream already handed to the request is not reused, and it is logged before
					// falling through to the null return.
					ByteArrayOutputStream bout = new ByteArrayOutputStream ();
					in = createMultipartActivityNodePost(targetActivityUuid, node, boundary, suppressAssignedTo, copyProcessOldToNewHandler);
					StreamUtils.writeInputStreamToOutputStream(in, bout);
					log.error("Sent following data to server: " + bout.toString("UTF-8"));
				}
			}

			// ret stays null only if put or post returned null.
			if(ret == null){
				throw new Exception("Could not create the activity node -- null returned");
			}

			// Statuses 202 to 204 do not trigger the retry above, but still end in null here
			// because only 201 counts as created, and only 200 as updated.
			if(ret.getStatus() != (put ? 200 : 201)){
				return null;
			}
			// an update keeps the node's uuid, which ends its edit URL
			String location = put ? urlString : ret.getLocation();
			if(location == null){
				return null;
			}
			ActivityNodeTO o = null;
			// Only these five subtypes get a result object; any other node kind leaves o null, so
			// setUid throws and the catch returns null.
			if(node instanceof ActivityEntryTO){
				o = new ActivityEntryTO();
			}
			else if(node instanceof ActivitySectionTO){
				o = new ActivitySectionTO();
			}
			else if(node instanceof ActivityToDoTO){
				o = new ActivityToDoTO();
			} else if(node instanceof ActivityReplyTO){
				o = new ActivityReplyTO();
			} else if(node instanceof ActivityEmailTO){
				o = new ActivityEmailTO();
			}
			// uuid taken from the location header instead of a GET
			o.setUid(location.substring(location.lastIndexOf('=')+1));
			o.setParent(node.getParent());
			return o;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	private InputStream createMultipartActivityNodePost(String targetActivityUuid, ActivityNodeTO node, String boundary, boolean suppressAssignedTo, CopyProcessOldToNewHandler copyProcessOldToNewHandler) {
		// Multipart delimiters and part headers need CRLF line endings.
		String newLine = "\r\n";
		// Example: boundary 0.5 becomes the delimiter line --0.5 followed by CRLF, reused before
		// every part.
		boundary = "--" + boundary + newLine;
		String contentDisp = "Content-Disposition: form-data";
		StringBuilder request = new StringBuilder();
		request.append(boundary);
		// The first part is always the Atom entry, built with the same suppressAssignedTo flag as
		// the request.
		request.append("Content-Type: application/atom+xml" + newLine + newLine);
		Element e = createActivityNodePost(targetActivityUuid, node, suppressAssignedTo, copyProcessOldToNewHandler);
		log.trace("application/atom+xml: " + XMLParsingClass.nodeToString(e));
		request.append(XMLParsingClass.nodeToString(e));

		String entry = request.toString();

		try {
			List<InputStream> filePartInputStreams = new ArrayList<>();

			// Every attachment with loaded bytes becomes its own part, whatever its type;
			// attachments without bytes are logged and left out of the body.
			for (ActivityAttachmentTO att: node.getAttachments()){
				log.trace("Add att " + att);
				if(att.getByteContent() != null) {
					log.trace("ServerAtt! ");
					// The name is URL-decoded once and used for both the filename and the Slug
					// header.
					String name = URLDecoder.decode(att.getName(), "UTF-8");

					// Each file part starts with a CRLF that ends the previous part's content,
					// then the delimiter line and the part headers.
					String header = newLine + boundary + contentDisp;
					header += "; filename=\"" + name + "\"" + newLine;
					header += "Slug: " + name + newLine;
					header += "Content-Description: " + att.getNodeAlias() + newLine;

					header += "Content-Type: " + att.getMimeType() + newLine + newLine;
					log.trace("Header: " + header);

					// Header bytes and raw attachment bytes are concatenated lazily, so the
					// content is streamed rather than copied into one array.
					SequenceInputStream filePart = new SequenceInputStream(new ByteArrayInputStream(header.getBytes()), new ByteArrayInputStream(att.getByteContent()));
					filePartInputStreams.add(filePart);
				}
				else {
					log.error("Byte content of attachment " + att + " has not been loaded!");
				}
			}

			// Removing the CRLF from the delimiter and appending -- gives the closing delimiter;
			// with boundary 0.5 the tail is two CRLFs then --0.5--.
			String end = newLine + newLine + boundary.replace(newLine, "--");

			InputStream ret;
			// Without file parts, the entry and the closing delimiter fit in one byte array.
			if(filePartInputStreams.size() == 0){
				ret = new ByteArrayInputStream((entry + end).getBytes("UTF-8"));
			}
			else{
				ret = new ByteArrayInputStream(entry.getBytes("UTF-8"));
				// Parts are chained in attachment order after the entry, and the closing delimiter
				// is added last.
				for (InputStream in : filePartInputStreams) {
					ret = new SequenceInputStream(ret, in);
				}
				ret = new SequenceInputStream(ret, new ByteArrayInputStream(end.getBytes("UTF-8")));
			}
			return ret;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		// Null is returned only when building the parts throws, for example while URL-decoding a
		// name.
		return null;
	}

	private Element createActivityNodePost(String targetActivityUuid, ActivityNodeTO node, boolean suppressAssignedTo,
										   CopyProcessOldToNewHandler copyProcessOldToNewHandler)
	{
		// A fresh document on each call, so entries from different requests never share an owner
		// document.
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:app", "http://www.w3.org/2007/app");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");
		entry.setAttribute("xmlns:thr", "http://purl.org/syndication/thread/1.0");

		Element title = XMLParsingClass.createElement(entry, "title", doc);
		title.setTextContent(node.getName());
		Element content = XMLParsingClass.createElement(entry, "content", doc);
		content.setAttribute("type", "html");
		String cont = node.getContent();
		content.setTextContent(cont);

		// Each tag becomes a category element with only a term, distinct from the scheme-qualified
		// type and flag categories written below.
		for(TagTO t : node.getTags()){
			Element tag = XMLParsingClass.createElement(entry, "category", doc);
			tag.setAttribute("term", t.getName());
		}
		Element position = XMLParsingClass.createElement(entry, "snx:position", doc);
		position.setTextContent(node.getPosition() + "");


		// Every attachment, with or without bytes, becomes an snx:field, and its type code selects
		// the field body.
		if(node.getAttachments().size() > 0) {
			for (ActivityAttachmentTO att : node.getAttachments()) {
				String type = "";
				Element field = XMLParsingClass.createElement(entry, "snx:field", doc);


				// Unknown codes leave type empty, but the field element and its name and position
				// attributes are still written.
				switch (att.getType()) {
				case 5: // text
					type = "text";
					Element text = XMLParsingClass.createElement(field, "summary", doc);
					text.setAttribute("type", "text/plain");
					text.setTextContent(att.getContent());
					// When the text has a separate long description, the field also links to its
					// download URL on the current server.
					if(att.getMoreDescriptionUuid() != null) {
						Element link = XMLParsingClass.createElement(field, "link", doc);
						link.setAttribute("href", getServer() + UrlGetter.getActivityNodeDescriptionDownloadUrl(att.getMoreDescriptionUuid()));
					}
					break;
				case 2: // date
					type = "date";
					// getDueDate() is read as epoch milliseconds and formatted with the shared
					// formatter.
					field.setTextContent(FORMAT_TODO_ATTACHMENT_DUEDATE.format(new Date(att.getDueDate())));

					break;
				case 3: // person
					type = "person";
					Element mail = XMLParsingClass.createElement(field, "email", doc);
					// The assigned person is sent as both email and user id.
					mail.setTextContent(att.getAssignedTo().getEmail());

					Element id = XMLParsingClass.createElement(field, "snx:userid", doc);
					id.setTextContent(att.getAssignedTo().getUuid());
					break;
				case 4: // link
					type = "link";
					Element link = XMLParsingClass.createElement(field, "link", doc);

					// If the URL was rewritten, build the new URL using the new Connections hostname
					String newUrl = copyProcessOldToNewHandler.replaceUrls(att.getBookmarkUrl(), false);
					if (!newUrl.equals(att.getBookmarkUrl())) {
						// Some previous URL substitution took place. Add scheme and hostname
						newUrl =  "https://" + copyProcessOldToNewHandler.getNewConnectionsHostname() + newUrl;
					}

					link.setAttribute("href", newUrl);
					link.setAttribute("title", att.getName());
					break;
				case 6: // file
					type = "file";
					Element link2 = XMLParsingClass.createElement(field, "link", doc);
					// File fields link to the stored bookmark path under /activities on the
					// current server.
					link2.setAttribute("href", getServer() + "/activities" + att.getBookmarkUrl());
					break;
				default:
					break;
				}
				// Set after the switch so every field, including unknown types, gets its type,
				// name and position.
				field.setAttribute("type", type);
				field.setAttribute("name", att.getNodeAlias());
				field.setAttribute("position", att.getPosition() + "");
			}
		}

		// Threading uses urn:lsid:ibm.com:oa: identifiers for both the parent node and the target
		// activity.
		if(node.getParent() != null){
			Element inReply = XMLParsingClass.createElement(entry, "thr:in-reply-to", doc);
			inReply.setAttribute("ref", "urn:lsid:ibm.com:oa:" + node.getParent().getUid());
			inReply.setAttribute("source", "urn:lsid:ibm.com:oa:" + targetActivityUuid);
			inReply.setAttribute("type", "application/atom+xml");
		}

		if(node.isPrivate()){
			Element isPrivate = XMLParsingClass.createElement(entry, "category", doc);
			isPrivate.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/flags");
			isPrivate.setAttribute("term", "private");
			isPrivate.setAttribute("label", "Private");
		}
		if(node.isCompleted()){
			Element isPrivate = XMLParsingClass.createElement(entry, "category", doc);
			isPrivate.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/flags");
			isPrivate.setAttribute("term", "completed");
		}

		// Node kinds not matched below get a type category with empty term and label.
		String term = "";
		String label = "";
		if(node instanceof ActivityEntryTO){
			term = "entry";
			label = "Entry";
		}
		else if(node instanceof ActivitySectionTO){
			term = "section";
			label = "Section";
		}
		else if(node instanceof ActivityReplyTO){
			term = "reply";
			label = "Reply";
		} else if(node instanceof ActivityToDoTO){
			term = "todo";
			label = "To Do";

			// A due date of zero or less means none, and no snx:duedate element is written.
			if (node.getDueDate() > 0) {
				Element due = XMLParsingClass.createElement(entry, "snx:duedate", doc);
				due.setTextContent(FORMAT_TODO_ATTACHMENT_DUEDATE.format(new Date(node.getDueDate())));
			}

			// Skipped on the retry after a failed multipart request, so the second attempt carries
			// no assignees.
			if (!suppressAssignedTo) {
				List<MemberTO> assignedTo = ((ActivityToDoTO) node).getAssignedTo();
				if (assignedTo != null && !assignedTo.isEmpty()) {
					Element parent = entry;
					// A single assignee sits directly under the entry; two or more are wrapped in
					// one snx:assignees element. If all of them are technical users, that wrapper
					// stays empty.
					if (assignedTo.size() > 1) {
						parent = XMLParsingClass.createElement(entry, "snx:assignees", doc);
					}
					for (MemberTO ass : assignedTo) {
						if ("technicalUser".equals(ass.getStatus())) {
							// This should actually never happen...
							continue;
						}
						Element assign = XMLParsingClass.createElement(parent, "snx:assignedto", doc);
						assign.setTextContent(ass.getEmail());
						assign.setAttribute("userid", ass.getMemberId());
					}
				}
			}
		} else if(node instanceof ActivityEmailTO){
			term = "email";
			label = "Email";
		}

		// The type category is always written last, after any flag and assignee elements.
		Element defaultCat = XMLParsingClass.createElement(entry, "category", doc);
		defaultCat.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
		defaultCat.setAttribute("term", term );
		defaultCat.setAttribute("label", label);

		return entry;
	}

	private Element createActivityPost(ActivityTO activity) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:app", "http://www.w3.org/2007/app");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");

		Element title = XMLParsingClass.createElement(entry, "title", doc);
		title.setTextContent(activity.getName());
		Element content = XMLParsingClass.createElement(entry, "content", doc);
		content.setTextContent(activity.getContent());

		
		// The plain activity category is left out when isCompleted's sibling flag isCommunity() is
		// set; the community_activity category further down depends instead on getCommunity()
		// being non-null, and the two checks are independent.
		if(!activity.isCommunity()) {
			Element defaultCat = XMLParsingClass.createElement(entry, "category", doc);
			defaultCat.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
			defaultCat.setAttribute("term", "activity");
			defaultCat.setAttribute("label", "Activity");
		}
		
		if(!activity.getTags().isEmpty()) {
			for(TagTO t : activity.getTags()) {
				Element tag = XMLParsingClass.createElement(entry, "category", doc);
				tag.setAttribute("term", t.getName());
			}
		}
		
		if(activity.isCompleted()) {
			Element completed = XMLParsingClass.createElement(entry, "category", doc);
			completed.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/flags");
			completed.setAttribute("term", "completed");
		}
		
		if (activity.isTemplate()) {
			Element completed = XMLParsingClass.createElement(entry, "category", doc);
			completed.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/flags");
			completed.setAttribute("term", "template");
		}
		
		if (activity.getDueDate() > 0) {
			Element dueDate = XMLParsingClass.createElement(entry, "snx:duedate", doc);			
			// A new formatter is built here with a literal Z suffix and UTC zone, unlike the
			// shared to-do formatter.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			try {
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date due = new Date(activity.getDueDate());
				dueDate.setTextContent(format.format(due));
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		
		
		// The community uuid is written twice, as snx:communityUuid and snx:commUuid, together
		// with a container link to the community's activity feed.
		if(activity.getCommunity() != null) {
			String communityUuid = activity.getCommunity().getUid();
			Element commAct = XMLParsingClass.createElement(entry, "category", doc);
			commAct.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
			commAct.setAttribute("term", "community_activity");
			commAct.setAttribute("label", "Community Activity");

			Element commUid = XMLParsingClass.createElement(entry, "snx:communityUuid", doc);
			commUid.setTextContent(communityUuid);
			
			commUid = XMLParsingClass.createElement(entry, "snx:commUuid", doc);
			commUid.setTextContent(communityUuid);
			
			Element container = XMLParsingClass.createElement(entry, "link", doc);
			container.setAttribute("rel", "http://www.ibm.com/xmlns/prod/sn/container");
			container.setAttribute("type", "application/atom+xml");
			container.setAttribute("href", getServer() + UrlGetter.getPostActivityCommunityContainerURL(communityUuid));
		}

		return entry;
	}

	/**
	 * Updates an activity node with impersonation.
	 */
	public ActivityNodeTO updateActivityNode(String targetAcativityUuid, ActivityNodeTO child,
											 CopyProcessOldToNewHandler copyProcessOldToNewHandler,
											 ActivitiesImpersonationHelper impersonationHelper,
											 boolean suppressOriginallyPostedBy)
	{
		// Same path as a create but with PUT, so the uuid comes from the node's own URL and only
		// 200 counts as updated; the single retry without assignees applies here too.
		return postPutActivityNode(targetAcativityUuid, child, "PUT", false, copyProcessOldToNewHandler,
			impersonationHelper, suppressOriginallyPostedBy);
	}

}
