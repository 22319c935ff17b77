// Stand-in for the Blogs, Wikis, Files, Forums and Activities REST/Atom APIs: creating content in their databases, trashing, purging and sharing files, community folders, wiki pages, their content and comments.
package standin;

import static standin.RestCall.esc;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Routes each request by method and path, matched in a fixed order, to a handler that writes rows
 * straight into the feature's database tables through call.update and answers with a status and a
 * small Atom, JSON or text body. serve tries the DELETE, PUT and GET routes first, returns false
 * for any other non-POST request, and then picks the POST creator, returning false when no path
 * matches so the caller can try other handlers. Ids move between dashed uuid text, undashed hex
 * from newId and binary keys from bytes, and dashed turns binary keys back into text. Wiki and
 * Files content is kept as files under the folder that content derives from the file id, so the
 * FILE_ID column and that file must change together.
 */
class ContentRest {

	private static final Pattern BLOG = Pattern.compile("/blogs/([^/]+)/api/(entries|comments)");
	private static final Pattern WIKI = Pattern.compile("/wikis/basic/api/wiki/([^/]+)(/feed|/page/([^/]+)/entry)");
	private static final Pattern BLOGS = Pattern.compile("/blogs/([^/]+)/api/blogs");
	private static final Pattern BLOG_ENTRY = Pattern.compile("/blogs/([^/]+)/api/entries/([^/]+)");
	private static final Pattern BLOG_INSTANCE = Pattern.compile("/blogs/[^/]+/api/blogs/([^/]+)");
	private static final Pattern LIBRARY = Pattern.compile("/files/basic/api/library/([^/]+)/feed");
	private static final Pattern DOCUMENT = Pattern.compile("/files/basic/api/library/([^/]+)/(document|view/recyclebin)/([^/]+)/entry");
	private static final Pattern PAGE_FEED = Pattern.compile("/wikis/basic/api/wiki/([^/]+)/page/([^/]+)/feed");
	private static final Pattern PAGE_MEDIA = Pattern.compile("/wikis/basic/api/wiki/([^/]+)/page/([^/]+)/media");
	private static final Pattern COMMUNITY = Pattern.compile("/files/basic/api/community(collection|library)/([^/]+)/feed");
	private static final Pattern COLLECTION = Pattern.compile("/files/basic/api/collection/([^/]+)/feed");
	private static final Pattern FOLDER = Pattern.compile("/files/basic/api/collection/([^/]+)/entry");
	private static final Pattern ROLES = Pattern.compile("/wikis/basic/api/wiki/([^/]+)/roles");
	private static final String TD = "xmlns:td=\"urn:ibm.com/td\"";

	static boolean serve(RestCall call) throws Exception {
		Matcher m;
		if (call.method.equals("DELETE") && (m = DOCUMENT.matcher(call.path)).matches()) {
			deleteFile(call, m.group(1), m.group(3), m.group(2).equals("document"));
			return true;
		}
		if (call.method.equals("PUT") && "true".equals(call.query.get("undelete")) && (m = DOCUMENT.matcher(call.path)).matches()) {
			int n = call.update("UPDATE FILES.MEDIA SET TRASHED_STATE = 0, TRASHED_AT = NULL, SYS_LAST_UPDATE = ? WHERE ID = ? AND LIBRARY_ID = ? AND TRASHED_STATE = 1",
					RestCall.now(), bytes(m.group(3)), bytes(m.group(1)));
			call.send(n == 0 ? 404 : 200, "text/plain", n == 0 ? "No file in the trash " + m.group(3) + " in library " + m.group(1) : "");
			return true;
		}
		if (call.method.equals("DELETE") && (m = FOLDER.matcher(call.path)).matches()) {
			for (String table : new String[] { "COLLECTION_TO_MEDIA", "USER_TO_COLLECTION_ROLE", "GROUP_TO_COLLECTION_ROLE" }) {
				call.update("DELETE FROM FILES." + table + " WHERE COLLECTION_ID = ?", bytes(m.group(1)));
			}
			int n = call.update("DELETE FROM FILES.\"COLLECTION\" WHERE ID = ?", bytes(m.group(1)));
			call.send(n == 0 ? 404 : 204, "text/plain", n == 0 ? "No folder " + m.group(1) : "");
			return true;
		}
		if (call.method.equals("DELETE") && call.path.equals("/activities/service/atom2/activitynode")) {
			// the server moves the node to the trash
			int n = call.update("UPDATE ACTIVITIES.OA_NODE SET ISDELETED = 1, LASTMOD = ? WHERE NODEUUID = ? AND ISDELETED = 0", RestCall.now(),
					call.query.get("activityNodeUuid"));
			call.send(n == 0 ? 404 : 204, "text/plain", n == 0 ? "No activity node " + call.query.get("activityNodeUuid") : "");
			return true;
		}
		if (call.method.equals("PUT") && call.path.equals("/activities/service/atom2/activitynode")) {
			// the node's title, content and position from the entry (plain or the first part of a multipart body)
			Element e = call.atomPart();
			int n = e == null ? 0 : call.update("UPDATE ACTIVITIES.OA_NODE SET NAME = COALESCE(?, NAME), DESCRIPTION = COALESCE(?, DESCRIPTION), NPOSITION = COALESCE(?, NPOSITION),"
					+ " LASTMOD = ? WHERE NODEUUID = ? AND ISDELETED = 0", RestCall.text(e, "title"), RestCall.text(e, "content"),
					RestCall.text(e, "position") == null ? null : Long.valueOf(RestCall.text(e, "position")), RestCall.now(), call.query.get("activityNodeUuid"));
			call.send(n == 0 ? 404 : 200, "text/plain", n == 0 ? "No activity node " + call.query.get("activityNodeUuid") : "");
			return true;
		}
		if (call.method.matches("POST|DELETE") && call.path.equals("/activities/service/atom2/acl")) {
			activityMember(call, call.query.get("activityUuid"));
			return true;
		}
		if (call.method.equals("PUT") && (m = BLOG_INSTANCE.matcher(call.path)).matches()) {
			updateBlog(call, m.group(1));
			return true;
		}
		if ((call.method.equals("PUT") || call.method.equals("DELETE")) && (m = BLOG_ENTRY.matcher(call.path)).matches()) {
			String entry = m.group(2);
			if (call.row("SELECT 1 FROM BLOGS.WEBLOGENTRY WHERE ID = ? AND WEBSITEID IN (SELECT ID FROM BLOGS.WEBSITE WHERE HANDLE = ?)", entry, m.group(1)) == null) {
				call.send(404, "text/plain", "No entry " + entry + " in blog " + m.group(1));
			} else if (call.method.equals("PUT")) {
				Element e = call.xml();
				call.update("UPDATE BLOGS.WEBLOGENTRY SET TITLE = COALESCE(?, TITLE), TEXT = COALESCE(?, TEXT), UPDATETIME = ? WHERE ID = ?",
						RestCall.text(e, "title"), RestCall.text(e, "content"), RestCall.now(), entry);
				call.send(200, "text/plain", "");
			} else {
				call.update("DELETE FROM BLOGS.ROLLER_COMMENT_RATING WHERE COMMENTID IN (SELECT ID FROM BLOGS.ROLLER_COMMENT WHERE ENTRYID = ?)", entry);
				for (String table : new String[] { "ROLLER_COMMENT", "ROLLER_WEBLOGENTRY_RATING", "ROLLER_WEBLOGENTRYTAG", "WEBLOGENTRY" }) {
					call.update("DELETE FROM BLOGS." + table + " WHERE " + (table.equals("WEBLOGENTRY") ? "ID" : "ENTRYID") + " = ?", entry);
				}
				call.send(204, "text/plain", "");
			}
			return true;
		}
		if (call.path.equals("/files/basic/api/shares/feed") && call.method.matches("POST|DELETE")) {
			share(call);
			return true;
		}
		if (call.method.equals("PUT") && (m = WIKI.matcher(call.path)).matches() && m.group(3) != null) {
			updatePage(call, RestStandIn.decode(m.group(1)), RestStandIn.decode(m.group(3)));
			return true;
		}
		if ((m = PAGE_MEDIA.matcher(call.path)).matches() && call.method.matches("GET|PUT")) {
			pageContent(call, RestStandIn.decode(m.group(1)), RestStandIn.decode(m.group(2)));
			return true;
		}
		if (call.method.matches("GET|PUT") && call.path.equals("/forums/atom/topic")) {
			topic(call, call.query.get("topicUuid"));
			return true;
		}
		if (call.method.matches("POST|DELETE") && call.path.equals("/forums/atom/acl")) {
			forumMember(call, call.query.get("forumUuid"));
			return true;
		}
		if (!call.method.equals("POST")) {
			return false;
		}
		if ((m = BLOGS.matcher(call.path)).matches()) {
			blog(call, m.group(1));
		} else if ((m = BLOG.matcher(call.path)).matches()) {
			Map<String, Object> blog = call.row("SELECT * FROM BLOGS.WEBSITE WHERE HANDLE = ?", m.group(1));
			if (blog == null) {
				call.send(404, "text/plain", "No blog with handle " + m.group(1));
			} else if (m.group(2).equals("entries")) {
				blogEntry(call, blog);
			} else {
				blogComment(call, blog);
			}
		} else if (call.path.equals("/blogs/roller-services/json/createIdeationBlog")) {
			ideationBlog(call);
		} else if ((m = ROLES.matcher(call.path)).matches()) {
			wikiRoles(call, m.group(1));
		} else if (call.path.equals("/wikis/basic/api/wikis/feed")) {
			wiki(call);
		} else if ((m = WIKI.matcher(call.path)).matches()) {
			wikiPage(call, m.group(1), m.group(3));
		} else if ((m = PAGE_FEED.matcher(call.path)).matches() && call.atomPart() != null) {
			pageComment(call, RestStandIn.decode(m.group(1)), RestStandIn.decode(m.group(2)));
		} else if ((m = LIBRARY.matcher(call.path)).matches()) {
			file(call, m.group(1));
		} else if ((m = COMMUNITY.matcher(call.path)).matches()) {
			Map<String, Object> library = call.row("SELECT RAWTOHEX(ID) AS ID FROM FILES.LIBRARY WHERE EXTERNAL_CONTAINER_ID = ?", m.group(2));
			if (library == null) {
				call.send(404, "text/plain", "No library of community " + m.group(2));
			} else if (m.group(1).equals("library")) {
				file(call, (String) library.get("ID"));
			} else {
				folder(call, m.group(2), (String) library.get("ID"));
			}
		} else if ((m = COLLECTION.matcher(call.path)).matches()) {
			collection(call, m.group(1));
		} else if (call.path.equals("/forums/atom/forums")) {
			forum(call, call.query.get("communityUuid"));
		} else if (call.path.equals("/forums/atom/topics")) {
			forumTopic(call, call.query.get("forumUuid"));
		} else if (call.path.equals("/forums/atom/replies") || call.path.equals("/forums/atom/reply")) {
			forumReply(call, call.query.getOrDefault("topicUuid", call.query.get("replyUuid")));
		} else if (call.path.equals("/activities/service/atom2/activities")) {
			activity(call);
		} else if (call.path.equals("/activities/service/atom2/activity")) {
			activityNode(call, call.query.get("activityUuid"));
		} else {
			return false;
		}
		return true;
	}

