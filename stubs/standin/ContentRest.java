// Stand-in for the Blogs, Wikis, Files, Forums and Activities REST/Atom APIs: creating content in their databases.
package standin;

import static standin.RestCall.esc;

import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

class ContentRest {

	private static final Pattern BLOG = Pattern.compile("/blogs/([^/]+)/api/(entries|comments)");
	private static final Pattern WIKI = Pattern.compile("/wikis/basic/api/wiki/([^/]+)(/feed|/page/([^/]+)/entry)");
	private static final Pattern LIBRARY = Pattern.compile("/files/basic/api/library/([^/]+)/feed");
	private static final String TD = "xmlns:td=\"urn:ibm.com/td\"";

	static boolean serve(RestCall call) throws Exception {
		if (!call.method.equals("POST")) {
			return false;
		}
		Matcher m;
		if ((m = BLOG.matcher(call.path)).matches()) {
			Map<String, Object> blog = call.row("SELECT * FROM BLOGS.WEBSITE WHERE HANDLE = ?", m.group(1));
			if (blog == null) {
				call.send(404, "text/plain", "No blog with handle " + m.group(1));
			} else if (m.group(2).equals("entries")) {
				blogEntry(call, blog);
			} else {
				blogComment(call, blog);
			}
		} else if (call.path.equals("/wikis/basic/api/wikis/feed")) {
			wiki(call);
		} else if ((m = WIKI.matcher(call.path)).matches()) {
			wikiPage(call, m.group(1), m.group(3));
		} else if ((m = LIBRARY.matcher(call.path)).matches()) {
			file(call, m.group(1));
		} else if (call.path.equals("/forums/atom/topics")) {
			forumTopic(call, call.query.get("forumUuid"));
		} else if (call.path.equals("/activities/service/atom2/activities")) {
			activity(call);
		} else {
			return false;
		}
		return true;
	}

	/** The acting user's id in a feature's member table, looked up by the directory id. */
	private static Object memberId(RestCall call, String sql) throws Exception {
		Map<String, Object> row = call.personGuid() == null ? null : call.row(sql, call.personGuid());
		return row == null ? null : row.values().iterator().next();
	}

