/*
 * Wraps a file and folder REST service that speaks Atom XML. Each public method builds a URL from
 * getServer() plus a UrlGetter path, issues a delete, put or post through the inherited
 * RestService helpers, and maps the HTTP status to a result. Most operations return "" on success
 * and a readable error message otherwise, catching their own exceptions; folder and community-file
 * creation instead return the created object and throw. Request bodies are DOM elements built by
 * the private create*Entry helpers and serialized with XMLParsingClass.nodeToString. The
 * xUpdateNonce field is shared state: addFilesToFolder and createCommunityFile send it, replace it
 * from the server's X-Update-Nonce response header and then post again.
 */
package de.ralbevia.connections.adminui.service.rest;

import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.exception.StatusCodeException;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FilesRestService extends RestService {
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Current update nonce sent as the X-Update-Nonce header; it starts empty and is overwritten
	 * whenever a response carries a different value, so later calls on the same instance reuse the
	 * last one received.
	 */
	private String xUpdateNonce = "";

	/**
	 * CRLF separator used when building multipart bodies.
	 */
	private static final String newLine = "\r\n";

	/**
	 * Either permission constant can be passed as shareFile's sharePermission, whose text goes
	 * verbatim into the td:sharePermission element.
	 */
	public static final String SHARE_PERMISSION_VIEW = "View";

	public static final String SHARE_PERMISSION_EDIT = "Edit";

	public FilesRestService(String restURL, String username, String password,
			ProfilesModelService profilesModelService) throws Exception {
		super(restURL, username, password, profilesModelService);
	}

	/**
	 * Uses the file's regular URL rather than its trash URL; see purgeDeleteFile for the status
	 * handling.
	 */
	public String deleteFile(FileTO file) {
		return purgeDeleteFile(file, false);
	}

	/**
	 * A 401 gets its own authorization message, any other non-204 status a generic one; exceptions
	 * are logged and returned as the message.
	 */
	public String deleteFolder(FolderTO folder) {
		log.trace("entering(" + folder + ", " + folder + ")");

		String url = getServer() + UrlGetter.getPutDeleteFolderUrl(folder.getUid());
		try {
			HttpRESTResponse ret = delete(url);
			int status = ret.getStatus();
			if (status == 401) {
				return "You are not authorized to delete this folder: " + folder
						+ ". Response code: " + status + ". Message: " + ret.getStringResponse();
			}
			if (status != 204) {
				return "Could not delete folder " + folder + ". Response code: " + status
						+ ". Message: " + ret.getStringResponse();
			}
			log.trace("leaving");
			return "";
		} catch (Exception e) {
			String error = "Could not delete folder '" + folder + "'. Exception: " + e.getMessage();
			log.error(error, e);
			return error;
		}
	}

	/**
	 * Posts the entry from createShareEntry as Atom XML and succeeds only on 201; community
	 * members in the list are left out of that entry, so they are not sent to the server.
	 */
	public String shareFile(FileTO fileToShare, List<MemberTO> usersToShareWith,
			String sharePermission, String shareText) {
		log.trace("entering(" + fileToShare + "," + usersToShareWith.size() + ")");

		String url = getServer() + UrlGetter.getShareURL();
		List<String[]> headers = RestService.getApplicationAtomXmlHeader();

		Element elContent = createShareEntry(fileToShare, usersToShareWith, sharePermission,
				shareText);

		try {
			HttpRESTResponse response = post(url, headers,
					XMLParsingClass.nodeToString(elContent), HttpRESTResponse.RETURN_IN_STRING);
			if (response.getStatus() != 201) {
				String error = "Could not post file share: " + response;
				log.error(error);
				return error;
			}
			log.trace("leaving success");
			return "";
		} catch (Exception e) {
			String error = "Could not share file " + fileToShare + ": " + e.getMessage();
			log.error(error, e);
			return error;
		}
	}

	public String purgeFile(FileTO file) {
		return purgeDeleteFile(file, true);
	}

	/**
	 * The purge flag picks the trash URL over the regular one and the verb in messages. Example:
	 * purge true with a 404 response returns "Could not purge file X. Response code: 404. Message:
	 * ..." and success needs exactly 204.
	 */
	private String purgeDeleteFile(FileTO file, boolean purge) {
		log.trace("entering(" + file + ", " + purge + ")");

		String url = getServer()
				+ (purge ? UrlGetter.getPutDeleteFileTrashUrl(file.getLibraryUuid(), file.getUid())
						: UrlGetter.getPutDeleteFileUrl(file.getLibraryUuid(), file.getUid()));
		String purgeString = purge ? "purge" : "delete";
		try {
			HttpRESTResponse ret = delete(url);
			int status = ret.getStatus();
			if (status != 204) {
				return "Could not " + purgeString + " file " + file + ". Response code: " + status
						+ ". Message: " + ret.getStringResponse();
			}
			log.trace("leaving");
			return "";
		} catch (Exception e) {
			String error = "Could not " + purgeString + " file '" + file + "'. Exception: "
					+ e.getMessage();
			log.error(error, e);
			return error;
		}
	}

	/**
	 * Sends a PUT with an empty body to the restore URL; only 200 counts as success, and 409 is
	 * reported as a name clash with an existing file in the library.
	 */
	public String restoreFile(FileTO file) {
		log.trace("entering(" + file + ")");

		String url = getServer() + UrlGetter.getRestoreFileFromTrashUrl(file.getLibraryUuid(), file.getUid());
		try {
			HttpRESTResponse ret = put(url, null, "", HttpRESTResponse.RETURN_IN_STRING);
			int status = ret.getStatus();
			if (status != 200) {
				if (status == 409) {
					return "Could not restore file " + file
							+ " because there already exists a file of that name in the active file library.";
				}
				return "Could not restore file " + file + ". Response code: " + status;
			}
			log.trace("leaving");
			return "";
		} catch (Exception e) {
			String error = "Could not restore the file because of unexpected exception "
					+ e.getMessage();
			log.error(e.getMessage(), e);
			return error;
		}
	}

	/**
	 * Posts a fixed text body named by the SLUG header, with the library uuid sent as the
	 * X-Update-Nonce value. Returns null on any status other than 201 and 409, on a missing or
	 * short Location, or on an exception.
	 */
	public FileTO uploadFile(String libraryUuid, String fileTitle) {
		String url = getServer() + UrlGetter.postFileUrl(libraryUuid);
		String slug = fileTitle;
		String content = "Dies war der file-content";
		InputStream in = new ByteArrayInputStream(content.getBytes());
		List<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[] { "SLUG", slug });
		headers.add(new String[] { "X-Update-Nonce", libraryUuid });
		try {
			HttpRESTResponse ret = post(url, headers, in, HttpRESTResponse.RETURN_IN_STRING);
			int status = ret.getStatus();
			if (status != 201) {
				// name conflict: retry with a prefixed title
				if (status == 409)
					return uploadFile(libraryUuid, "a" + slug);
				return null;
			}
			FileTO file = new FileTO();
			file.setTitle(slug);
			file.setLibraryUuid(libraryUuid);
			String location = ret.getLocation();
			if (location == null)
				return null;
			String[] split = location.split("/");
			if (split.length <= 2)
				return null;
			// The uid is the second-to-last Location segment: ".../document/ABC/entry" splits to
			// [..., "ABC", "entry"], giving "ABC"; the length check above makes sure that segment
			// exists.
			file.setUid(split[(split.length - 2)]);
			return file;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Builds an Atom entry with category "share", td:sharedWhat holding the file uid, the
	 * permission text and a td:sharedWith list. Only non-community members become
	 * td:user/snx:userid children, and a text title is added only when shareText is non-null and
	 * non-empty.
	 */
	private static Element createShareEntry(FileTO fileToShare, List<MemberTO> usersToShareWith,
			String sharePermission, String shareText) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:td", "urn:ibm.com/td");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");
		entry.setAttribute("xmlns:app", "http://www.w3.org/2007/app");
		Element category = XMLParsingClass.createElement(entry, "category", doc);
		category.setAttribute("scheme", "tag:ibm.com,2006:td/type");
		category.setAttribute("term", "share");
		category.setAttribute("label", "share");

		Element sharedWhat = XMLParsingClass.createElement(entry, "td:sharedWhat", doc);
		sharedWhat.setTextContent(fileToShare.getUid());

		Element sharePermissionEl = XMLParsingClass.createElement(entry, "td:sharePermission", doc);
		sharePermissionEl.setTextContent(sharePermission);

		Element sharedWith = XMLParsingClass.createElement(entry, "td:sharedWith", doc);
		for (MemberTO m : usersToShareWith) {
			if (!m.isCommunity()) {
				Element user = XMLParsingClass.createElement(sharedWith, "td:user", doc);
				Element userId = XMLParsingClass.createElement(user, "snx:userid", doc);
				userId.setTextContent(m.getMemberId());
			}
		}

		if ((shareText != null) && (!shareText.isEmpty())) {
			Element title = XMLParsingClass.createElement(entry, "title", doc);
			title.setAttribute("type", "text");
			title.setTextContent(shareText);
		}

		return entry;
	}

	/**
	 * Removes one member's share through a DELETE built from the file uid and member id; anything
	 * but 204 is logged and returned as the message.
	 */
	public String removeFileShare(FileTO fileToShare, MemberTO userToRemove) {
		log.trace("entering(" + fileToShare + "," + userToRemove + ")");

		String url = getServer()
				+ UrlGetter.getDeleteShareURL(fileToShare.getUid(), userToRemove.getMemberId());

		try {
			HttpRESTResponse resp = delete(url);
			if (resp.getStatus() != 204) {
				String error = "Could not delete shares: " + resp;
				log.error(error);
				return error;
			}
			log.trace("leaving successful");
			return "";
		} catch (Exception e) {
			String error = "Unexpected exception while deleting shares from file " + fileToShare
					+ ": " + e.getMessage();
			log.error(error, e);
			return error;
		}
	}

	/**
	 * A non-empty parentUuid nests the new folder under that parent, otherwise the standalone
	 * folder URL is used; any failure is logged and rethrown wrapped with the folder in the
	 * message.
	 */
	public FolderTO createFolder(FolderTO folder, String parentUuid) throws Exception {
		log.trace("entering(" + folder + "," + parentUuid + ")");

		try {
			String urlString = getServer();
			if ((parentUuid != null) && (!parentUuid.isEmpty()))
				urlString = urlString + UrlGetter.postFilesToFolder(parentUuid);
			else {
				urlString = urlString + UrlGetter.postFolderStandalone();
			}

			return postFolderCreation(folder, urlString);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new Exception("Could not create folder " + folder + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Community folders are rejected with a message before any request is sent. Otherwise the role
	 * feed from createFolderMembersEntry is posted, and only status 200 counts as success.
	 */
	public String uploadFolderMembers(FolderTO folder, List<MemberTO> newOrUpdatedMembers) {
		log.trace("entering(" + folder + "," + newOrUpdatedMembers.size() + ")");

		String url = getServer() + UrlGetter.getPostFolderMembersUrl(folder.getUid());

		List<String[]> headers = RestService.getApplicationAtomXmlHeader();
		if (!folder.isCommunity()) {
			Element entry = createFolderMembersEntry(folder, newOrUpdatedMembers);
			try {
				HttpRESTResponse posted = post(url, headers, XMLParsingClass.nodeToString(entry),
						HttpRESTResponse.RETURN_IN_DOCUMENT);
				int status = posted.getStatus();
				if (status == 200) {
					return "";
				}
				String error = "Could not post Folder '" + folder + "'. Server returned " + posted;
				return error;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return "Could not update folder " + folder + ": " + e.getMessage();
			}
		} else {
			return "All selected items are either deleted or belong to a community. For delted items, member management is impossible. For community items, membership needs to be managed through the community membership.";
		}
	}

	/**
	 * The URL comes from m's role and member id; userId is used only in the log line and error
	 * text.
	 */
	public String deleteFolderMember(FolderTO folder, String userId, MemberTO m) {
		log.trace("entering(" + folder + "," + userId + ")");

		String urlString = getServer()
				+ UrlGetter.getDeleteFolderMembersUrl(folder.getUid(), m.getRole(),
						m.getMemberId());
		String error = "Error while deleting member " + userId + " from folder " + folder + ": ";
		try {
			HttpRESTResponse resp = delete(urlString);
			if (resp.getStatus() == 204) {
				return "";
			}
			return error + resp;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return error + e.getMessage();
		}
	}

	/**
	 * Builds a feed with id "ca:/applications/<uid>/roles" and one role entry per role. The
	 * entries are created detached and are attached only when a member with that role appears.
	 * Example: members with roles "4" and "1" yield manager and reader entries and no editor
	 * entry.
	 */
	public Element createFolderMembersEntry(FolderTO folder, List<MemberTO> members) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element feed = XMLParsingClass.createElement(doc, "feed", doc);
		feed.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		feed.setAttribute("xmlns:ca",
				"http://www.ibm.com/xmlns/prod/composite-applications/v1.0");
		Element fid = XMLParsingClass.createElement(feed, "id", doc);
		String idString = "ca:/applications/" + folder.getUid() + "/roles";
		fid.setTextContent(idString);
		List<Element> roles = new ArrayList<Element>();
		List<Element> entries = new ArrayList<Element>();

		// Positions 0, 1 and 2 hold manager, editor and reader; the role-code mapping below
		// indexes into entries and roles by these positions.
		for (int i = 0; i < 3; ++i) {
			String roleString = i == 0 ? "manager" : (i == 1) ? "editor" : "reader";
			Element entry = doc.createElement("entry");
			entries.add(entry);
			Element id = XMLParsingClass.createElement(entry, "id", doc);
			id.setTextContent(idString + "/" + roleString);

			Element content = XMLParsingClass.createElement(entry, "content", doc);
			content.setAttribute("type", "application/xml");
			Element role = XMLParsingClass.createElement(content, "role", doc);
			roles.add(role);
			role.setAttribute("xmlns",
					"http://www.ibm.com/xmlns/prod/composite-applications/v1.0");
			role.setAttribute("ca:id", roleString + "@" + folder.getUid());
			role.setAttribute("xmlns:ca",
					"http://www.ibm.com/xmlns/prod/composite-applications/v1.0");
			role.setAttribute("ca:type", roleString);
		}
		int index;

		// role codes: 4 = manager, 3 = editor, 1 = reader; each role entry is added to the feed once
		for (MemberTO m : members) {
			index = -1;
			if ("4".equals(m.getRole()))
				index = 0;
			else if ("3".equals(m.getRole()))
				index = 1;
			else if ("1".equals(m.getRole())) {
				index = 2;
			}
			// Entries enter the feed in the order their role first appears among the members, and
			// the null marker stops a second append.
			Element entry = entries.get(index);
			if (entry != null) {
				feed.appendChild(entry);
				entries.set(index, null);
			}

			// The member is added to the role element even after its entry is in the feed, since
			// both are the same DOM nodes.
			Element member = XMLParsingClass.createElement(roles.get(index), "member", doc);
			member.setAttribute("ca:id", m.getMemberId());
			member.setAttribute("ca:type", m.isGroup() ? "group" : "user");
		}

		return feed;
	}

	/**
	 * Posts the entry from createFolderEntry and, on 201, reads the parsed response through
	 * getDoc(). The uid is the text after the last colon of /entry/id, so "urn:x:ABC" gives "ABC",
	 * and /entry/title becomes the name. A missing colon, a missing id node or any status other
	 * than 201 throws with the server response in the message.
	 */
	private FolderTO postFolderCreation(FolderTO folder, String urlString) throws Exception {
		List<String[]> headers = getApplicationAtomXmlHeader();

		Element entry = createFolderEntry(folder);
		HttpRESTResponse resp = post(urlString, headers, XMLParsingClass.nodeToString(entry),
				HttpRESTResponse.RETURN_IN_DOCUMENT);
		if (resp.getStatus() == 201) {
			Node idNode = XPathAPI.selectSingleNode(getDoc(), "/entry/id");
			if (idNode != null) {
				FolderTO ret = new FolderTO();

				String id = idNode.getTextContent();
				int startIndex = id.lastIndexOf(':');
				if (startIndex != -1) {
					ret.setUid(id.substring(startIndex + 1));
				} else {
					throw new Exception("Unexpected return: id is " + id + "; server return is "
							+ XMLParsingClass.nodeToString(getDoc()));
				}

				String title = XPathAPI.selectSingleNode(getDoc(), "/entry/title").getTextContent();
				ret.setName(title);

				log.trace("posted folder " + ret);
				return ret;
			}
			throw new Exception("There is no id-node in the server response. Response: "
					+ XMLParsingClass.nodeToString(getDoc()));
		}

		throw new Exception("Unsuccessful POST operation. Server response: " + resp);
	}

	/**
	 * Same flow as createFolder but posts to the community folder URL; failures are rethrown with
	 * the community uuid in the message.
	 */
	public FolderTO createCommunityFolder(FolderTO folder, String communityUuid) throws Exception {
		log.trace("entering(" + folder + "," + communityUuid + ")");
		String urlString = getServer() + UrlGetter.postCommunityFolder(communityUuid);
		try {
			return postFolderCreation(folder, urlString);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new Exception("Could not create community folder " + folder + " for community "
					+ communityUuid + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Builds an Atom entry with category "collection"; the folder name goes into both the td
	 * label, flagged makeUnique="true", and the title, and the description becomes a text summary.
	 */
	private static Element createFolderEntry(FolderTO folder) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement(doc, "entry", doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		Element cat = XMLParsingClass.createElement(entry, "category", doc);
		cat.setAttribute("term", "collection");
		cat.setAttribute("label", "collection");
		cat.setAttribute("scheme", "tag:ibm.com,2006:td/type");
		Element label = XMLParsingClass.createElement(entry, "label", doc);
		label.setAttribute("xmlns", "urn:ibm.com/td");
		label.setAttribute("makeUnique", "true");
		label.setTextContent(folder.getName());
		Element title = XMLParsingClass.createElement(entry, "title", doc);
		title.setTextContent(folder.getName());
		Element summary = XMLParsingClass.createElement(entry, "summary", doc);
		summary.setAttribute("type", "text");
		summary.setTextContent(folder.getDescription());
		return entry;
	}

	/**
	 * Adds every non-null file to the folder in one POST with an empty body, carrying the shared
	 * nonce. Returns "" for statuses 200 to 204 and otherwise returns an error message.
	 */
	public String addFilesToFolder(List<FileTO> files, FolderTO communityFolder,
			boolean withNonceLoaded) {
		log.trace("entering");

		String urlString = getServer() + UrlGetter.postFilesToFolder(communityFolder.getUid());

		// The first itemId is joined with "?" and later ones with "&": files [A, null, B] give
		// "...?itemId=A&itemId=B", with the null skipped.
		int baseLength = urlString.length();
		for (int i = 0; i < files.size(); ++i) {
			FileTO f = files.get(i);
			if (f != null) {
				urlString = urlString + (urlString.length() == baseLength ? "?" : "&") + "itemId=" + f.getUid();
			}
		}

		List<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[] { "X-Update-Nonce", xUpdateNonce });

		try {
			HttpRESTResponse resp = post(urlString, headers, "", HttpRESTResponse.RETURN_IN_STRING);
			if (resp.getStatus() == 400) {
				// The header map is searched under both spellings, since the key's case depends on
				// how the response headers were stored.
				List<String> returnedNonce = resp.getHeaders().get("X-Update-Nonce");
				if ((returnedNonce == null) || (returnedNonce.isEmpty())) {
					returnedNonce = resp.getHeaders().get("x-update-nonce");
				}

				// retry once with the nonce the server handed back
				if (!withNonceLoaded) {
					// Retrying only when the returned nonce differs avoids repeating an identical
					// request, and passing true keeps the retry from retrying again.
					if ((returnedNonce != null) && (returnedNonce.size() > 0)
							&& (!returnedNonce.get(0).equals(xUpdateNonce))) {
						this.xUpdateNonce = returnedNonce.get(0);
						log.trace("updated nonce to " + this.xUpdateNonce);
						return addFilesToFolder(files, communityFolder, true);
					}

				}

			}

			// Any status outside 200 to 204, including a 400 that was not retried, is thrown here
			// and turned into the returned message by the catch below.
			if ((resp.getStatus() < 200) || (resp.getStatus() > 204)) {
				throw new Exception("Server returned error " + resp.toString());
			}
			log.trace("leaving");
			return "";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			log.trace("leaving");
			return "Could not add files " + files + " to folder " + communityFolder + ": "
					+ e.getMessage();
		}
	}

	/**
	 * The current nonce, tag names and creation date go into the URL, and the body is the raw file
	 * bytes. Returns null on 409, throws on quota errors and on statuses other than 200 and 201,
	 * and on success builds a FileTO from the response document and Location header.
	 */
	public FileTO createCommunityFile(FileTO file, String communityUuid) throws Exception {
		log.trace("entering(" + file + "," + communityUuid + ")");

		List<String> tags = new ArrayList<String>();
		for (TagTO tag : file.getTags())
			tags.add(tag.getName());
		String urlString = getServer()
				+ UrlGetter.postCommunityFiles(communityUuid, xUpdateNonce, tags,
						file.getCreationDateLong());

		List<String[]> headers = new ArrayList<String[]>();

		// strip non-ASCII characters (after decomposing accents) for the slug header
		String filename = file.getName();
		// Decomposing first keeps base letters: "Café.txt" becomes "Cafe" plus a combining accent
		// plus ".txt", and removing non-ASCII leaves "Cafe.txt", which is also used as the
		// returned file's name.
		filename = Normalizer.normalize(filename, Normalizer.Form.NFD);
		String resultString = filename.replaceAll("[^\\x00-\\x7F]", "");
		log.trace("slug: " + resultString);
		log.trace("xUpdateNonce: " + xUpdateNonce);
		headers.add(new String[] { "Slug", resultString });
		headers.add(new String[] { "X-Update-Nonce", xUpdateNonce });

		// The content type comes from the original, unstripped file name.
		headers.add(new String[] { "Content-Type",
				StreamUtils.getMimetypeFromFile(file.getName()) });
		try {
			ByteArrayInputStream bin = new ByteArrayInputStream(file.getByteContent());
			HttpRESTResponse resp = post(urlString, headers, bin, HttpRESTResponse.RETURN_IN_DOCUMENT);
			if (resp.getStatus() == 409) {
				return null;
			}
			if ((resp.getStatus() == 403) && (resp.getStringResponse() != null)
					&& (resp.getStringResponse()
							.contains("<td:errorCode>QuotaViolation</td:errorCode>"))) {
				throw new Exception("Community library is too small.");
			}
			// Only 200 and 201 get past this check.
			if ((resp.getStatus() < 200) || (resp.getStatus() > 201)) {
				log.error("Unexpected server response: " + resp);
				throw new StatusCodeException(resp.getStatus());
			}
			// A 200 with a new nonce stores it and posts the whole file again; a 200 with the same
			// nonce falls through and is handled like 201.
			if (resp.getStatus() == 200) {
				List<String> returnedNonce = resp.getHeaders().get("X-Update-Nonce");
				if ((returnedNonce != null) && (returnedNonce.size() > 0)
						&& (!returnedNonce.get(0).equals(xUpdateNonce))) {
					this.xUpdateNonce = returnedNonce.get(0);
					return createCommunityFile(file, communityUuid);
				}

			}

			FileTO ret = new FileTO();
			ret.setName(resultString);
			ret.setTags(file.getTags());
			// The uid is read from /entry/uuid of the response document.
			Node uuid = XPathAPI.selectSingleNode(getDoc(), "/entry/uuid");
			ret.setUid(uuid.getTextContent());

			String location = resp.getLocation();
			String communityLibraryId = "";
			// The library id is the segment after "/library/" up to the next slash:
			// ".../library/L1/document/D/entry" gives "L1". Without "/library/" it stays "". The
			// same value is set as both library name and uuid.
			String[] split = location.split("/library/");
			if (split.length > 1) {
				communityLibraryId = split[1].substring(0, split[1].indexOf('/'));
			}

			log.trace("Library: " + communityLibraryId);
			ret.setLibraryName(communityLibraryId);
			ret.setLibraryUuid(communityLibraryId);

			return ret;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new Exception("Could not post file " + file + " to communtiy " + communityUuid
					+ ": " + e.getMessage());
		}
	}

	/**
	 * Builds a multipart/form-data body as a string. It holds the file part, then fixed
	 * propagate=true and notification=on parts, a label with the file name, one addToCollection
	 * part per folder, one tag part per tag, visibility "public" for 1 and "private" for anything
	 * else, an optional nonce, and the closing boundary. Files without byte content are rejected.
	 */
	private static String createMultipartFilePost(FileTO file, short visibility, String nonce,
			List<FolderTO> folders, String boundary) throws Exception {
		StringBuilder ret = new StringBuilder();

		if (file.getByteContent() == null) {
			throw new Exception("The file " + file + " needs a byte content");
		}

		ret.append(createMultipart(boundary, "file\"; filename=\"" + file.getName()));

		ret.append("Content-Type: " + file.getMimeType() + newLine + newLine);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(file.getByteContent(), 0, file.getByteContent().length);

		// The file bytes are decoded as UTF-8 and inserted into the body as text.
		ret.append(out.toString("UTF-8"));
		ret.append("\r\n");

		ret.append(createMultipart(boundary, "propagate"));
		ret.append("\r\n" + "true" + "\r\n");

		ret.append(createMultipart(boundary, "notification"));
		ret.append("\r\n" + "on" + "\r\n");

		ret.append(createMultipart(boundary, "label"));
		ret.append("\r\n" + file.getName() + "\r\n");

		if (folders != null) {
			for (FolderTO f : folders) {
				ret.append(createMultipart(boundary, "addToCollection"));
				ret.append("\r\n" + f.getUid() + "\r\n");
			}
		}

		if (file.getTags() != null) {
			for (TagTO t : file.getTags()) {
				ret.append(createMultipart(boundary, "tag"));
				ret.append("\r\n" + t.getName() + "\r\n");
			}

		}

		ret.append(createMultipart(boundary, "visibility"));
		ret.append("\r\n" + ((visibility == 1) ? "public" : "private") + "\r\n");

		if (nonce != null) {
			ret.append(createMultipart(boundary, "nonce"));
			ret.append("\r\n" + nonce + "\r\n");
		}

		ret.append("--" + boundary + "--");

		return ret.toString();
	}

	/**
	 * Returns the boundary line and the disposition header only. Callers append "\r\n" before each
	 * value to produce the blank line, so ("B", "tag") plus "\r\nfoo\r\n" yields "--B", the
	 * header, an empty line, then "foo".
	 */
	private static String createMultipart(String boundary, String name) {
		StringBuilder ret = new StringBuilder("--" + boundary + "\r\n");
		ret.append("Content-Dispostion: form-data; name=\"" + name + "\"" + "\r\n");
		return ret.toString();
	}

	private int getFilesNotImplemented(List<FileTO> ret, List<FilterTO> parameters, int start,
			int pageSize, String sortOrder, boolean sortAscending) {
		return 0;
	}
}