	/** The acting user's id in a feature's member table, looked up by the directory id. */
	static Object memberId(RestCall call, String sql) throws Exception {
		Map<String, Object> row = call.personGuid() == null ? null : call.row(sql, call.personGuid());
		return row == null ? null : row.values().iterator().next();
	}

	/** The binary id of a uuid, with or without dashes. */
	static byte[] bytes(String id) {
		return HexFormat.of().parseHex(id.replace("-", ""));
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void blog(RestCall call, String homeblog) throws Exception {
		Element e = call.xml();
		String name = RestCall.text(e, "title");
		String handle = RestCall.text(e, "handle");
		if (handle == null || handle.isEmpty()) {
			handle = name == null ? newId() : name.toLowerCase().replaceAll("[^a-z0-9]+", "");
		}
		if (call.row("SELECT 1 FROM BLOGS.WEBSITE WHERE HANDLE = ?", handle) != null) {
			call.send(409, "text/plain", "A blog with the handle " + handle + " exists already.");
			return;
		}
		String id = RestCall.uuid();
		Map<String, Object> user = call.personGuid() == null ? null : call.row("SELECT ID, ORG_ID FROM BLOGS.ROLLERUSER WHERE EXTID = ?", call.personGuid());
		String type = RestCall.type(e);
		call.update("INSERT INTO BLOGS.WEBSITE (ID, NAME, DESCRIPTION, HANDLE, USERID, ISACTIVE, DATECREATED, LASTMODIFIED, SITE_TYPE, STATUS, EDITORTHEME, ORG_ID)"
				+ " VALUES (?, ?, ?, ?, ?, 1, ?, ?, ?, 0, 'default', ?)", id, name, RestCall.text(e, "summary"), handle, user == null ? null : user.get("ID"),
				RestCall.now(), RestCall.now(), "communityblog".equals(type) ? 1 : "ideationblog".equals(type) ? 9 : 0, user == null ? null : user.get("ORG_ID"));
		if (user != null) {
			call.update("INSERT INTO BLOGS.ROLLER_USER_PERMISSIONS (ID, WEBSITEID, USER_ID, PERMISSION_MASK) VALUES (?, ?, ?, 15)", RestCall.uuid(), id, user.get("ID"));
		}
		for (String tag : RestCall.tags(e)) {
			call.update("INSERT INTO BLOGS.ROLLER_WEBSITETAG (ID, WEBSITEID, NAME) VALUES (?, ?, ?)", RestCall.uuid(), id, tag.toLowerCase());
		}
		call.created("/blogs/" + homeblog + "/api/blogs/" + id, "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"" + RestCall.SNX
				+ "\"><id>urn:lsid:ibm.com:blogs:blog-" + id + "</id><title type=\"text\">" + esc(name) + "</title><snx:handle>" + esc(handle)
				+ "</snx:handle></entry>");
	}

	/** An ideation blog (type 9) of the community asscoId with the acting user as its owner, as the blog page's JSON call makes it. */
	private static void ideationBlog(RestCall call) throws Exception {
		String handle = call.query.get("handle");
		if (call.row("SELECT 1 FROM BLOGS.WEBSITE WHERE HANDLE = ?", handle) != null) {
			call.send(409, "application/json", "{\"success\":false,\"error\":\"A blog with the handle " + handle + " exists already.\"}");
			return;
		}
		String id = RestCall.uuid();
		Map<String, Object> user = call.personGuid() == null ? null : call.row("SELECT ID, ORG_ID FROM BLOGS.ROLLERUSER WHERE EXTID = ?", call.personGuid());
		call.update("INSERT INTO BLOGS.WEBSITE (ID, NAME, DESCRIPTION, HANDLE, USERID, ISACTIVE, DATECREATED, LASTMODIFIED, SITE_TYPE, STATUS, EDITORTHEME, ORG_ID)"
				+ " VALUES (?, ?, ?, ?, ?, 1, ?, ?, 9, 0, 'default', ?)", id, call.query.get("name"), call.query.get("description"), handle,
				user == null ? null : user.get("ID"), RestCall.now(), RestCall.now(), user == null ? null : user.get("ORG_ID"));
		call.update("INSERT INTO BLOGS.WEBSITEASSOC (ID, WEBSITEID, ASSOCID) VALUES (?, ?, ?)", RestCall.uuid(), id, call.query.get("asscoId"));
		if (user != null) {
			call.update("INSERT INTO BLOGS.ROLLER_USER_PERMISSIONS (ID, WEBSITEID, USER_ID, PERMISSION_MASK) VALUES (?, ?, ?, 15)", RestCall.uuid(), id, user.get("ID"));
		}
		for (String tag : call.query.getOrDefault("tagsAsString", "").split(" ")) {
			if (!tag.isEmpty()) {
				call.update("INSERT INTO BLOGS.ROLLER_WEBSITETAG (ID, WEBSITEID, NAME) VALUES (?, ?, ?)", RestCall.uuid(), id, tag.toLowerCase());
			}
		}
		call.send(200, "application/json", "{\"success\":true,\"id\":\"" + id + "\"}");
	}

	/** Title, summary, tags and members (authors as owners, contributors as authors or limited) as sent; the acting user's own access stays. */
	private static void updateBlog(RestCall call, String id) throws Exception {
		if (call.row("SELECT 1 FROM BLOGS.WEBSITE WHERE ID = ?", id) == null) {
			call.send(404, "text/plain", "No blog " + id);
			return;
		}
		Element e = call.xml();
		call.update("UPDATE BLOGS.WEBSITE SET NAME = COALESCE(?, NAME), DESCRIPTION = ?, LASTMODIFIED = ? WHERE ID = ?", RestCall.text(e, "title"),
				RestCall.text(e, "summary"), RestCall.now(), id);
		call.update("DELETE FROM BLOGS.ROLLER_WEBSITETAG WHERE WEBSITEID = ?", id);
		for (String tag : RestCall.tags(e)) {
			call.update("INSERT INTO BLOGS.ROLLER_WEBSITETAG (ID, WEBSITEID, NAME) VALUES (?, ?, ?)", RestCall.uuid(), id, tag.toLowerCase());
		}
		Object self = memberId(call, "SELECT ID FROM BLOGS.ROLLERUSER WHERE EXTID = ?");
		call.update("DELETE FROM BLOGS.ROLLER_USER_PERMISSIONS WHERE WEBSITEID = ? AND USER_ID <> COALESCE(?, '')", id, self);
		for (String role : new String[] { "author", "contributor" }) {
			for (Element p : RestCall.all(e, role)) {
				Map<String, Object> user = call.row("SELECT ID FROM BLOGS.ROLLERUSER WHERE EXTID = ?", RestCall.text(p, "userid"));
				if (user != null && !user.get("ID").equals(self)) {
					call.update("INSERT INTO BLOGS.ROLLER_USER_PERMISSIONS (ID, WEBSITEID, USER_ID, PERMISSION_MASK) VALUES (?, ?, ?, ?)", RestCall.uuid(), id,
							user.get("ID"), role.equals("author") ? 15 : "yes".equals(RestCall.text(p, "limited")) ? 3 : 7);
				}
			}
		}
		call.send(200, "text/plain", "");
	}

	private static void blogEntry(RestCall call, Map<String, Object> blog) throws Exception {
		Element e = call.xml();
		String id = RestCall.uuid();
		Object user = memberId(call, "SELECT ID FROM BLOGS.ROLLERUSER WHERE EXTID = ?");
		String title = RestCall.text(e, "title");
		call.update("INSERT INTO BLOGS.WEBLOGENTRY (ID, WEBSITEID, USERID, TITLE, ANCHOR, TEXT, PUBTIME, UPDATETIME, STATUS, ALLOWCOMMENTS, COMMENTDAYS,"
				+ " ISGRADUATED, RATINGCOUNT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'POSTED', 1, 0, 0, 0)", id, blog.get("ID"), user, title,
				title == null ? id : title.toLowerCase().replaceAll("[^a-z0-9]+", "_"), RestCall.text(e, "content"), RestCall.now(), RestCall.now());
		for (String tag : RestCall.tags(e)) {
			call.update("INSERT INTO BLOGS.ROLLER_WEBLOGENTRYTAG (ID, ENTRYID, USERID, NAME, WEBSITEID) VALUES (?, ?, ?, ?, ?)",
					RestCall.uuid(), id, user, tag.toLowerCase(), blog.get("ID"));
		}
		call.update("UPDATE BLOGS.WEBSITE SET LASTMODIFIED = ? WHERE ID = ?", RestCall.now(), blog.get("ID"));
		call.created("/blogs/" + blog.get("HANDLE") + "/api/entries/" + id, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:blogs:entry-"
				+ id + "</id><title type=\"text\">" + esc(title) + "</title></entry>");
	}

	private static void blogComment(RestCall call, Map<String, Object> blog) throws Exception {
		Element e = call.xml();
		Element reply = RestCall.child(e, "in-reply-to");
		String ref = reply == null ? "" : reply.getAttribute("ref");
		String parent = ref.contains(":comment-") ? ref.substring(ref.indexOf(":comment-") + 9) : null;
		String entry = ref.contains(":entry-") ? ref.substring(ref.indexOf(":entry-") + 7) : null;
		if (parent != null) {
			Map<String, Object> p = call.row("SELECT ENTRYID FROM BLOGS.ROLLER_COMMENT WHERE ID = ?", parent);
			entry = p == null ? null : (String) p.get("ENTRYID");
		}
		if (entry == null || call.row("SELECT 1 FROM BLOGS.WEBLOGENTRY WHERE ID = ? AND WEBSITEID = ?", entry, blog.get("ID")) == null) {
			call.send(404, "text/plain", "No entry for in-reply-to " + ref);
			return;
		}
		String id = RestCall.uuid();
		call.update("INSERT INTO BLOGS.ROLLER_COMMENT (ID, ENTRYID, WEBSITEID, USERID, NAME, CONTENT, POSTTIME, RATINGCOUNT, REPLYTO) VALUES (?, ?, ?, ?, ?, ?, ?, 0, ?)",
				id, entry, blog.get("ID"), memberId(call, "SELECT ID FROM BLOGS.ROLLERUSER WHERE EXTID = ?"),
				call.person == null ? null : call.person.get("PROF_DISPLAY_NAME"), RestCall.text(e, "content"), RestCall.now(), parent);
		call.created("/blogs/" + blog.get("HANDLE") + "/api/comments/" + id, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:blogs:comment-"
				+ id + "</id></entry>");
	}

	private static void wiki(RestCall call) throws Exception {
		Element e = call.xml();
		String title = RestCall.text(e, "title");
		String label = RestCall.text(e, "label");
		label = label == null || label.isEmpty() ? title : label;
		if (label == null || call.row("SELECT 1 FROM WIKIS.LIBRARY WHERE \"LABEL\" = ?", label) != null) {
			call.send(409, "text/plain", "A wiki with the label " + label + " exists already.");
			return;
		}
		String id = newId();
		Object user = memberId(call, "SELECT ID FROM WIKIS.\"USER\" WHERE DIRECTORY_ID = ?");
		call.update("INSERT INTO WIKIS.LIBRARY (ID, \"TYPE\", TITLE, LOWERCASE_TITLE, SUMMARY, \"LABEL\", STATE, \"SIZE\", REMOVED_SIZE, SHARING_INTENT,"
				+ " VISIBILITY_COMPUTED, PRE_MODERATION_ENABLED, POST_MODERATION_ENABLED, THEME_NAME, OWNER_USER_ID, LAST_UPDATE_USER_ID, CREATE_DATE,"
				+ " LAST_UPDATE, SYS_CREATE_DATE, SYS_LAST_UPDATE, POLICY_ID) VALUES (?, 3, ?, ?, ?, ?, 0, 0, 0, 0, 1, 0, 0, 'default', ?, ?, ?, ?, ?, ?,"
				+ " (SELECT MIN(ID) FROM WIKIS.POLICY))",
				bytes(id), title, title == null ? null : title.toLowerCase(), RestCall.text(e, "summary"), label, user, user,
				RestCall.now(), RestCall.now(), RestCall.now(), RestCall.now());
		// the server gives a new wiki its welcome page
		page(call, bytes(id), "Welcome to " + title, "Welcome to " + title, null, "<div></div>", null);
		call.created("/wikis/basic/api/wiki/" + id + "/entry", "<entry xmlns=\"http://www.w3.org/2005/Atom\" " + TD + "><id>urn:lsid:ibm.com:td:" + id
				+ "</id><td:uuid>" + id + "</td:uuid><td:label>" + esc(label) + "</td:label><title type=\"text\">" + esc(title) + "</title></entry>");
	}

	/** Gives the members of the feed's role entries (manager 4, editor 3, reader 1) their role in the wiki, users and groups by directory id. */
	private static void wikiRoles(RestCall call, String wiki) throws Exception {
		if (call.row("SELECT 1 FROM WIKIS.LIBRARY WHERE ID = ?", bytes(wiki)) == null) {
			call.send(404, "text/plain", "No wiki " + wiki);
			return;
		}
		for (Element role : RestCall.all(call.xml(), "role")) {
			int level = List.of("", "reader", "", "editor", "manager").indexOf(role.getAttribute("ca:type"));
			for (Element m : RestCall.all(role, "member")) {
				boolean user = m.getAttribute("ca:type").equals("user");
				Map<String, Object> member = call.row(user ? "SELECT ID FROM WIKIS.\"USER\" WHERE DIRECTORY_ID = ?" : "SELECT ID FROM WIKIS.\"GROUP\" WHERE DIRECTORY_ID = ?",
						m.getAttribute("ca:id"));
				if (member == null) {
					call.send(400, "text/plain", "No member " + m.getAttribute("ca:id"));
					return;
				}
				call.update(user ? "MERGE INTO WIKIS.USER_TO_LIBRARY_ROLE (USER_ID, LIBRARY_ID, ROLE) KEY (USER_ID, LIBRARY_ID) VALUES (?, ?, ?)"
						: "MERGE INTO WIKIS.GROUP_TO_LIBRARY_ROLE (GROUP_ID, LIBRARY_ID, ROLE) KEY (GROUP_ID, LIBRARY_ID) VALUES (?, ?, ?)", member.get("ID"), bytes(wiki), level);
			}
		}
		call.atom(200, "<feed xmlns=\"http://www.w3.org/2005/Atom\"><id>ca:/applications/" + esc(wiki) + "/roles</id></feed>");
	}

	/**
	 * The wiki (type 2, labelled with the widget instance id) the Wikis server makes for a community's Wiki widget, with its welcome page and the
	 * community's groups: owners (type 4) as managers (role 4), members (type 3) as editors (role 3).
	 */
	static void communityWiki(RestCall call, String community, String widget) throws Exception {
		String id = newId();
		Object user = memberId(call, "SELECT ID FROM WIKIS.\"USER\" WHERE DIRECTORY_ID = ?");
		call.update("INSERT INTO WIKIS.LIBRARY (ID, \"TYPE\", TITLE, LOWERCASE_TITLE, \"LABEL\", STATE, \"SIZE\", REMOVED_SIZE, SHARING_INTENT, VISIBILITY_COMPUTED,"
				+ " PRE_MODERATION_ENABLED, POST_MODERATION_ENABLED, THEME_NAME, EXTERNAL_CONTAINER_ID, EXTERNAL_INSTANCE_ID, OWNER_USER_ID, LAST_UPDATE_USER_ID, CREATE_DATE,"
				+ " LAST_UPDATE, SYS_CREATE_DATE, SYS_LAST_UPDATE, POLICY_ID, ORG_ID) SELECT ?, 2, NAME, LOWER_NAME, ?, 0, 0, 0, 0, 2, 0, 0, 'default',"
				+ " COMMUNITY_UUID, ?, ?, ?, ?, ?, ?, ?, (SELECT MIN(ID) FROM WIKIS.POLICY), ORG_ID FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?",
				bytes(id), widget, widget, user, user, RestCall.now(), RestCall.now(), RestCall.now(), RestCall.now(), community);
		for (int type = 3; type <= 4; type++) {
			String group = newId();
			call.update("INSERT INTO WIKIS.\"GROUP\" (ID, DIRECTORY_ID, NAME, \"TYPE\") SELECT ?, COMMUNITY_UUID, NAME, ? FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?",
					bytes(group), type, community);
			call.update("INSERT INTO WIKIS.GROUP_TO_LIBRARY_ROLE (GROUP_ID, LIBRARY_ID, ROLE) VALUES (?, ?, ?)", bytes(group), bytes(id), type);
		}
		String title = (String) call.row("SELECT NAME FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?", community).get("NAME");
		page(call, bytes(id), "Welcome to " + title, "Welcome to " + title, null, "<div></div>", null);
	}

	private static void wikiPage(RestCall call, String wiki, String parent) throws Exception {
		Map<String, Object> library = wiki.matches("[0-9a-fA-F-]{32,36}")
				? call.row("SELECT ID FROM WIKIS.LIBRARY WHERE ID = ?", bytes(wiki)) : call.row("SELECT ID FROM WIKIS.LIBRARY WHERE \"LABEL\" = ?", wiki);
		if (library == null) {
			call.send(404, "text/plain", "No wiki " + wiki);
			return;
		}
		Element e = call.xml();
		String title = RestCall.text(e, "title");
		String label = RestCall.text(e, "label");
		label = label == null || label.isEmpty() ? title : label;
		if (call.row("SELECT 1 FROM WIKIS.MEDIA WHERE LIBRARY_ID = ? AND \"LABEL\" = ?", library.get("ID"), label) != null) {
			call.send(409, "text/plain", "The wiki has a page " + label + " already.");
			return;
		}
		String id = page(call, library.get("ID"), title, label, RestCall.text(e, "summary"), RestCall.text(e, "content"), parent);
		call.created("/wikis/basic/api/wiki/" + wiki + "/page/" + id + "/entry", "<entry xmlns=\"http://www.w3.org/2005/Atom\" " + TD
				+ "><id>urn:lsid:ibm.com:td:" + id + "</id><td:uuid>" + id + "</td:uuid><td:label>" + esc(label) + "</td:label><title type=\"text\">"
				+ esc(title) + "</title></entry>");
	}

	/** Inserts a wiki page with its navigation entry and its content file; returns its id. */
	private static String page(RestCall call, Object library, String title, String label, String summary, String content, String parent) throws Exception {
		String id = newId();
		Object user = memberId(call, "SELECT ID FROM WIKIS.\"USER\" WHERE DIRECTORY_ID = ?");
		call.update("INSERT INTO WIKIS.MEDIA (ID, LIBRARY_ID, LIBRARY_TYPE, OWNER_USER_ID, LAST_UPDATE_USER_ID, TITLE, \"LABEL\", SUMMARY, MIME_TYPE,"
				+ " FILE_EXTENSION, FILE_SIZE, TOTAL_SIZE, CURRENT_REVISION_NUMBER, REVISION_CNT, TRASHED_STATE, \"TYPE\", VISIBILITY, VISIBILITY_COMPUTED, SHARING_INTENT,"
				+ " CREATE_DATE, LAST_UPDATE, SYS_CREATE_DATE, SYS_LAST_UPDATE) VALUES (?, ?, 2, ?, ?, ?, ?, ?, 'text/html', 'html', ?, ?, 1, 1, 0, 0, 2, 2, 0, ?, ?, ?, ?)",
				bytes(id), library, user, user, title, label, summary, content == null ? 0 : content.length(),
				content == null ? 0 : content.length(), RestCall.now(), RestCall.now(), RestCall.now(), RestCall.now());
		call.update("INSERT INTO WIKIS.NAVIGATION (ID, LIBRARY_ID, MEDIA_ID, MEDIA_PARENT_ID, DISPLAY_ORDER, CHILD_CNT, LAST_UPDATE_USER_ID)"
				+ " VALUES ((SELECT COALESCE(MAX(ID), 0) + 1 FROM WIKIS.NAVIGATION), ?, ?, ?, 0, 0, ?)", library, bytes(id),
				parent == null ? null : bytes(parent), user);
		if (content != null) {
			String fileId = UUID.randomUUID().toString();
			call.update("UPDATE WIKIS.MEDIA SET FILE_ID = ? WHERE ID = ?", bytes(fileId), bytes(id));
			Files.createDirectories(content("wikis", fileId).getParent());
			Files.writeString(content("wikis", fileId), content);
		}
		return id;
	}

	private static void file(RestCall call, String library) throws Exception {
		if (call.row("SELECT 1 FROM FILES.LIBRARY WHERE ID = ?", bytes(library)) == null) {
			call.send(404, "text/plain", "No library " + library);
			return;
		}
		String name = RestStandIn.decode(String.valueOf(call.ex.getRequestHeaders().getFirst("Slug")));
		String type = call.ex.getRequestHeaders().getFirst("Content-Type");
		if (call.row("SELECT 1 FROM FILES.MEDIA WHERE LIBRARY_ID = ? AND \"LABEL\" = ?", bytes(library), name) != null) {
			call.send(409, "text/plain", "The library has a file " + name + " already.");
			return;
		}
		String id = newId();
		Object user = memberId(call, "SELECT ID FROM FILES.\"USER\" WHERE DIRECTORY_ID = ?");
		call.update("INSERT INTO FILES.MEDIA (ID, LIBRARY_ID, LIBRARY_TYPE, OWNER_USER_ID, LAST_UPDATE_USER_ID, TITLE, \"LABEL\", MIME_TYPE, FILE_EXTENSION,"
				+ " FILE_SIZE, TOTAL_SIZE, CURRENT_REVISION_NUMBER, REVISION_CNT, TRASHED_STATE, \"TYPE\", VISIBILITY, VISIBILITY_COMPUTED, CREATE_DATE,"
				+ " LAST_UPDATE, SYS_CREATE_DATE, SYS_LAST_UPDATE) VALUES (?, ?, 1, ?, ?, ?, ?, ?, ?, ?, ?, 1, 1, 0, 0, 1, 1, ?, ?, ?, ?)",
				bytes(id), bytes(library), user, user, name, name, type, name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : null,
				call.body.length, call.body.length, RestCall.now(), RestCall.now(), RestCall.now(), RestCall.now());
		String fileId = UUID.randomUUID().toString();
		call.update("UPDATE FILES.MEDIA SET FILE_ID = ?, SHARING_INTENT = 0, LOCK_TYPE = 0, LIBRARY_TYPE = (SELECT \"TYPE\" FROM FILES.LIBRARY WHERE ID = LIBRARY_ID)"
				+ " WHERE ID = ?", bytes(fileId), bytes(id));
		call.update("INSERT INTO FILES.MEDIA_REVISION (ID, MEDIA_ID, LIBRARY_ID, REVISION_NUMBER, IS_CURRENT_REVISION, MEDIA_FILE_ID, MEDIA_FILE_EXTENSION, MEDIA_LABEL,"
				+ " CREATE_DATE, LAST_UPDATE, LAST_UPDATE_USER_ID, CHANGE_SUMMARY) SELECT ?, ID, LIBRARY_ID, 1, 1, FILE_ID, '.' || FILE_EXTENSION, \"LABEL\", CREATE_DATE,"
				+ " LAST_UPDATE, LAST_UPDATE_USER_ID, ? FROM FILES.MEDIA WHERE ID = ?", bytes(newId()), "", bytes(id));
		Files.createDirectories(content("files", fileId).getParent());
		Files.write(content("files", fileId), call.body);
		call.created("/files/basic/api/library/" + library + "/document/" + id + "/entry", "<entry xmlns=\"http://www.w3.org/2005/Atom\" " + TD
				+ "><id>urn:lsid:ibm.com:td:" + id + "</id><td:uuid>" + id + "</td:uuid><td:label>" + esc(name) + "</td:label></entry>");
	}

	/** Moves a file to the trash (document) or purges it from there (view/recyclebin), with its revisions, tags, shares and comments. */
	private static void deleteFile(RestCall call, String library, String document, boolean trash) throws Exception {
		int n = trash ? call.update("UPDATE FILES.MEDIA SET TRASHED_STATE = 1, TRASHED_AT = ?, SYS_LAST_UPDATE = ? WHERE ID = ? AND LIBRARY_ID = ? AND TRASHED_STATE = 0",
				RestCall.now(), RestCall.now(), bytes(document), bytes(library))
				: call.update("DELETE FROM FILES.MEDIA WHERE ID = ? AND LIBRARY_ID = ? AND TRASHED_STATE = 1", bytes(document), bytes(library));
		if (n == 0) {
			call.send(404, "text/plain", "No " + (trash ? "file " : "file in the trash ") + document + " in library " + library);
			return;
		}
		if (!trash) {
			for (String table : new String[] { "MEDIA_REVISION", "MEDIA_TO_TAG", "MEDIA_PERMISSION", "MEDIA_COMMENT", "MEDIA_ADDITIONAL_FILE", "COLLECTION_TO_MEDIA" }) {
				call.update("DELETE FROM FILES." + table + " WHERE MEDIA_ID = ?", bytes(document));
			}
		}
		call.send(204, "text/plain", "");
	}

	/** Where the program finds a Files or Wikis media's content: under the feature's content folder, by its file id. */
	static Path content(String feature, String fileId) {
		UUID u = UUID.fromString(fileId);
		return Paths.get(System.getProperty("cat.cell.dir", "./target/cell"), "content", feature, "files", String.valueOf(Math.abs(u.getMostSignificantBits() % 128)),
				String.valueOf(Math.abs(u.getLeastSignificantBits() % 128)), fileId).toAbsolutePath();
	}

	private static String dashed(byte[] id) {
		String hex = HexFormat.of().formatHex(id);
		return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20);
	}