	private static byte[] bytes(String id) {
		return HexFormat.of().parseHex(id.replace("-", ""));
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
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
				+ " LAST_UPDATE, SYS_CREATE_DATE, SYS_LAST_UPDATE) VALUES (?, 3, ?, ?, ?, ?, 0, 0, 0, 0, 1, 0, 0, 'default', ?, ?, ?, ?, ?, ?)",
				bytes(id), title, title == null ? null : title.toLowerCase(), RestCall.text(e, "summary"), label, user, user,
				RestCall.now(), RestCall.now(), RestCall.now(), RestCall.now());
		call.created("/wikis/basic/api/wiki/" + id + "/entry", "<entry xmlns=\"http://www.w3.org/2005/Atom\" " + TD + "><id>urn:lsid:ibm.com:td:" + id
				+ "</id><td:uuid>" + id + "</td:uuid><td:label>" + esc(label) + "</td:label><title type=\"text\">" + esc(title) + "</title></entry>");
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
		String content = RestCall.text(e, "content");
		String id = newId();
		Object user = memberId(call, "SELECT ID FROM WIKIS.\"USER\" WHERE DIRECTORY_ID = ?");
		call.update("INSERT INTO WIKIS.MEDIA (ID, LIBRARY_ID, LIBRARY_TYPE, OWNER_USER_ID, LAST_UPDATE_USER_ID, TITLE, \"LABEL\", SUMMARY, MIME_TYPE,"
				+ " FILE_EXTENSION, FILE_SIZE, TOTAL_SIZE, CURRENT_REVISION_NUMBER, REVISION_CNT, TRASHED_STATE, \"TYPE\", VISIBILITY, VISIBILITY_COMPUTED,"
				+ " CREATE_DATE, LAST_UPDATE, SYS_CREATE_DATE, SYS_LAST_UPDATE) VALUES (?, ?, 2, ?, ?, ?, ?, ?, 'text/html', 'html', ?, ?, 1, 1, 0, 0, 2, 2, ?, ?, ?, ?)",
				bytes(id), library.get("ID"), user, user, title, label, RestCall.text(e, "summary"), content == null ? 0 : content.length(),
				content == null ? 0 : content.length(), RestCall.now(), RestCall.now(), RestCall.now(), RestCall.now());
		call.update("INSERT INTO WIKIS.NAVIGATION (ID, LIBRARY_ID, MEDIA_ID, MEDIA_PARENT_ID, DISPLAY_ORDER, CHILD_CNT, LAST_UPDATE_USER_ID)"
				+ " VALUES ((SELECT COALESCE(MAX(ID), 0) + 1 FROM WIKIS.NAVIGATION), ?, ?, ?, 0, 0, ?)", library.get("ID"), bytes(id),
				parent == null ? null : bytes(parent), user);
		call.created("/wikis/basic/api/wiki/" + wiki + "/page/" + id + "/entry", "<entry xmlns=\"http://www.w3.org/2005/Atom\" " + TD
				+ "><id>urn:lsid:ibm.com:td:" + id + "</id><td:uuid>" + id + "</td:uuid><td:label>" + esc(label) + "</td:label><title type=\"text\">"
				+ esc(title) + "</title></entry>");
	}

	private static void file(RestCall call, String library) throws Exception {
		if (call.row("SELECT 1 FROM FILES.LIBRARY WHERE ID = ?", bytes(library)) == null) {
			call.send(404, "text/plain", "No library " + library);
			return;
		}
		String name = RestStandIn.decode(String.valueOf(call.ex.getRequestHeaders().getFirst("Slug")));
		String type = call.ex.getRequestHeaders().getFirst("Content-Type");
		String id = newId();
		Object user = memberId(call, "SELECT ID FROM FILES.\"USER\" WHERE DIRECTORY_ID = ?");
		call.update("INSERT INTO FILES.MEDIA (ID, LIBRARY_ID, LIBRARY_TYPE, OWNER_USER_ID, LAST_UPDATE_USER_ID, TITLE, \"LABEL\", MIME_TYPE, FILE_EXTENSION,"
				+ " FILE_SIZE, TOTAL_SIZE, CURRENT_REVISION_NUMBER, REVISION_CNT, TRASHED_STATE, \"TYPE\", VISIBILITY, VISIBILITY_COMPUTED, CREATE_DATE,"
				+ " LAST_UPDATE, SYS_CREATE_DATE, SYS_LAST_UPDATE) VALUES (?, ?, 1, ?, ?, ?, ?, ?, ?, ?, ?, 1, 1, 0, 0, 1, 1, ?, ?, ?, ?)",
				bytes(id), bytes(library), user, user, name, name, type, name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : null,
				call.body.length, call.body.length, RestCall.now(), RestCall.now(), RestCall.now(), RestCall.now());
		call.created("/files/basic/api/library/" + library + "/document/" + id + "/entry", "<entry xmlns=\"http://www.w3.org/2005/Atom\" " + TD
				+ "><id>urn:lsid:ibm.com:td:" + id + "</id><td:uuid>" + id + "</td:uuid><td:label>" + esc(name) + "</td:label></entry>");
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

	private static void activity(RestCall call) throws Exception {
		Element e = call.xml();
		String id = RestCall.uuid();
		Object user = memberId(call, "SELECT MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE WHERE EXID = ?");
		call.update("INSERT INTO ACTIVITIES.OA_NODE (NODEUUID, ACTIVITYUUID, NAME, DESCRIPTION, NODETYPE, NODEFAMILY, CREATED, CREATEDBY, LASTMOD, LASTMODBY,"
				+ " LASTACCESSED, COMPLETESTAT, ISDELETED, ISINTERNAL, ISHIDDEN, ISPATTERN, ISPRIVATE, HASCHILDREN, NPOSITION)"
				+ " VALUES (?, ?, ?, ?, 'application/activity', 0, ?, ?, ?, ?, ?, 0, 0, 1, 0, 0, 0, 0, 1000)", id, id, RestCall.text(e, "title"),
				RestCall.text(e, "content"), RestCall.now(), user, RestCall.now(), user, RestCall.now());
		for (String tag : RestCall.tags(e)) {
			call.update("INSERT INTO ACTIVITIES.OA_TAG (TAGUUID, NAME, OWNER, TAGTYPE, NODEUUID) VALUES (?, ?, ?, 0, ?)", RestCall.uuid(), tag.toLowerCase(), user, id);
		}
		call.created("/activities/service/atom2/activitynode?activityNodeUuid=" + id, "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\""
				+ RestCall.SNX + "\"><id>urn:lsid:ibm.com:oa:" + id + "</id><title type=\"text\">" + esc(RestCall.text(e, "title"))
				+ "</title><snx:activity>" + id + "</snx:activity></entry>");
	}
}
