// Stand-in for the Communities REST/Atom API: communities, members, tags and widgets, over SNCOMM; community events, over CALENDAR.
package standin;

import static standin.RestCall.esc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class CommunitiesRest {

	private static final String ATOM = "/communities/service/atom/";
	private static final String WIDGETS_INFO = "widgetsInfo";
	private static final String EVENT = "/communities/calendar/atom/calendar/event";

	static boolean serve(RestCall call) throws Exception {
		String id = call.query.get("communityUuid");
		switch (call.method + " " + call.path) {
		case "POST " + EVENT:
			addEvent(call, call.query.get("calendarUuid"));
			return true;
		case "PUT " + EVENT:
			updateInstance(call, call.query.get("eventInstUuid"));
			return true;
		case "POST " + EVENT + "/comment":
			addEventComment(call, call.query.get("eventInstUuid"));
			return true;
		case "POST " + ATOM + "communities/my":
			create(call, null);
			return true;
		case "POST " + ATOM + "community/subcommunities":
			create(call, id);
			return true;
		case "GET " + ATOM + "communities/all":
			list(call);
			return true;
		default:
		}
		if (!call.path.startsWith(ATOM + "community/")) {
			return false;
		}
		if (call.method.equals("DELETE") && call.path.equals(ATOM + "community/instance")
				&& call.row("SELECT 1 FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ? AND DELETE_STATE = 1", id) != null) {
			purge(call, id);
			return true;
		}
		Map<String, Object> c = id == null ? null
				: call.row("SELECT * FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ? AND COALESCE(DELETE_STATE, 0) = 0", id);
		if (c == null) {
			call.send(404, "text/plain", "No community with communityUuid " + id);
			return true;
		}
		// Nothing on these paths checks the caller's role, and the caller may even be
		// unauthenticated, since call.person can be null. So any caller can change or delete a
		// community and manage its members, widgets, bookmarks and feeds. The real Communities API
		// allows these changes only to community owners or administrators.
		switch (call.method + " " + call.path.substring(ATOM.length() + 10)) {
		case "GET instance":
			call.atom(200, entry(call, c, true));
			return true;
		case "PUT instance":
			update(call, c, call.xml());
			call.send(200, "text/plain", "");
			return true;
		case "DELETE instance":
			call.update("UPDATE SNCOMM.COMMUNITY SET DELETE_STATE = 1, LASTMOD = ?, LASTMOD_BY = ? WHERE COMMUNITY_UUID = ?", RestCall.now(), actor(call), id);
			call.send(204, "text/plain", "");
			return true;
		case "GET members":
			members(call, id);
			return true;
		case "POST members":
			addMember(call, id);
			return true;
		case "DELETE members":
			removeMember(call, id);
			return true;
		case "GET widgets":
			widgets(call, id);
			return true;
		case "POST widgets":
			addWidget(call, id);
			return true;
		case "DELETE widgets":
			removeWidget(call, id);
			return true;
		case "POST bookmarks":
		case "POST feeds":
			addReference(call, id);
			return true;
		default:
			return false;
		}
	}

	/** The SNCOMM member uuid of a directory id or member uuid; a profile found only in EMPINST is added to SNCOMM. */
	static String memberUuid(RestCall call, String userid) throws Exception {
		if (userid == null) {
			return null;
		}
		Map<String, Object> m = call.row("SELECT MEMBER_UUID FROM SNCOMM.MEMBERPROFILE WHERE DIRECTORY_UUID = ? OR MEMBER_UUID = ?", userid, userid);
		if (m != null) {
			return (String) m.get("MEMBER_UUID");
		}
		Map<String, Object> p = call.row("SELECT * FROM EMPINST.EMPLOYEE WHERE PROF_GUID = ? OR PROF_KEY = ?", userid, userid);
		if (p == null) {
			return null;
		}
		String uuid = RestCall.uuid();
		call.update("INSERT INTO SNCOMM.MEMBERPROFILE (MEMBER_UUID, DIRECTORY_UUID, DISPLAY, EMAIL, LOCALE, STATE, ISEXTERNAL) VALUES (?, ?, ?, ?, 'en', ?, 0)",
				uuid, p.get("PROF_GUID"), p.get("PROF_DISPLAY_NAME"), p.get("PROF_MAIL"), p.get("PROF_STATE"));
		call.update("INSERT INTO SNCOMM.MEMBERLOGIN (MEMBER_UUID, LOGINNAME) VALUES (?, ?)", uuid, p.get("PROF_LOGIN"));
		return uuid;
	}

	private static String actor(RestCall call) throws Exception {
		return memberUuid(call, call.personGuid());
	}

	private static String entry(RestCall call, Map<String, Object> c, boolean namespaces) throws Exception {
		Object id = c.get("COMMUNITY_UUID");
		String href = call.base() + ATOM + "community/instance?communityUuid=";
		StringBuilder xml = new StringBuilder(namespaces ? "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"" + RestCall.SNX + "\">" : "<entry>");
		xml.append("<id>").append(esc(href + id)).append("</id><title type=\"text\">").append(esc(c.get("NAME")))
				.append("</title><content type=\"html\">").append(esc(c.get("DESCRIPTION"))).append("</content><published>")
				.append(RestCall.date(c.get("CREATED"))).append("</published><updated>").append(RestCall.date(c.get("LASTMOD")))
				.append("</updated>").append(member(call, "author", c.get("CREATED_BY"))).append(member(call, "contributor", c.get("LASTMOD_BY")))
				.append("<category term=\"community\" scheme=\"").append(RestCall.SNX).append("/type\"></category>");
		for (Map<String, Object> tag : call.rows("SELECT NAME FROM SNCOMM.TAG WHERE COMMUNITY_UUID = ? AND REF_UUID IS NULL ORDER BY NAME", id)) {
			xml.append("<category term=\"").append(esc(tag.get("NAME"))).append("\"></category>");
		}
		xml.append("<link rel=\"self\" type=\"application/atom+xml\" href=\"").append(esc(href + id)).append("\"/>");
		if (c.get("PARENT_UUID") != null) {
			xml.append("<link rel=\"").append(RestCall.SNX).append("/parentcommunity\" type=\"application/atom+xml\" href=\"")
					.append(esc(href + c.get("PARENT_UUID"))).append("\"/>");
		}
		xml.append("<snx:communityUuid>").append(esc(id)).append("</snx:communityUuid><snx:handle>").append(esc(c.get("HANDLE")))
				.append("</snx:handle><snx:membercount>").append(c.get("MEMBER_COUNT") == null ? 0 : ((Number) c.get("MEMBER_COUNT")).intValue())
				.append("</snx:membercount><snx:communityType>").append(esc(c.get("COMMUNITY_TYPE"))).append("</snx:communityType><snx:isExternal>")
				.append(flag(c.get("INTERNAL_ONLY")) ? "false" : "true").append("</snx:isExternal><snx:listWhenRestricted>")
				.append(flag(c.get("LIST_WHEN_PRIVATE"))).append("</snx:listWhenRestricted><snx:preModeration>").append(flag(c.get("PRE_MODERATION")))
				.append("</snx:preModeration><snx:postModeration>").append(flag(c.get("POST_MODERATION"))).append("</snx:postModeration>");
		if (c.get("START_PAGE") != null) {
			xml.append("<snx:communityStartPage>").append(esc(c.get("START_PAGE"))).append("</snx:communityStartPage>");
		}
		if (c.get("COMMUNITY_THEME") != null) {
			xml.append("<snx:communityTheme snx:uuid=\"").append(esc(c.get("COMMUNITY_THEME"))).append("\"></snx:communityTheme>");
		}
		return xml.append("<snx:orgId>").append(esc(c.get("ORG_ID"))).append("</snx:orgId></entry>").toString();
	}

	private static boolean flag(Object value) {
		return value instanceof Number && ((Number) value).intValue() != 0;
	}

	private static String member(RestCall call, String element, Object memberUuid) throws Exception {
		Map<String, Object> m = call.row("SELECT * FROM SNCOMM.MEMBERPROFILE WHERE MEMBER_UUID = ?", memberUuid);
		return m == null ? "" : RestCall.person(element, m.get("DISPLAY"), m.get("EMAIL"), m.get("DIRECTORY_UUID"), !flag(m.get("STATE")));
	}

	private static void create(RestCall call, String parent) throws Exception {
		Element e = call.xml();
		String name = RestCall.text(e, "title");
		if (name == null || name.isEmpty()) {
			call.send(400, "text/plain", "The community needs a title.");
			return;
		}
		if (call.row("SELECT 1 FROM SNCOMM.COMMUNITY WHERE LOWER_NAME = ? AND COALESCE(DELETE_STATE, 0) = 0", name.toLowerCase()) != null) {
			call.send(409, "text/plain", "CLFRN1172E: A community with the name " + name + " already exists.");
			return;
		}
		if (parent != null && call.row("SELECT 1 FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?", parent) == null) {
			call.send(404, "text/plain", "No parent community " + parent);
			return;
		}
		String id = RestCall.uuid();
		String owner = actor(call);
		call.update("INSERT INTO SNCOMM.COMMUNITY (COMMUNITY_UUID, NAME, LOWER_NAME, HANDLE, COMMUNITY_TYPE, OWNER, CREATED, CREATED_BY, LASTMOD, LASTMOD_BY,"
				+ " MEMBER_UPDATED, DELETE_STATE, INTERNAL_ONLY, LIST_WHEN_PRIVATE, PRE_MODERATION, POST_MODERATION, MEMBER_COUNT, GROUP_COUNT, PEOPLE_COUNT,"
				+ " START_PAGE, PARENT_UUID, ORG_ID) VALUES (?, ?, ?, ?, 'public', ?, ?, ?, ?, ?, ?, 0, 1, 0, 0, 0, 0, 0, 0, 'overview', ?, ?)",
				id, name, name.toLowerCase(), name.toLowerCase().replaceAll("[^a-z0-9]+", "-"), owner, RestCall.now(), owner, RestCall.now(), owner,
				RestCall.now(), parent, call.person == null ? null : "a");
		update(call, call.row("SELECT * FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?", id), e);
		save(call, id, widgetsInfo(call, id));
		// the Files server gives the community its library (type 2) with the default policy
		Object filesUser = ContentRest.memberId(call, "SELECT ID FROM FILES.\"USER\" WHERE DIRECTORY_ID = ?");
		call.update("INSERT INTO FILES.LIBRARY (ID, \"TYPE\", TITLE, LOWERCASE_TITLE, \"LABEL\", STATE, \"SIZE\", REMOVED_SIZE, SHARING_INTENT, VISIBILITY_COMPUTED,"
				+ " PRE_MODERATION_ENABLED, POST_MODERATION_ENABLED, THEME_NAME, EXTERNAL_CONTAINER_ID, POLICY_ID, OWNER_USER_ID, LAST_UPDATE_USER_ID, CREATE_DATE,"
				+ " LAST_UPDATE, SYS_CREATE_DATE, SYS_LAST_UPDATE, ORG_ID) SELECT ?, 2, NAME, LOWER_NAME, HANDLE, 0, 0, 0, 0, 2, 0, 0, 'default', COMMUNITY_UUID,"
				+ " (SELECT MIN(ID) FROM FILES.POLICY), ?, ?, CREATED, CREATED, CREATED, CREATED, ORG_ID FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?",
				ContentRest.bytes(RestCall.uuid()), filesUser, filesUser, id);
		if (owner != null) {
			call.update("INSERT INTO SNCOMM.MEMBER (COMMUNITY_UUID, MEMBER_UUID, ROLE, CREATED, CREATED_BY, LASTMOD, LASTMOD_BY) VALUES (?, ?, 1, ?, ?, ?, ?)",
					id, owner, RestCall.now(), owner, RestCall.now(), owner);
			counts(call, id);
		}
		call.created(ATOM + "community/instance?communityUuid=" + id, entry(call, call.row("SELECT * FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?", id), true));
	}

	/** A DELETE of a community in the trash removes it with its members, followers, tags, references, widgets and its Files and Wikis libraries. */
	private static void purge(RestCall call, String id) throws Exception {
		for (String table : new String[] { "MEMBER", "GROUPMEMBER", "FOLLOWING", "TAG", "REF" }) {
			call.update("DELETE FROM SNCOMM." + table + " WHERE COMMUNITY_UUID = ?", id);
		}
		call.update("DELETE FROM SNCOMM.LC_WIDGET WHERE RESOURCE_ID = ?", id);
		call.update("DELETE FROM SNCOMM.LC_EXTENSIONS WHERE EXT_RESOURCE_ID = ?", id);
		call.update("DELETE FROM FILES.LIBRARY WHERE EXTERNAL_CONTAINER_ID = ?", id);
		call.update("DELETE FROM WIKIS.LIBRARY WHERE EXTERNAL_CONTAINER_ID = ?", id);
		call.update("DELETE FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?", id);
		call.send(204, "text/plain", "");
	}

	/** Writes what the entry holds: title, content, tags, type, flags, start page and theme. */
	private static void update(RestCall call, Map<String, Object> c, Element e) throws Exception {
		Object id = c.get("COMMUNITY_UUID");
		String actor = actor(call);
		String name = RestCall.text(e, "title");
		String description = RestCall.text(e, "content");
		String type = RestCall.text(e, "communityType");
		String external = RestCall.text(e, "isExternal");
		String list = RestCall.text(e, "listWhenRestricted");
		String pre = RestCall.text(e, "preModeration");
		String post = RestCall.text(e, "postModeration");
		String start = RestCall.text(e, "communityStartPage");
		Element theme = RestCall.child(e, "communityTheme");
		List<String> tags = RestCall.tags(e);
		call.update("UPDATE SNCOMM.COMMUNITY SET NAME = COALESCE(?, NAME), LOWER_NAME = COALESCE(LOWER(?), LOWER_NAME), DESCRIPTION = COALESCE(?, DESCRIPTION),"
				+ " PLAIN_DESCR = COALESCE(?, PLAIN_DESCR), COMMUNITY_TYPE = COALESCE(?, COMMUNITY_TYPE), INTERNAL_ONLY = COALESCE(?, INTERNAL_ONLY),"
				+ " LIST_WHEN_PRIVATE = COALESCE(?, LIST_WHEN_PRIVATE), PRE_MODERATION = COALESCE(?, PRE_MODERATION), POST_MODERATION = COALESCE(?, POST_MODERATION),"
				+ " START_PAGE = COALESCE(?, START_PAGE), COMMUNITY_THEME = COALESCE(?, COMMUNITY_THEME), TAGS_LIST = ?, LASTMOD = ?, LASTMOD_BY = ?"
				+ " WHERE COMMUNITY_UUID = ?", name, name, description, description == null ? null : description.replaceAll("<[^>]*>", ""), type,
				bit(external, true), bit(list, false), bit(pre, false), bit(post, false), start, theme == null ? null : theme.getAttribute("snx:uuid"),
				String.join(",", tags), RestCall.now(), actor, id);
		for (Map<String, Object> old : call.rows("SELECT TAG_UUID, NAME FROM SNCOMM.TAG WHERE COMMUNITY_UUID = ? AND REF_UUID IS NULL", id)) {
			if (!tags.remove(old.get("NAME"))) {
				call.update("DELETE FROM SNCOMM.TAG WHERE TAG_UUID = ?", old.get("TAG_UUID"));
			}
		}
		for (String tag : tags) {
			call.update("INSERT INTO SNCOMM.TAG (TAG_UUID, COMMUNITY_UUID, NAME, CREATED, CREATED_BY, LASTMOD, LASTMOD_BY) VALUES (?, ?, ?, ?, ?, ?, ?)",
					RestCall.uuid(), id, tag, RestCall.now(), actor, RestCall.now(), actor);
		}
	}

	/** A bookmark or feed (REF_TYPE 0 bookmark, 1 feed, 2 important bookmark); a URL the community holds already is a conflict. */
	private static void addReference(RestCall call, String id) throws Exception {
		Element e = call.xml();
		Element link = RestCall.child(e, "link");
		String uri = link == null ? null : link.getAttribute("href");
		if (call.row("SELECT 1 FROM SNCOMM.REF WHERE COMMUNITY_UUID = ? AND URI = ?", id, uri) != null) {
			call.send(409, "text/plain", "The community has " + uri + " already.");
			return;
		}
		int type = "feed".equals(RestCall.type(e)) ? 1 : 0;
		for (Element c : RestCall.all(e, "category")) {
			if ("important".equals(c.getAttribute("term")) && c.getAttribute("scheme").endsWith("/flags")) {
				type = 2;
			}
		}
		List<String> tags = RestCall.tags(e);
		String actor = actor(call);
		String ref = RestCall.uuid();
		call.update("INSERT INTO SNCOMM.REF (REF_UUID, COMMUNITY_UUID, NAME, DESCRIPTION, URI, REF_TYPE, TAGS_LIST, CREATED, CREATED_BY, LASTMOD, LASTMOD_BY)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", ref, id, RestCall.text(e, "title"), RestCall.text(e, "content"), uri, type,
				String.join(",", tags), RestCall.now(), actor, RestCall.now(), actor);
		for (String tag : tags) {
			call.update("INSERT INTO SNCOMM.TAG (TAG_UUID, COMMUNITY_UUID, REF_UUID, NAME, CREATED, CREATED_BY, LASTMOD, LASTMOD_BY) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					RestCall.uuid(), id, ref, tag, RestCall.now(), actor, RestCall.now(), actor);
		}
		call.created(ATOM + "community/bookmark?bookmarkUuid=" + ref, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>" + ref + "</id><title type=\"text\">"
				+ esc(RestCall.text(e, "title")) + "</title></entry>");
	}

	private static Integer bit(String value, boolean negate) {
		return value == null ? null : Boolean.parseBoolean(value) != negate ? 1 : 0;
	}

	private static void counts(RestCall call, Object id) throws Exception {
		call.update("UPDATE SNCOMM.COMMUNITY SET PEOPLE_COUNT = (SELECT COUNT(*) FROM SNCOMM.MEMBER WHERE COMMUNITY_UUID = ?),"
				+ " GROUP_COUNT = (SELECT COUNT(*) FROM SNCOMM.GROUPMEMBER WHERE COMMUNITY_UUID = ?), MEMBER_UPDATED = ? WHERE COMMUNITY_UUID = ?",
				id, id, RestCall.now(), id);
		call.update("UPDATE SNCOMM.COMMUNITY SET MEMBER_COUNT = PEOPLE_COUNT + GROUP_COUNT WHERE COMMUNITY_UUID = ?", id);
	}

	private static void list(RestCall call) throws Exception {
		StringBuilder where = new StringBuilder("COALESCE(c.DELETE_STATE, 0) = 0");
		List<Object> args = new ArrayList<>();
		if (call.query.get("search") != null) {
			where.append(" AND (c.LOWER_NAME LIKE ? OR LOWER(c.DESCRIPTION) LIKE ?)");
			args.add("%" + call.query.get("search").toLowerCase() + "%");
			args.add("%" + call.query.get("search").toLowerCase() + "%");
		}
		if (call.query.get("since") != null) {
			where.append(" AND c.LASTMOD >= ?");
			args.add(new java.sql.Timestamp(Long.parseLong(call.query.get("since"))));
		}
		if (call.query.get("email") != null) {
			where.append(" AND EXISTS (SELECT 1 FROM SNCOMM.MEMBER m JOIN SNCOMM.MEMBERPROFILE p ON p.MEMBER_UUID = m.MEMBER_UUID"
					+ " WHERE m.COMMUNITY_UUID = c.COMMUNITY_UUID AND LOWER(p.EMAIL) = ?)");
			args.add(call.query.get("email").toLowerCase());
		}
		if (call.query.get("tag") != null) {
			where.append(" AND EXISTS (SELECT 1 FROM SNCOMM.TAG t WHERE t.COMMUNITY_UUID = c.COMMUNITY_UUID AND t.NAME = ?)");
			args.add(call.query.get("tag").toLowerCase());
		}
		String order = "modified".equals(call.query.get("sortBy")) ? "c.LASTMOD" : "count".equals(call.query.get("sortBy")) ? "c.MEMBER_COUNT" : "c.LOWER_NAME";
		order += "desc".equals(call.query.get("sortOrder")) ? " DESC" : " ASC";
		feed(call, "SNCOMM.COMMUNITY c WHERE " + where, "c.*", order, args, c -> entry(call, c, false));
	}

	interface Row {
		String xml(Map<String, Object> row) throws Exception;
	}

	/** A feed of one page (ps, page or start) of the rows, with opensearch:totalResults. */
	private static void feed(RestCall call, String from, String select, String order, List<Object> args, Row row) throws Exception {
		int ps = RestCall.intParam(call.query, "ps", 10);
		int page = Math.max(1, RestCall.intParam(call.query, "page", RestCall.intParam(call.query, "start", 1)));
		Number total = (Number) call.row("SELECT COUNT(*) AS N FROM " + from, args.toArray()).get("N");
		StringBuilder xml = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"" + RestCall.SNX
				+ "\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\"><id>" + esc(call.base() + call.ex.getRequestURI())
				+ "</id><title type=\"text\">Communities</title><updated>" + RestCall.date(RestCall.now()) + "</updated><opensearch:totalResults>"
				+ total + "</opensearch:totalResults><opensearch:startIndex>" + ((page - 1) * ps + 1) + "</opensearch:startIndex>"
				+ "<opensearch:itemsPerPage>" + ps + "</opensearch:itemsPerPage>");
		args.add(ps);
		args.add((page - 1) * ps);
		for (Map<String, Object> r : call.rows("SELECT " + select + " FROM " + from + " ORDER BY " + order + " LIMIT ? OFFSET ?", args.toArray())) {
			xml.append(row.xml(r));
		}
		call.atom(200, xml.append("</feed>").toString());
	}

	private static void members(RestCall call, String id) throws Exception {
		String from = "(SELECT p.DISPLAY, p.EMAIL, p.DIRECTORY_UUID, p.STATE, p.ORG_ID, m.ROLE, 'person' AS KIND FROM SNCOMM.MEMBER m"
				+ " JOIN SNCOMM.MEMBERPROFILE p ON p.MEMBER_UUID = m.MEMBER_UUID WHERE m.COMMUNITY_UUID = ? UNION ALL"
				+ " SELECT g.NAME, NULL, g.DIRECTORY_UUID, 0, NULL, gm.ROLE, 'group' FROM SNCOMM.GROUPMEMBER gm"
				+ " JOIN SNCOMM.GROUPPROFILE g ON g.GROUP_UUID = gm.GROUP_UUID WHERE gm.COMMUNITY_UUID = ?) x";
		List<Object> args = new ArrayList<>(List.of(id, id));
		feed(call, from, "x.*", "x.DISPLAY", args, m -> "<entry><id>" + esc(call.base() + ATOM + "community/members?communityUuid=" + id
				+ "&userid=" + m.get("DIRECTORY_UUID")) + "</id><title type=\"text\">" + esc(m.get("DISPLAY")) + "</title>"
				+ RestCall.person("contributor", m.get("DISPLAY"), m.get("EMAIL"), m.get("DIRECTORY_UUID"), !flag(m.get("STATE")))
				+ "<category term=\"" + m.get("KIND") + "\" scheme=\"" + RestCall.SNX + "/type\"></category><snx:role component=\""
				+ RestCall.SNX + "/communities\">" + (flag(m.get("ROLE")) ? "owner" : "member") + "</snx:role>"
				+ (m.get("ORG_ID") == null ? "" : "<snx:orgId>" + esc(m.get("ORG_ID")) + "</snx:orgId>") + "</entry>");
	}

	private static void addMember(RestCall call, String id) throws Exception {
		Element e = call.xml();
		String userid = RestCall.text(e, "userid");
		int role = "owner".equals(RestCall.text(e, "role")) ? 1 : 0;
		String actor = actor(call);
		if ("group".equals(RestCall.type(e))) {
			Map<String, Object> g = call.row("SELECT GROUP_UUID FROM SNCOMM.GROUPPROFILE WHERE DIRECTORY_UUID = ? OR GROUP_UUID = ?", userid, userid);
			String group = g == null ? RestCall.uuid() : (String) g.get("GROUP_UUID");
			if (g == null) {
				call.update("INSERT INTO SNCOMM.GROUPPROFILE (GROUP_UUID, DIRECTORY_UUID, NAME) VALUES (?, ?, ?)", group, userid, RestCall.text(e, "name"));
			} else if (call.row("SELECT 1 FROM SNCOMM.GROUPMEMBER WHERE GROUP_UUID = ? AND COMMUNITY_UUID = ?", group, id) != null) {
				call.send(409, "text/plain", "The group is already a member of the community.");
				return;
			}
			call.update("INSERT INTO SNCOMM.GROUPMEMBER (GROUP_UUID, COMMUNITY_UUID, ROLE) VALUES (?, ?, ?)", group, id, role);
		} else {
			String member = memberUuid(call, userid);
			if (member == null) {
				call.send(400, "text/plain", "No user with userid " + userid);
				return;
			}
			if (call.row("SELECT 1 FROM SNCOMM.MEMBER WHERE MEMBER_UUID = ? AND COMMUNITY_UUID = ?", member, id) != null) {
				call.send(409, "text/plain", "The user is already a member of the community.");
				return;
			}
			call.update("INSERT INTO SNCOMM.MEMBER (COMMUNITY_UUID, MEMBER_UUID, ROLE, CREATED, CREATED_BY, LASTMOD, LASTMOD_BY) VALUES (?, ?, ?, ?, ?, ?, ?)",
					id, member, role, RestCall.now(), actor, RestCall.now(), actor);
		}
		counts(call, id);
		call.created(ATOM + "community/members?communityUuid=" + id + "&userid=" + userid, "<entry xmlns=\"http://www.w3.org/2005/Atom\"/>");
	}

	private static void removeMember(RestCall call, String id) throws Exception {
		String userid = call.query.get("userid");
		int removed = call.update("DELETE FROM SNCOMM.MEMBER WHERE COMMUNITY_UUID = ? AND MEMBER_UUID IN"
				+ " (SELECT MEMBER_UUID FROM SNCOMM.MEMBERPROFILE WHERE DIRECTORY_UUID = ? OR MEMBER_UUID = ?)", id, userid, userid)
				+ call.update("DELETE FROM SNCOMM.GROUPMEMBER WHERE COMMUNITY_UUID = ? AND GROUP_UUID IN"
						+ " (SELECT GROUP_UUID FROM SNCOMM.GROUPPROFILE WHERE DIRECTORY_UUID = ? OR GROUP_UUID = ?)", id, userid, userid);
		if (removed == 0) {
			call.send(404, "text/plain", userid + " is no member of community " + id);
			return;
		}
		counts(call, id);
		call.send(204, "text/plain", "");
	}

	/* ---- widgets: LC_WIDGET rows plus the community's widgetsInfo document in LC_EXTENSIONS ---- */

	private static Document widgetsInfo(RestCall call, String id) throws Exception {
		Map<String, Object> ext = call.row("SELECT EXT_VALUE_EXTENDED FROM SNCOMM.LC_EXTENSIONS WHERE EXT_RESOURCE_ID = ? AND EXT_ID = ?", id, WIDGETS_INFO);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		if (ext == null || ext.get("EXT_VALUE_EXTENDED") == null) {
			Document doc = factory.newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(WIDGETS_INFO));
			return doc;
		}
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream((byte[]) ext.get("EXT_VALUE_EXTENDED")));
	}

	private static void save(RestCall call, String id, Document doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		if (call.update("UPDATE SNCOMM.LC_EXTENSIONS SET EXT_VALUE_EXTENDED = ? WHERE EXT_RESOURCE_ID = ? AND EXT_ID = ?", out.toByteArray(), id, WIDGETS_INFO) == 0) {
			call.update("INSERT INTO SNCOMM.LC_EXTENSIONS (EXT_KEY, EXT_RESOURCE_ID, EXT_ID, EXT_VALUE_EXTENDED) VALUES (?, ?, ?, ?)",
					RestCall.uuid(), id, WIDGETS_INFO, out.toByteArray());
		}
	}

	private static Element instance(Document doc, String instanceId) {
		for (Element w : RestCall.all(doc.getDocumentElement(), "widgetInstance")) {
			if (w.getAttribute("instanceId").equals(instanceId)) {
				return w;
			}
		}
		return null;
	}

	private static void widgets(RestCall call, String id) throws Exception {
		Document doc = widgetsInfo(call, id);
		StringBuilder xml = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"" + RestCall.SNX
				+ "\"><title type=\"text\">Widgets</title>");
		for (Map<String, Object> w : call.rows("SELECT * FROM SNCOMM.LC_WIDGET WHERE RESOURCE_ID = ? ORDER BY WIDGET_INSTANCE_ID", id)) {
			Element info = instance(doc, (String) w.get("WIDGET_INSTANCE_ID"));
			xml.append(widgetEntry(w.get("WIDGET_INSTANCE_ID"), w.get("TITLE"), info == null ? w.get("TITLE") : info.getAttribute("defIdRef"),
					info == null ? "col2" : info.getAttribute("uiLocation")));
		}
		call.atom(200, xml.append("</feed>").toString());
	}

	private static String widgetEntry(Object instanceId, Object title, Object defId, Object location) {
		return "<entry><id>" + esc(instanceId) + "</id><title type=\"text\">" + esc(title) + "</title><category term=\"widget\" scheme=\""
				+ RestCall.SNX + "/type\"></category><snx:widgetInstanceId>" + esc(instanceId) + "</snx:widgetInstanceId><snx:widgetDefId>"
				+ esc(defId) + "</snx:widgetDefId><snx:location>" + esc(location) + "</snx:location><snx:hidden>false</snx:hidden></entry>";
	}

	private static void addWidget(RestCall call, String id) throws Exception {
		Element e = call.xml();
		String defId = RestCall.text(e, "widgetDefId");
		if (defId == null || defId.isEmpty()) {
			call.send(400, "text/plain", "The widget entry needs a widgetDefId.");
			return;
		}
		Document doc = widgetsInfo(call, id);
		for (Element w : RestCall.all(doc.getDocumentElement(), "widgetInstance")) {
			if (w.getAttribute("defIdRef").equals(defId)) {
				call.send(409, "text/plain", "CLFWZ0019E: The community already has a widget of type " + defId + ".");
				return;
			}
		}
		String title = RestCall.text(e, "customTitle");
		String location = RestCall.text(e, "location");
		String instanceId = "W" + RestCall.uuid().replace("-", "");
		Element w = doc.createElement("widgetInstance");
		w.setAttribute("instanceId", instanceId);
		w.setAttribute("defIdRef", defId);
		w.setAttribute("uiLocation", location == null || location.isEmpty() ? "col2" : location);
		Element items = doc.createElement("itemSet");
		for (Element property : RestCall.all(e, "widgetProperty")) {
			Element item = doc.createElement("item");
			item.setAttribute("name", property.getAttribute("key"));
			item.setAttribute("value", property.getTextContent());
			items.appendChild(item);
		}
		w.appendChild(items);
		Element previous = instance(doc, RestCall.text(e, "previousWidgetInstanceId"));
		doc.getDocumentElement().insertBefore(w, previous == null ? null : previous.getNextSibling());
		save(call, id, doc);
		call.update("INSERT INTO SNCOMM.LC_WIDGET (WIDGET_INSTANCE_ID, RESOURCE_ID, TITLE) VALUES (?, ?, ?)", instanceId, id, title == null ? defId : title);
		if (defId.equals("Blog") || defId.equals("IdeationBlog")) {
			// the community's blog (type 1) or ideation blog (type 9), as the Blogs server creates it for the widget
			String blog = RestCall.uuid();
			Map<String, Object> user = call.personGuid() == null ? null : call.row("SELECT ID FROM BLOGS.ROLLERUSER WHERE EXTID = ?", call.personGuid());
			call.update("INSERT INTO BLOGS.WEBSITE (ID, NAME, HANDLE, USERID, ISACTIVE, DATECREATED, LASTMODIFIED, SITE_TYPE, STATUS, EDITORTHEME, ORG_ID)"
					+ " SELECT ?, NAME, ?, ?, 1, ?, ?, ?, 0, 'default', ORG_ID FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ?", blog,
					defId.equals("Blog") ? id : instanceId, user == null ? null : user.get("ID"), RestCall.now(), RestCall.now(), defId.equals("Blog") ? 1 : 9, id);
			call.update("INSERT INTO BLOGS.WEBSITEASSOC (ID, WEBSITEID, ASSOCID) VALUES (?, ?, ?)", RestCall.uuid(), blog, id);
		}
		if (defId.equals("Wiki")) {
			ContentRest.communityWiki(call, id, instanceId);
		}
		call.created(ATOM + "community/widgets?communityUuid=" + id + "&widgetInstanceId=" + instanceId, widgetEntry(instanceId,
				title == null ? defId : title, defId, w.getAttribute("uiLocation")).replace("<entry>", "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"" + RestCall.SNX + "\">"));
	}

	private static void removeWidget(RestCall call, String id) throws Exception {
		String instanceId = call.query.get("widgetInstanceId");
		Document doc = widgetsInfo(call, id);
		Element w = instance(doc, instanceId);
		if (w != null) {
			w.getParentNode().removeChild(w);
			save(call, id, doc);
		}
		if (call.update("DELETE FROM SNCOMM.LC_WIDGET WHERE RESOURCE_ID = ? AND WIDGET_INSTANCE_ID = ?", id, instanceId) == 0 && w == null) {
			call.send(404, "text/plain", "No widget " + instanceId + " in community " + id);
			return;
		}
		call.send(204, "text/plain", "");
	}

	/* ---- calendar: an event (CA_EVENT, its default CA_EVENTINFO, tags, recurrence) and its instances and comments ---- */

	private static Timestamp timestamp(String text) {
		return text == null ? null : Timestamp.from(Instant.parse(text));
	}

	/** An event in the community calendarUuid: one instance per snx:period, or the instances of its daily, weekly or monthly recurrence. */
	private static void addEvent(RestCall call, String calendar) throws Exception {
		if (calendar == null || call.row("SELECT 1 FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID = ? AND COALESCE(DELETE_STATE, 0) = 0", calendar) == null) {
			call.send(404, "text/plain", "No community calendar " + calendar);
			return;
		}
		Element e = call.xml();
		String name = RestCall.text(e, "title");
		Element recurrence = RestCall.child(e, "recurrence");
		if (name == null || name.isEmpty() || recurrence == null) {
			call.send(400, "text/plain", "The event needs a title and a snx:recurrence.");
			return;
		}
		boolean recurring = "no".equals(recurrence.getAttribute("custom"));
		List<Timestamp[]> instances = new ArrayList<>();
		if (recurring) {
			Timestamp start = timestamp(RestCall.text(recurrence, "startDate"));
			Timestamp end = timestamp(RestCall.text(recurrence, "endDate"));
			Timestamp until = timestamp(RestCall.text(recurrence, "until"));
			if (start == null || end == null || until == null) {
				call.send(400, "text/plain", "The recurrence needs snx:startDate, snx:endDate and snx:until.");
				return;
			}
			for (ZonedDateTime day : occurrences(recurrence, start.toInstant().atZone(ZoneOffset.UTC), until.toInstant().atZone(ZoneOffset.UTC))) {
				instances.add(new Timestamp[] { Timestamp.from(day.toInstant()), new Timestamp(day.toInstant().toEpochMilli() + end.getTime() - start.getTime()) });
			}
		} else {
			for (Element period : RestCall.all(recurrence, "period")) {
				instances.add(new Timestamp[] { timestamp(RestCall.text(period, "startDate")), timestamp(RestCall.text(period, "endDate")) });
			}
		}
		if (instances.isEmpty()) {
			call.send(400, "text/plain", "The event has no instance.");
			return;
		}
		String event = RestCall.uuid();
		String info = RestCall.uuid();
		String actor = actor(call);
		call.update("INSERT INTO CALENDAR.CA_EVENTINFO (EVENTINFO_UUID, EVENT_UUID, CALENDAR_UUID, NAME, DESCRIPTION, LOCATION, ISALLDAY) VALUES (?, ?, ?, ?, ?, ?, ?)",
				info, event, calendar, name, RestCall.text(e, "content"), RestCall.text(e, "location"), "1".equals(RestCall.text(e, "allday")) ? 1 : 0);
		call.update("INSERT INTO CALENDAR.CA_EVENT (EVENT_UUID, CALENDAR_UUID, DFLTEVENTINFO, ISRECURRENCE, CREATEDBY, CREATEDON, MODIFIEDBY, MODIFIEDON) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				event, calendar, info, recurring ? 1 : 0, actor, RestCall.now(), actor, RestCall.now());
		for (String tag : RestCall.tags(e)) {
			call.update("INSERT INTO CALENDAR.CA_EVENTTAG (TAG_UUID, EVENT_UUID, NAME, CALENDAR_UUID) VALUES (?, ?, ?, ?)", RestCall.uuid(), event, tag, calendar);
		}
		if (recurring) {
			call.update("INSERT INTO CALENDAR.CA_RECURRENCE (EVENT_UUID, CALENDAR_UUID, FREQUENCYCODE, \"INTERVAL\", BYDAY, UNTILRULE, STARTDATE, ENDDATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					event, calendar, frequency(recurrence), interval(recurrence), byDay(recurrence, instances.get(0)[0]),
					timestamp(RestCall.text(recurrence, "until")), timestamp(RestCall.text(recurrence, "startDate")), timestamp(RestCall.text(recurrence, "endDate")));
		}
		for (Timestamp[] instance : instances) {
			call.update("INSERT INTO CALENDAR.CA_EVENTINSTANCE (EVENTINST_UUID, CALENDAR_UUID, EVENT_UUID, EVENTINFO_UUID, STARTDATE, ENDDATE, MODIFIEDBY, MODIFIEDON)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", RestCall.uuid(), calendar, event, info, instance[0], instance[1], actor, RestCall.now());
		}
		call.created(EVENT + "?eventUuid=" + event, "<entry xmlns:snx=\"" + RestCall.SNX + "\"><id>urn:lsid:ibm.com:calendar:event:" + event + "</id><title type=\"text\">"
				+ esc(name) + "</title><eventUuid>" + event + "</eventUuid><snx:calendarUuid>" + esc(calendar) + "</snx:calendarUuid></entry>");
	}

	private static int frequency(Element recurrence) {
		return List.of("daily", "weekly", "monthly").indexOf(recurrence.getAttribute("frequency")) + 1;
	}

	private static int interval(Element recurrence) {
		return recurrence.getAttribute("interval").isEmpty() ? 1 : Integer.parseInt(recurrence.getAttribute("interval"));
	}

	/** Monthly: 0x80 | day of the month, or week << 3 | weekday (1 Sunday); else bit i for the weekday i days after the first instance. */
	private static int byDay(Element recurrence, Timestamp first) {
		String byDate = RestCall.text(recurrence, "byDate");
		String byDayOfWeek = RestCall.text(recurrence, "byDayOfWeek");
		if (byDate != null) {
			return 0x80 | Integer.parseInt(byDate);
		}
		if (byDayOfWeek != null) {
			String[] weekDay = byDayOfWeek.split(",");
			return Integer.parseInt(weekDay[0].trim()) << 3 | List.of(WEEKDAYS).indexOf(weekDay[1].trim()) + 1;
		}
		List<DayOfWeek> days = days(recurrence);
		int ret = 0;
		for (int i = 0; i < 7; i++) {
			if (days.contains(first.toInstant().atZone(ZoneOffset.UTC).plusDays(i).getDayOfWeek())) {
				ret |= 1 << i;
			}
		}
		return ret;
	}

	private static final String[] WEEKDAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	private static DayOfWeek day(String code) {
		return DayOfWeek.of((List.of(WEEKDAYS).indexOf(code.trim()) + 6) % 7 + 1);
	}

	private static List<DayOfWeek> days(Element recurrence) {
		List<DayOfWeek> ret = new ArrayList<>();
		String byDay = RestCall.text(recurrence, "byDay");
		for (String code : byDay == null || byDay.isEmpty() ? new String[0] : byDay.split(",")) {
			ret.add(day(code));
		}
		return ret;
	}

	/** The instance starts from start to until (by date): daily and weekly (every interval weeks) on the byDay days, monthly on byDate or byDayOfWeek. */
	private static List<ZonedDateTime> occurrences(Element recurrence, ZonedDateTime start, ZonedDateTime until) {
		List<ZonedDateTime> ret = new ArrayList<>();
		int frequency = frequency(recurrence);
		if (frequency == 3) {
			String byDate = RestCall.text(recurrence, "byDate");
			String[] weekDay = byDate == null ? RestCall.text(recurrence, "byDayOfWeek").split(",") : null;
			for (ZonedDateTime month = start.withDayOfMonth(1); !month.toLocalDate().isAfter(until.toLocalDate()); month = month.plusMonths(1)) {
				ZonedDateTime d = byDate != null ? month.withDayOfMonth(Math.min(Integer.parseInt(byDate), month.toLocalDate().lengthOfMonth()))
						: month.with(TemporalAdjusters.dayOfWeekInMonth(Integer.parseInt(weekDay[0].trim()), day(weekDay[1])));
				if (!d.isBefore(start) && !d.toLocalDate().isAfter(until.toLocalDate())) {
					ret.add(d);
				}
			}
			return ret;
		}
		List<DayOfWeek> days = days(recurrence);
		int interval = frequency == 2 ? Math.max(1, interval(recurrence)) : 1;
		for (int i = 0; !start.plusDays(i).toLocalDate().isAfter(until.toLocalDate()); i++) {
			ZonedDateTime d = start.plusDays(i);
			if ((i / 7) % interval == 0 && (days.isEmpty() || days.contains(d.getDayOfWeek()))) {
				ret.add(d);
			}
		}
		return ret;
	}

	/** Changes one instance: its dates, and its description, location or all-day flag in an event info of its own (a copy of the event's default). */
	private static void updateInstance(RestCall call, String instanceUuid) throws Exception {
		Map<String, Object> i = call.row("SELECT i.*, e.DFLTEVENTINFO FROM CALENDAR.CA_EVENTINSTANCE i JOIN CALENDAR.CA_EVENT e ON e.EVENT_UUID = i.EVENT_UUID"
				+ " WHERE i.EVENTINST_UUID = ?", instanceUuid);
		if (i == null) {
			call.send(404, "text/plain", "No event instance " + instanceUuid);
			return;
		}
		Element e = call.xml();
		String content = RestCall.text(e, "content");
		String location = RestCall.text(e, "location");
		String allday = RestCall.text(e, "allday");
		Object info = i.get("EVENTINFO_UUID");
		if (content != null || location != null || allday != null) {
			if (info == null || info.equals(i.get("DFLTEVENTINFO"))) {
				info = RestCall.uuid();
				call.update("INSERT INTO CALENDAR.CA_EVENTINFO (EVENTINFO_UUID, EVENT_UUID, CALENDAR_UUID, NAME, DESCRIPTION, LOCATION, IMAGE_URL, ISALLDAY)"
						+ " SELECT ?, EVENT_UUID, CALENDAR_UUID, NAME, DESCRIPTION, LOCATION, IMAGE_URL, ISALLDAY FROM CALENDAR.CA_EVENTINFO WHERE EVENTINFO_UUID = ?",
						info, i.get("DFLTEVENTINFO"));
			}
			call.update("UPDATE CALENDAR.CA_EVENTINFO SET DESCRIPTION = COALESCE(?, DESCRIPTION), LOCATION = COALESCE(?, LOCATION), ISALLDAY = COALESCE(?, ISALLDAY)"
					+ " WHERE EVENTINFO_UUID = ?", content, location, allday == null ? null : "1".equals(allday) ? 1 : 0, info);
		}
		call.update("UPDATE CALENDAR.CA_EVENTINSTANCE SET EVENTINFO_UUID = ?, STARTDATE = COALESCE(?, STARTDATE), ENDDATE = COALESCE(?, ENDDATE), MODIFIEDBY = ?,"
				+ " MODIFIEDON = ? WHERE EVENTINST_UUID = ?", info, timestamp(RestCall.text(e, "startDate")), timestamp(RestCall.text(e, "endDate")), actor(call),
				RestCall.now(), instanceUuid);
		call.atom(200, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:calendar:event:" + esc(instanceUuid) + "</id></entry>");
	}

	private static void addEventComment(RestCall call, String instanceUuid) throws Exception {
		Map<String, Object> i = call.row("SELECT CALENDAR_UUID FROM CALENDAR.CA_EVENTINSTANCE WHERE EVENTINST_UUID = ?", instanceUuid);
		if (i == null) {
			call.send(404, "text/plain", "No event instance " + instanceUuid);
			return;
		}
		Element e = call.xml();
		Element content = RestCall.child(e, "content");
		String comment = RestCall.uuid();
		call.update("INSERT INTO CALENDAR.CA_EVENTCOMMENT (COMMENT_UUID, EVENT_UUID, CONTENT, CREATEON, CREATEDBY, CONTENTTYPE, CALENDAR_UUID) VALUES (?, ?, ?, ?, ?, ?, ?)",
				comment, instanceUuid, RestCall.text(e, "content"), RestCall.now(), actor(call), content == null || content.getAttribute("type").isEmpty() ? "text"
						: content.getAttribute("type"), i.get("CALENDAR_UUID"));
		call.created(EVENT + "/comment?commentUuid=" + comment, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:calendar:comment:" + comment
				+ "</id></entry>");
	}
}