	/** A wiki page's id and file id; wiki and page by id or label. */
	private static Map<String, Object> media(RestCall call, String wiki, String page) throws Exception {
		return call.row("SELECT m.ID, m.FILE_ID FROM WIKIS.MEDIA m JOIN WIKIS.LIBRARY l ON m.LIBRARY_ID = l.ID WHERE (l.ID = ? OR l.\"LABEL\" = ?)"
				+ " AND (m.ID = ? OR m.\"LABEL\" = ?)", wiki.matches("[0-9a-fA-F-]{32,36}") ? bytes(wiki) : null, wiki, page.matches("[0-9a-fA-F-]{32,36}") ? bytes(page) : null, page);
	}

	/** Replaces a wiki page's title, label, summary and, when given, its content. */
	private static void updatePage(RestCall call, String wiki, String page) throws Exception {
		Map<String, Object> media = media(call, wiki, page);
		Element e = call.atomPart();
		if (media == null || e == null) {
			call.send(media == null ? 404 : 400, "text/plain", media == null ? "No page " + page + " in wiki " + wiki : "The request holds no Atom entry.");
			return;
		}
		String title = RestCall.text(e, "title");
		String label = RestCall.text(e, "label");
		call.update("UPDATE WIKIS.MEDIA SET TITLE = COALESCE(?, TITLE), \"LABEL\" = COALESCE(?, ?, \"LABEL\"), SUMMARY = COALESCE(?, SUMMARY), LAST_UPDATE = ?,"
				+ " SYS_LAST_UPDATE = ? WHERE ID = ?", title, label == null || label.isEmpty() ? null : label, title, RestCall.text(e, "summary"), RestCall.now(),
				RestCall.now(), media.get("ID"));
		String content = RestCall.text(e, "content");
		if (content != null) {
			String fileId = media.get("FILE_ID") == null ? UUID.randomUUID().toString() : dashed((byte[]) media.get("FILE_ID"));
			call.update("UPDATE WIKIS.MEDIA SET FILE_ID = ?, FILE_SIZE = ?, TOTAL_SIZE = ? WHERE ID = ?", bytes(fileId), content.length(), content.length(), media.get("ID"));
			Files.createDirectories(content("wikis", fileId).getParent());
			Files.writeString(content("wikis", fileId), content);
		}
		call.atom(200, "<entry xmlns=\"http://www.w3.org/2005/Atom\" " + TD + "><id>urn:lsid:ibm.com:td:" + dashed((byte[]) media.get("ID")) + "</id><td:uuid>"
				+ dashed((byte[]) media.get("ID")) + "</td:uuid><title type=\"text\">" + esc(title) + "</title></entry>");
	}

	/** A comment on a wiki page. */
	private static void pageComment(RestCall call, String wiki, String page) throws Exception {
		Map<String, Object> media = media(call, wiki, page);
		if (media == null) {
			call.send(404, "text/plain", "No page " + page + " in wiki " + wiki);
			return;
		}
		Element e = call.atomPart();
		String id = newId();
		call.update("INSERT INTO WIKIS.MEDIA_COMMENT (ID, MEDIA_ID, LIBRARY_ID, OWNER_USER_ID, TITLE, \"COMMENT\", IS_DELETED, CREATE_DATE)"
				+ " SELECT ?, ID, LIBRARY_ID, ?, ?, ?, 0, ? FROM WIKIS.MEDIA WHERE ID = ?", bytes(id), memberId(call, "SELECT ID FROM WIKIS.\"USER\" WHERE DIRECTORY_ID = ?"),
				RestCall.text(e, "title"), RestCall.text(e, "content"), RestCall.now(), media.get("ID"));
		call.update("UPDATE WIKIS.MEDIA SET COMMENT_CNT = COALESCE(COMMENT_CNT, 0) + 1 WHERE ID = ?", media.get("ID"));
		call.created("/wikis/basic/api/wiki/" + wiki + "/page/" + page + "/comment/" + id + "/entry", "<entry xmlns=\"http://www.w3.org/2005/Atom\" " + TD
				+ "><id>urn:lsid:ibm.com:td:" + dashed(bytes(id)) + "</id><td:uuid>" + dashed(bytes(id)) + "</td:uuid></entry>");
	}

	/** A wiki page's content (GET), or its replacement (PUT); wiki and page by id or label. */
	private static void pageContent(RestCall call, String wiki, String page) throws Exception {
		Map<String, Object> media = media(call, wiki, page);
		String fileId = media == null || media.get("FILE_ID") == null ? null : dashed((byte[]) media.get("FILE_ID"));
		if (media == null || call.method.equals("GET") && (fileId == null || !Files.exists(content("wikis", fileId)))) {
			call.send(404, "text/plain", "No content of page " + page + " in wiki " + wiki);
			return;
		}
		if (call.method.equals("GET")) {
			call.send(200, "text/html", Files.readString(content("wikis", fileId)));
			return;
		}
		fileId = fileId == null ? UUID.randomUUID().toString() : fileId;
		Files.createDirectories(content("wikis", fileId).getParent());
		Files.write(content("wikis", fileId), call.body);
		call.update("UPDATE WIKIS.MEDIA SET FILE_ID = ?, FILE_SIZE = ?, TOTAL_SIZE = ?, LAST_UPDATE = ?, SYS_LAST_UPDATE = ? WHERE ID = ?", bytes(fileId), call.body.length,
				call.body.length, RestCall.now(), RestCall.now(), media.get("ID"));
		call.send(200, "text/plain", "");
	}

	/** A folder of a community (parent: the community library) or below another folder. */
	private static void folder(RestCall call, String community, String parent) throws Exception {
		Element e = call.xml();
		String title = RestCall.text(e, "title");
		String id = newId();
		Object user = memberId(call, "SELECT ID FROM FILES.\"USER\" WHERE DIRECTORY_ID = ?");
		call.update("INSERT INTO FILES.\"COLLECTION\" (ID, TITLE, LOWERCASE_TITLE, SUMMARY, \"LABEL\", \"TYPE\", PARENT_ID, OWNER_USER_ID, LAST_UPDATE_USER_ID, TRASHED_STATE,"
				+ " SHARING_INTENT, VISIBILITY_COMPUTED, MEDIA_CNT, EXTERNAL_CONTAINER_ID, CREATE_DATE, SYS_LAST_UPDATE) VALUES (?, ?, ?, ?, ?, 3, ?, ?, ?, 0, 0, 2, 0, ?, ?, ?)",
				bytes(id), title, title == null ? null : title.toLowerCase(), RestCall.text(e, "summary"), RestCall.text(e, "label"), bytes(parent), user, user, community,
				RestCall.now(), RestCall.now());
		call.created("/files/basic/api/collection/" + id + "/entry", "<entry xmlns=\"http://www.w3.org/2005/Atom\" " + TD + "><id>urn:lsid:ibm.com:td:" + dashed(bytes(id))
				+ "</id><td:uuid>" + dashed(bytes(id)) + "</td:uuid><title type=\"text\">" + esc(title) + "</title></entry>");
	}

	/** Creates a folder below the folder (with an entry) or adds the files named by the itemId parameters to it. */
	private static void collection(RestCall call, String folder) throws Exception {
		Map<String, Object> f = call.row("SELECT EXTERNAL_CONTAINER_ID FROM FILES.\"COLLECTION\" WHERE ID = ?", bytes(folder));
		if (f == null) {
			call.send(404, "text/plain", "No folder " + folder);
			return;
		}
		if (new String(call.body).contains("<entry")) {
			folder(call, (String) f.get("EXTERNAL_CONTAINER_ID"), folder);
			return;
		}
		List<String> items = new ArrayList<>();
		for (String pair : String.valueOf(call.ex.getRequestURI().getRawQuery()).split("&")) {
			if (pair.startsWith("itemId=")) {
				items.add(RestStandIn.decode(pair.substring(7)));
			}
		}
		for (String item : items) {
			if (call.row("SELECT 1 FROM FILES.MEDIA WHERE ID = ?", bytes(item)) == null) {
				call.send(404, "text/plain", "No file " + item);
				return;
			}
			call.update("MERGE INTO FILES.\"COLLECTION_TO_MEDIA\" (COLLECTION_ID, MEDIA_ID, ACCESS_LEVEL, CREATE_DATE) KEY (COLLECTION_ID, MEDIA_ID) VALUES (?, ?, 0, ?)",
					bytes(folder), bytes(item), RestCall.now());
		}
		call.update("UPDATE FILES.\"COLLECTION\" SET MEDIA_CNT = (SELECT COUNT(*) FROM FILES.\"COLLECTION_TO_MEDIA\" WHERE COLLECTION_ID = ?), SYS_LAST_UPDATE = ? WHERE ID = ?",
				bytes(folder), RestCall.now(), bytes(folder));
		call.send(204, "text/plain", "");
	}

	/** Shares a file with users (POST, permission View or Edit) or removes its shares with one or all users (DELETE). */
	private static void share(RestCall call) throws Exception {
		Element e = call.method.equals("POST") ? call.xml() : null;
		String file = e == null ? call.query.get("sharedWhat") : RestCall.text(e, "sharedWhat");
		if (file == null || call.row("SELECT 1 FROM FILES.MEDIA WHERE ID = ?", bytes(file)) == null) {
			call.send(404, "text/plain", "No file " + file);
			return;
		}
		if (e == null) {
			String user = call.query.get("sharedWith");
			int n = user == null ? call.update("DELETE FROM FILES.MEDIA_PERMISSION WHERE MEDIA_ID = ?", bytes(file))
					: call.update("DELETE FROM FILES.MEDIA_PERMISSION WHERE MEDIA_ID = ? AND USER_ID IN (SELECT ID FROM FILES.\"USER\" WHERE DIRECTORY_ID = ?)",
							bytes(file), user);
			call.send(n == 0 ? 404 : 204, "text/plain", n == 0 ? "The file is not shared with " + user : "");
			return;
		}
		int level = "Edit".equalsIgnoreCase(RestCall.text(e, "sharePermission")) ? 2 : 1;
		for (Element user : RestCall.all(e, "userid")) {
			Map<String, Object> u = call.row("SELECT ID FROM FILES.\"USER\" WHERE DIRECTORY_ID = ?", user.getTextContent().trim());
			if (u == null) {
				call.send(400, "text/plain", "No Files user " + user.getTextContent().trim());
				return;
			}
			call.update("MERGE INTO FILES.MEDIA_PERMISSION (MEDIA_ID, USER_ID, ACCESS_LEVEL) KEY (MEDIA_ID, USER_ID) VALUES (?, ?, ?)", bytes(file), u.get("ID"), level);
		}
		call.created("/files/basic/api/shares/feed?sharedWhat=" + file, "<entry xmlns=\"http://www.w3.org/2005/Atom\" " + TD + "><td:sharedWhat>" + esc(file)
				+ "</td:sharedWhat></entry>");
	}

	private static void forum(RestCall call, String community) throws Exception {
		if (community != null && call.row("SELECT 1 FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?", community) == null) {
			call.send(404, "text/plain", "No community " + community);
			return;
		}
		Element e = call.xml();
		String id = RestCall.uuid();
		Map<String, Object> user = call.personGuid() == null ? null : call.row("SELECT MEMBERID, ORG_ID FROM FORUM.DF_MEMBERPROFILE WHERE EXID = ?", call.personGuid());
		Object member = user == null ? null : user.get("MEMBERID");
		call.update("INSERT INTO FORUM.DF_NODE (NODEUUID, FORUMUUID, PARENTUUID, NODETYPE, NODEALIAS, NAME, DESCRIPTION, DESCMIMETYPE, NLEVEL, NPOSITION, NODEFAMILY,"
				+ " STATE, DELSTATE, QUESTIONSTATE, ISLOCKED, ISSTICKY, CREATED, CREATEDBY, LASTMOD, LASTMODBY, OBJLASTMOD, CONTENTMOD, ORG_ID)"
				+ " VALUES (?, ?, NULL, 'application/forum', ?, ?, ?, 'text/html', 0, 0, 0, 0, 0, 0, 0, 0, ?, ?, ?, ?, ?, ?, ?)", id, id,
				community == null ? "forum" : "community", RestCall.text(e, "title"), RestCall.text(e, "content"), RestCall.now(), member, RestCall.now(), member,
				RestCall.now(), RestCall.now(), user == null ? null : user.get("ORG_ID"));
		if (member != null) {
			call.update("INSERT INTO FORUM.DF_ACLENTRY (ACLENTRYUUID, OBJECTUUID, MEMBERID, MEMBERTYPE, ROLEID, CREATED, CREATEDBY) VALUES (?, ?, ?, 0, 'owner', ?, ?)",
					RestCall.uuid(), id, member, RestCall.now(), member);
		}
		if (community != null) {
			// a community forum's owners and members are the community's, through its member profile <community>+owner
			Map<String, Object> comm = call.row("SELECT MEMBERID FROM FORUM.DF_MEMBERPROFILE WHERE EXID = ?", community + "+owner");
			Object commMember = comm == null ? RestCall.uuid() : comm.get("MEMBERID");
			if (comm == null) {
				call.update("INSERT INTO FORUM.DF_MEMBERPROFILE (MEMBERID, EXID, MEMBERDISP, MEMBERTYPE, STATE, ISEXTERNAL, DYNAMIC, ORG_ID)"
						+ " SELECT ?, COMMUNITY_UUID || '+owner', NAME, 2, 0, 0, 1, ORG_ID FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?", commMember, community);
			}
			for (String role : new String[] { "community_owner", "community_member" }) {
				call.update("INSERT INTO FORUM.DF_ACLENTRY (ACLENTRYUUID, OBJECTUUID, MEMBERID, MEMBERTYPE, ROLEID, CREATED, CREATEDBY) VALUES (?, ?, ?, 2, ?, ?, ?)",
						RestCall.uuid(), id, commMember, role, RestCall.now(), member);
			}
		}
		for (String tag : RestCall.tags(e)) {
			call.update("INSERT INTO FORUM.DF_TAG (TAGUUID, NODEUUID, NAME, OWNER, TAGTYPE, CREATED, CREATEDBY, LASTMOD, LASTMODBY) VALUES (?, ?, ?, ?, 0, ?, ?, ?, ?)",
					RestCall.uuid(), id, tag.toLowerCase(), member, RestCall.now(), member, RestCall.now(), member);
		}
		call.created("/forums/atom/forum?forumUuid=" + id, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:forum:" + id
				+ "</id><title type=\"text\">" + esc(RestCall.text(e, "title")) + "</title></entry>");
	}

	private static void forumTopic(RestCall call, String forum) throws Exception {
		if (forum == null || call.row("SELECT 1 FROM FORUM.DF_NODE WHERE NODEUUID = ? AND NODETYPE = 'application/forum'", forum) == null) {
			call.send(404, "text/plain", "No forum " + forum);
			return;
		}
		Element e = call.atomPart();
		if (e == null) {
			call.send(400, "text/plain", "The request holds no Atom entry.");
			return;
		}
		String id = RestCall.uuid();
		Object user = memberId(call, "SELECT MEMBERID FROM FORUM.DF_MEMBERPROFILE WHERE EXID = ?");
		call.update("INSERT INTO FORUM.DF_NODE (NODEUUID, FORUMUUID, TOPICID, PARENTUUID, NODETYPE, NAME, DESCRIPTION, DESCMIMETYPE, NLEVEL, NPOSITION,"
				+ " NODEFAMILY, STATE, DELSTATE, QUESTIONSTATE, ISLOCKED, ISSTICKY, CREATED, CREATEDBY, LASTMOD, LASTMODBY, OBJLASTMOD, CONTENTMOD)"
				+ " VALUES (?, ?, ?, ?, 'forum/topic', ?, ?, 'text/html', 1, 0, 0, 0, 0, 0, 0, 0, ?, ?, ?, ?, ?, ?)", id, forum, id, forum,
				RestCall.text(e, "title"), RestCall.text(e, "content"), RestCall.now(), user, RestCall.now(), user, RestCall.now(), RestCall.now());
		call.update("UPDATE FORUM.DF_NODE SET LASTMOD = ?, OBJLASTMOD = ? WHERE NODEUUID = ?", RestCall.now(), RestCall.now(), forum);
		call.created("/forums/atom/topic?topicUuid=" + id, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:forum:" + id
				+ "</id><title type=\"text\">" + esc(RestCall.text(e, "title")) + "</title><link rel=\"self\" href=\"" + esc(call.base())
				+ "/forums/atom/topic?topicUuid=" + id + "\"/></entry>");
	}

	/** A topic's entry (GET), or its title, content and forum (PUT; thr:in-reply-to names the forum), the topic's replies moving with it. */
	private static void topic(RestCall call, String topic) throws Exception {
		Map<String, Object> t = topic == null ? null : call.row("SELECT * FROM FORUM.DF_NODE WHERE NODEUUID = ? AND NODETYPE = 'forum/topic'", topic);
		if (t == null) {
			call.send(404, "text/plain", "No topic " + topic);
			return;
		}
		if (call.method.equals("PUT")) {
			Element e = call.atomPart();
			Element reply = RestCall.child(e, "in-reply-to");
			String forum = reply == null ? (String) t.get("FORUMUUID") : reply.getAttribute("ref").substring(reply.getAttribute("ref").lastIndexOf(':') + 1);
			if (call.row("SELECT 1 FROM FORUM.DF_NODE WHERE NODEUUID = ? AND NODETYPE = 'application/forum'", forum) == null) {
				call.send(404, "text/plain", "No forum " + forum);
				return;
			}
			call.update("UPDATE FORUM.DF_NODE SET NAME = COALESCE(?, NAME), DESCRIPTION = COALESCE(?, DESCRIPTION), PARENTUUID = ?, LASTMOD = ? WHERE NODEUUID = ?",
					RestCall.text(e, "title"), RestCall.text(e, "content"), forum, RestCall.now(), topic);
			call.update("UPDATE FORUM.DF_NODE SET FORUMUUID = ? WHERE TOPICID = ?", forum, topic);
			t = call.row("SELECT * FROM FORUM.DF_NODE WHERE NODEUUID = ?", topic);
		}
		call.atom(200, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:forum:" + topic + "</id><title type=\"text\">" + esc(t.get("NAME"))
				+ "</title><content type=\"html\">" + esc(t.get("DESCRIPTION")) + "</content><category scheme=\"" + RestCall.SNX
				+ "/type\" term=\"forum-topic\"/><in-reply-to xmlns=\"http://purl.org/syndication/thread/1.0\" ref=\"urn:lsid:ibm.com:forum:" + t.get("FORUMUUID")
				+ "\"/></entry>");
	}

	/** Adds the entry's contributor to the forum's access list with its role (POST), or removes the member userid (DELETE). */
	private static void forumMember(RestCall call, String forum) throws Exception {
		if (forum == null || call.row("SELECT 1 FROM FORUM.DF_NODE WHERE NODEUUID = ? AND NODETYPE = 'application/forum'", forum) == null) {
			call.send(404, "text/plain", "No forum " + forum);
			return;
		}
		Element e = call.method.equals("POST") ? call.xml() : null;
		String userid = e == null ? call.query.get("userid") : RestCall.text(e, "userid");
		Map<String, Object> member = call.row("SELECT MEMBERID, MEMBERTYPE FROM FORUM.DF_MEMBERPROFILE WHERE EXID = ?", userid);
		if (member == null) {
			call.send(e == null ? 404 : 400, "text/plain", "No member " + userid);
			return;
		}
		int deleted = call.update("DELETE FROM FORUM.DF_ACLENTRY WHERE OBJECTUUID = ? AND MEMBERID = ?", forum, member.get("MEMBERID"));
		if (e == null) {
			call.send(deleted == 0 ? 404 : 204, "text/plain", deleted == 0 ? "No member " + userid + " in forum " + forum : "");
			return;
		}
		call.update("INSERT INTO FORUM.DF_ACLENTRY (ACLENTRYUUID, OBJECTUUID, MEMBERID, MEMBERTYPE, ROLEID, CREATED, CREATEDBY) VALUES (?, ?, ?, ?, ?, ?, ?)",
				RestCall.uuid(), forum, member.get("MEMBERID"), member.get("MEMBERTYPE"), RestCall.text(e, "role"), RestCall.now(),
				memberId(call, "SELECT MEMBERID FROM FORUM.DF_MEMBERPROFILE WHERE EXID = ?"));
		call.created("/forums/atom/acl?forumUuid=" + forum + "&userid=" + userid, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>" + esc(member.get("MEMBERID"))
				+ "</id></entry>");
	}

	private static void forumReply(RestCall call, String parent) throws Exception {
		Map<String, Object> p = parent == null ? null
				: call.row("SELECT FORUMUUID, TOPICID, NLEVEL FROM FORUM.DF_NODE WHERE NODEUUID = ? AND NODETYPE IN ('forum/topic', 'forum/reply')", parent);
		if (p == null) {
			call.send(404, "text/plain", "No topic or reply " + parent);
			return;
		}
		Element e = call.atomPart();
		if (e == null) {
			call.send(400, "text/plain", "The request holds no Atom entry.");
			return;
		}
		String id = RestCall.uuid();
		Object user = memberId(call, "SELECT MEMBERID FROM FORUM.DF_MEMBERPROFILE WHERE EXID = ?");
		call.update("INSERT INTO FORUM.DF_NODE (NODEUUID, FORUMUUID, TOPICID, PARENTUUID, NODETYPE, NAME, DESCRIPTION, DESCMIMETYPE, NLEVEL, NPOSITION,"
				+ " NODEFAMILY, STATE, DELSTATE, QUESTIONSTATE, ISLOCKED, ISSTICKY, CREATED, CREATEDBY, LASTMOD, LASTMODBY, OBJLASTMOD, CONTENTMOD)"
				+ " VALUES (?, ?, ?, ?, 'forum/reply', ?, ?, 'text/html', ?, 0, 0, 0, 0, 0, 0, 0, ?, ?, ?, ?, ?, ?)", id, p.get("FORUMUUID"), p.get("TOPICID"),
				parent, RestCall.text(e, "title"), RestCall.text(e, "content"), ((Number) p.get("NLEVEL")).intValue() + 1, RestCall.now(), user,
				RestCall.now(), user, RestCall.now(), RestCall.now());
		call.update("UPDATE FORUM.DF_NODE SET LASTMOD = ?, OBJLASTMOD = ? WHERE NODEUUID IN (?, ?)", RestCall.now(), RestCall.now(), p.get("TOPICID"),
				p.get("FORUMUUID"));
		call.created("/forums/atom/reply?replyUuid=" + id, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:forum:" + id
				+ "</id><title type=\"text\">" + esc(RestCall.text(e, "title")) + "</title><link rel=\"self\" href=\"" + esc(call.base())
				+ "/forums/atom/reply?replyUuid=" + id + "\"/></entry>");
	}

	private static void activity(RestCall call) throws Exception {
		Element e = call.xml();
		String id = RestCall.uuid();
		Object user = memberId(call, "SELECT MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE WHERE EXID = ?");
		call.update("INSERT INTO ACTIVITIES.OA_NODE (NODEUUID, ACTIVITYUUID, NAME, DESCRIPTION, NODETYPE, NODEFAMILY, CREATED, CREATEDBY, LASTMOD, LASTMODBY,"
				+ " LASTACCESSED, COMPLETESTAT, ISDELETED, ISINTERNAL, ISHIDDEN, ISPATTERN, ISPRIVATE, HASCHILDREN, NPOSITION)"
				+ " VALUES (?, ?, ?, ?, ?, 0, ?, ?, ?, ?, ?, 0, 0, 1, 0, 0, 0, 0, 1000)", id, id, RestCall.text(e, "title"), RestCall.text(e, "content"),
				"community_activity".equals(RestCall.type(e)) ? "application/community_activity" : "application/activity", RestCall.now(), user, RestCall.now(), user, RestCall.now());
		for (String tag : RestCall.tags(e)) {
			call.update("INSERT INTO ACTIVITIES.OA_TAG (TAGUUID, NAME, OWNER, TAGTYPE, NODEUUID) VALUES (?, ?, ?, 0, ?)", RestCall.uuid(), tag.toLowerCase(), user, id);
		}
		String community = RestCall.text(e, "communityUuid");
		if (community != null) {
			// a community activity: the community's member profile (its id as exid) and its role profiles <memberid>+owner and <memberid>+member
			Map<String, Object> p = call.row("SELECT MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE WHERE EXID = ?", community);
			String member = p == null ? RestCall.uuid() : (String) p.get("MEMBERID");
			for (String exid : p == null ? new String[] { community, member + "+owner", member + "+member" } : new String[0]) {
				call.update("INSERT INTO ACTIVITIES.OA_MEMBERPROFILE (MEMBERID, EXID, MEMBERDISP, MEMBERTYPE, STATE, ISEXTERNAL, DYNAMIC, ORGID, CREATED)"
						+ " SELECT ?, ?, NAME, 3, 0, 0, 1, ORG_ID, ? FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?", exid.equals(community) ? member : RestCall.uuid(),
						exid, RestCall.now(), community);
			}
			for (String role : new String[] { "owner", "member" }) {
				call.update("INSERT INTO ACTIVITIES.OA_ACLENTRY (ACLENTRYUUID, OBJECTUUID, MEMBERID, MEMBERTYPE, ROLEID, MASK, ISBUSOWNER, CREATED)"
						+ " SELECT ?, ?, MEMBERID, 3, ?, ?, 0, ? FROM ACTIVITIES.OA_MEMBERPROFILE WHERE EXID = ?", RestCall.uuid(), id,
						role.equals("owner") ? "owner" : "author", role.equals("owner") ? 7 : 3, RestCall.now(), member + "+" + role);
			}
		}
		call.created("/activities/service/atom2/activitynode?activityNodeUuid=" + id, "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\""
				+ RestCall.SNX + "\"><id>urn:lsid:ibm.com:oa:" + id + "</id><title type=\"text\">" + esc(RestCall.text(e, "title"))
				+ "</title><snx:activity>" + id + "</snx:activity></entry>");
	}

	/** Adds the entry's contributor to the activity's access list with its role, or with DELETE and memberid removes a member. */
	private static void activityMember(RestCall call, String activity) throws Exception {
		if (activity == null || call.row("SELECT 1 FROM ACTIVITIES.OA_NODE WHERE NODEUUID = ? AND ACTIVITYUUID = NODEUUID", activity) == null) {
			call.send(404, "text/plain", "No activity " + activity);
			return;
		}
		String sql = "SELECT MEMBERID, MEMBERTYPE FROM ACTIVITIES.OA_MEMBERPROFILE WHERE EXID = ? OR MEMBERID = ?";
		if (call.method.equals("DELETE")) {
			Map<String, Object> member = call.row(sql, call.query.get("memberid"), call.query.get("memberid"));
			int deleted = member == null ? 0 : call.update("DELETE FROM ACTIVITIES.OA_ACLENTRY WHERE OBJECTUUID = ? AND MEMBERID = ?", activity, member.get("MEMBERID"));
			call.send(deleted == 0 ? 404 : 200, "text/plain", deleted == 0 ? "No member " + call.query.get("memberid") : "");
			return;
		}
		Element e = call.xml();
		String userid = RestCall.text(e, "userid");
		Map<String, Object> member = call.row(sql, userid, userid);
		if (member == null) {
			call.send(400, "text/plain", "No member " + userid);
			return;
		}
		String role = RestCall.text(e, "role");
		call.update("DELETE FROM ACTIVITIES.OA_ACLENTRY WHERE OBJECTUUID = ? AND MEMBERID = ?", activity, member.get("MEMBERID"));
		call.update("INSERT INTO ACTIVITIES.OA_ACLENTRY (ACLENTRYUUID, OBJECTUUID, MEMBERID, MEMBERTYPE, ROLEID, MASK, ISBUSOWNER, CREATED) VALUES (?, ?, ?, ?, ?, ?, 0, ?)",
				RestCall.uuid(), activity, member.get("MEMBERID"), member.get("MEMBERTYPE"), role, "owner".equals(role) ? 7 : "author".equals(role) ? 3 : 1, RestCall.now());
		call.created("/activities/service/atom2/acl?activityUuid=" + activity + "&memberid=" + member.get("MEMBERID"), "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>"
				+ esc(member.get("MEMBERID")) + "</id></entry>");
	}

	/** An entry, section, to-do, reply or email below the activity or, with thr:in-reply-to, below another node of it. */
	private static void activityNode(RestCall call, String activity) throws Exception {
		if (activity == null || call.row("SELECT 1 FROM ACTIVITIES.OA_NODE WHERE NODEUUID = ? AND ACTIVITYUUID = NODEUUID AND ISDELETED = 0", activity) == null) {
			call.send(404, "text/plain", "No activity " + activity);
			return;
		}
		Element e = call.atomPart();
		if (e == null) {
			call.send(400, "text/plain", "The request holds no Atom entry.");
			return;
		}
		Element reply = RestCall.child(e, "in-reply-to");
		String parent = reply == null ? activity : reply.getAttribute("ref").substring(reply.getAttribute("ref").lastIndexOf(':') + 1);
		int completed = 0;
		int isPrivate = 0;
		for (Element c : RestCall.all(e, "category")) {
			if ((RestCall.SNX + "/flags").equals(c.getAttribute("scheme"))) {
				completed |= c.getAttribute("term").equals("completed") ? 1 : 0;
				isPrivate |= c.getAttribute("term").equals("private") ? 1 : 0;
			}
		}
		String id = RestCall.uuid();
		Object user = memberId(call, "SELECT MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE WHERE EXID = ?");
		call.update("INSERT INTO ACTIVITIES.OA_NODE (NODEUUID, ACTIVITYUUID, PARENTUUID, NAME, DESCRIPTION, NODETYPE, NODEFAMILY, CREATED, CREATEDBY, LASTMOD, LASTMODBY,"
				+ " COMPLETESTAT, ISDELETED, ISINTERNAL, ISHIDDEN, ISPATTERN, ISPRIVATE, HASCHILDREN, NPOSITION) VALUES (?, ?, ?, ?, ?, ?, 1, ?, ?, ?, ?, ?, 0, 1, 0, 0, ?, 0, ?)",
				id, activity, parent, RestCall.text(e, "title"), RestCall.text(e, "content"), "activities/" + ("todo".equals(RestCall.type(e)) ? "task" : RestCall.type(e)), RestCall.now(), user,
				RestCall.now(), user, completed, isPrivate, RestCall.text(e, "position") == null ? 1000 : Long.parseLong(RestCall.text(e, "position")));
		for (String tag : RestCall.tags(e)) {
			call.update("INSERT INTO ACTIVITIES.OA_TAG (TAGUUID, NAME, OWNER, TAGTYPE, NODEUUID) VALUES (?, ?, ?, 0, ?)", RestCall.uuid(), tag.toLowerCase(), user, id);
		}
		List<Element> assignees = RestCall.all(e, "assignedto");
		for (Element a : assignees) {
			Map<String, Object> member = call.row("SELECT MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE WHERE EXID = ?", a.getAttribute("userid"));
			if (member != null) {
				call.update("INSERT INTO ACTIVITIES.OA_ASSIGNEE (ASSIGNEEUUID, ACTIVITYUUID, NODEUUID, MEMBERID) VALUES (?, ?, ?, ?)", RestCall.uuid(), activity, id, member.get("MEMBERID"));
				call.update("UPDATE ACTIVITIES.OA_NODE SET ASSIGNEDTO = ? WHERE NODEUUID = ?", assignees.size() == 1 ? member.get("MEMBERID") : "multipeople", id);
			}
		}
		call.update("UPDATE ACTIVITIES.OA_NODE SET HASCHILDREN = 1 WHERE NODEUUID = ?", parent);
		call.update("UPDATE ACTIVITIES.OA_NODE SET LASTMOD = ?, LASTMODBY = ? WHERE NODEUUID = ?", RestCall.now(), user, activity);
		call.created("/activities/service/atom2/activitynode?activityNodeUuid=" + id, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:oa:"
				+ id + "</id><title type=\"text\">" + esc(RestCall.text(e, "title")) + "</title></entry>");
	}
}
