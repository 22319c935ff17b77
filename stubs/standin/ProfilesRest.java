// Stand-in for the Profiles REST/Atom API: tags, profile entries with their photo link, photo delete and the people search, over EMPINST.
package standin;

import static standin.RestCall.esc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Serves a handful of REST routes by method and path, reading and writing the EMPINST tables
 * through RestCall; serve returns false for any other route. Put tags are trimmed, lowercased and
 * deduplicated, then reconciled against the source's existing rows. A profile entry lists the
 * COLUMNS attributes whose keys do not end in "s", followed by the extension rows. The search
 * turns FIELD_ terms into a parameterised WHERE clause, which is counted first and then paged with
 * LIMIT and OFFSET.
 */
class ProfilesRest {

	private static final String BASE = "com.ibm.snx_profiles.base.";
	private static final String EXT = "com.ibm.snx_profiles.ext.";
	/** Profile attribute keys and the EMPLOYEE columns they are stored in. */
	private static final Map<String, String> COLUMNS = new LinkedHashMap<>();
	static {
		String[] pairs = { "key", "PROF_KEY", "guid", "PROF_GUID", "uid", "PROF_UID", "distinguishedName", "PROF_SOURCE_UID",
				"displayName", "PROF_DISPLAY_NAME", "givenName", "PROF_GIVEN_NAME", "givenNames", "PROF_GIVEN_NAME",
				"surname", "PROF_SURNAME", "surnames", "PROF_SURNAME", "email", "PROF_MAIL", "loginId", "PROF_LOGIN",
				"jobResp", "PROF_TITLE", "employeeTypeCode", "PROF_EMPLOYEE_TYPE", "profileType", "PROF_TYPE",
				"managerUid", "PROF_MANAGER_UID", "description", "PROF_DESCRIPTION" };
		for (int i = 0; i < pairs.length; i += 2) {
			COLUMNS.put(pairs[i], pairs[i + 1]);
		}
	}

	static boolean serve(RestCall call) throws Exception {
		switch (call.method + " " + call.path) {
		case "GET /profiles/admin/atom/profileTags.do":
			getTags(call);
			return true;
		case "PUT /profiles/admin/atom/profileTags.do":
			putTags(call);
			return true;
		case "GET /profiles/admin/atom/profileEntry.do":
			getEntry(call);
			return true;
		case "PUT /profiles/admin/atom/profileEntry.do":
			putEntry(call);
			return true;
		case "DELETE /profiles/admin/atom/profileEntry.do":
			deleteEntry(call);
			return true;
		case "DELETE /profiles/photo.do":
			int n = call.update("DELETE FROM EMPINST.PHOTO WHERE PROF_KEY = ?", call.query.get("key"));
			call.send(n == 0 ? 404 : 204, "text/plain", n == 0 ? "No photo of profile " + call.query.get("key") : "");
			return true;
		case "GET /profiles/atom/search.do":
			search(call);
			return true;
		default:
			return false;
		}
	}

	private static Map<String, Object> profile(RestCall call, String column, String value) throws Exception {
		return value == null ? null : call.row("SELECT * FROM EMPINST.EMPLOYEE WHERE " + column + " = ?", value);
	}

	private static void getTags(RestCall call) throws Exception {
		String target = call.query.get("targetKey");
		String source = call.query.get("sourceKey");
		if (profile(call, "PROF_KEY", target) == null) {
			call.send(404, "text/plain", "No profile with key " + target);
			return;
		}
		List<Map<String, Object>> tags = source == null
				? call.rows("SELECT DISTINCT PROF_TAG FROM EMPINST.PEOPLE_TAG WHERE PROF_TARGET_KEY = ? ORDER BY PROF_TAG", target)
				: call.rows("SELECT PROF_TAG FROM EMPINST.PEOPLE_TAG WHERE PROF_TARGET_KEY = ? AND PROF_SOURCE_KEY = ? ORDER BY PROF_TAG", target, source);
		StringBuilder xml = new StringBuilder("<categories xmlns=\"http://www.w3.org/2007/app\" xmlns:atom=\"http://www.w3.org/2005/Atom\""
				+ " xmlns:snx=\"" + RestCall.SNX + "\" snx:targetKey=\"" + esc(target) + "\">");
		for (Map<String, Object> tag : tags) {
			xml.append("<category xmlns=\"http://www.w3.org/2005/Atom\" term=\"").append(esc(tag.get("PROF_TAG"))).append("\"></category>");
		}
		call.send(200, "application/atomcat+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml.append("</categories>"));
	}

	/** The sent categories become the tags that the source (or the acting user) has put on the target. */
	private static void putTags(RestCall call) throws Exception {
		String target = call.query.get("targetKey");
		String source = call.query.get("sourceKey");
		if (source == null && call.person != null) {
			source = (String) call.person.get("PROF_KEY");
		}
		if (profile(call, "PROF_KEY", target) == null || profile(call, "PROF_KEY", source) == null) {
			call.send(404, "text/plain", "No profile with key " + target + " or " + source);
			return;
		}
		List<String> tags = new ArrayList<>();
		for (Element category : RestCall.all(call.xml(), "category")) {
			String term = category.getAttribute("term").trim().toLowerCase();
			if (!term.isEmpty() && !tags.contains(term)) {
				tags.add(term);
			}
		}
		for (Map<String, Object> old : call.rows("SELECT PROF_TAG_ID, PROF_TAG FROM EMPINST.PEOPLE_TAG WHERE PROF_TARGET_KEY = ? AND PROF_SOURCE_KEY = ?", target, source)) {
			if (!tags.remove(old.get("PROF_TAG"))) {
				call.update("DELETE FROM EMPINST.PEOPLE_TAG WHERE PROF_TAG_ID = ?", old.get("PROF_TAG_ID"));
			}
		}
		for (String tag : tags) {
			call.update("INSERT INTO EMPINST.PEOPLE_TAG (PROF_TAG_ID, PROF_TAG, PROF_SOURCE_KEY, PROF_TARGET_KEY) VALUES (?, ?, ?, ?)",
					RestCall.uuid(), tag, source, target);
		}
		call.send(200, "text/plain", "");
	}

	private static void getEntry(RestCall call) throws Exception {
		Map<String, Object> p = profile(call, "PROF_KEY", call.query.get("key"));
		if (p == null) {
			call.send(404, "text/plain", "No profile with key " + call.query.get("key"));
			return;
		}
		StringBuilder attrs = new StringBuilder();
		for (Map.Entry<String, String> attr : COLUMNS.entrySet()) {
			if (!attr.getKey().endsWith("s") && p.get(attr.getValue()) != null) {
				attribute(attrs, BASE + attr.getKey(), p.get(attr.getValue()));
			}
		}
		attribute(attrs, BASE + "userState", ((Number) p.get("PROF_STATE")).intValue() == 0 ? "active" : "inactive");
		for (Map<String, Object> ext : call.rows("SELECT PROF_PROPERTY_ID, PROF_VALUE FROM EMPINST.PROFILE_EXTENSIONS WHERE PROF_KEY = ?", p.get("PROF_KEY"))) {
			attribute(attrs, EXT + ext.get("PROF_PROPERTY_ID"), ext.get("PROF_VALUE"));
		}
		call.atom(200, "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>tag:profiles.ibm.com,2006:entry" + esc(p.get("PROF_KEY"))
				+ "</id><title type=\"text\">" + esc(p.get("PROF_DISPLAY_NAME")) + "</title><updated>" + RestCall.date(p.get("PROF_LAST_UPDATE"))
				+ "</updated>" + (call.row("SELECT 1 FROM EMPINST.PHOTO WHERE PROF_KEY = ?", p.get("PROF_KEY")) == null ? ""
						: "<link rel=\"" + RestCall.SNX + "/image\" type=\"image\" href=\"" + esc(call.base() + "/profiles/photo.do?key=" + p.get("PROF_KEY")) + "\"/>")
				+ "<content type=\"application/xml\"><person xmlns=\"http://ns.opensocial.org/2008/opensocial\">"
				+ "<com.ibm.snx_profiles.attrib>" + attrs + "</com.ibm.snx_profiles.attrib></person></content></entry>");
	}

	private static void attribute(StringBuilder xml, String key, Object value) {
		xml.append("<entry><key>").append(esc(key)).append("</key><value><type>text</type><data>").append(esc(value)).append("</data></value></entry>");
	}

	private static void putEntry(RestCall call) throws Exception {
		String key = call.query.get("key");
		if (profile(call, "PROF_KEY", key) == null) {
			call.send(404, "text/plain", "No profile with key " + key);
			return;
		}
		Element attrib = RestCall.child(call.xml(), "com.ibm.snx_profiles.attrib");
		if (attrib == null) {
			call.send(400, "text/plain", "The entry has no com.ibm.snx_profiles.attrib.");
			return;
		}
		for (Element entry : RestCall.all(attrib, "entry")) {
			String name = RestCall.text(entry, "key");
			String value = RestCall.text(entry, "data");
			if (name == null || value == null) {
				continue;
			}
			String attr = name.substring(name.lastIndexOf('.') + 1);
			if (name.startsWith(EXT)) {
				if (call.update("UPDATE EMPINST.PROFILE_EXTENSIONS SET PROF_VALUE = ? WHERE PROF_KEY = ? AND PROF_PROPERTY_ID = ?", value, key, attr) == 0) {
					call.update("INSERT INTO EMPINST.PROFILE_EXTENSIONS (PROF_KEY, PROF_PROPERTY_ID, PROF_VALUE, PROF_DATATYPE) VALUES (?, ?, ?, 'string')", key, attr, value);
				}
			} else if (name.startsWith(BASE) && COLUMNS.containsKey(attr) && !attr.equals("key")) {
				String column = COLUMNS.get(attr);
				call.update("UPDATE EMPINST.EMPLOYEE SET " + column + " = ?, PROF_LAST_UPDATE = ? WHERE PROF_KEY = ?", value, RestCall.now(), key);
				if (column.equals("PROF_MAIL") || column.equals("PROF_UID") || column.equals("PROF_LOGIN")) {
					call.update("UPDATE EMPINST.EMPLOYEE SET " + column + "_LOWER = ? WHERE PROF_KEY = ?", value.toLowerCase(), key);
				}
			}
		}
		call.send(200, "text/plain", "");
	}

	private static void deleteEntry(RestCall call) throws Exception {
		Map<String, Object> p = profile(call, "PROF_GUID", call.query.get("userid"));
		if (p == null) {
			call.send(404, "text/plain", "No profile with userid " + call.query.get("userid"));
			return;
		}
		Object key = p.get("PROF_KEY");
		for (String table : new String[] { "SURNAME", "PROFILE_LAST_LOGIN", "EMP_ROLE_MAP", "PROFILE_EXTENSIONS", "EMPLOYEE" }) {
			call.update("DELETE FROM EMPINST." + table + " WHERE PROF_KEY = ?", key);
		}
		call.update("DELETE FROM EMPINST.PEOPLE_TAG WHERE PROF_TARGET_KEY = ? OR PROF_SOURCE_KEY = ?", key, key);
		call.send(204, "text/plain", "");
	}

	/**
	 * The people search: userid, and search terms FIELD_DISPLAY_NAME, FIELD_MAIL, FIELD_STATE, FIELD_TAG joined with
	 * AND inside a group and OR between parenthesised groups.
	 */
	private static void search(RestCall call) throws Exception {
		StringBuilder where = new StringBuilder("1 = 1");
		List<Object> args = new ArrayList<>();
		if (call.query.get("userid") != null) {
			where.append(" AND e.PROF_GUID = ?");
			args.add(call.query.get("userid"));
		}
		String search = call.query.get("search");
		if (search != null && !search.isEmpty()) {
			where.append(" AND (");
			String[] groups = search.split("\\)\\s+OR\\s+\\(");
			for (int g = 0; g < groups.length; g++) {
				where.append(g > 0 ? " OR (" : "(");
				String[] terms = groups[g].replaceAll("^\\(|\\)$", "").split("\\s+AND\\s+");
				for (int t = 0; t < terms.length; t++) {
					boolean not = terms[t].startsWith("NOT ");
					String[] kv = terms[t].replaceFirst("^NOT ", "").split(":", 2);
					String value = kv.length > 1 ? kv[1].replace("\"", "").replace("*", "%").toLowerCase() : "";
					where.append(t > 0 ? " AND " : "").append(not ? "NOT " : "");
					switch (kv[0]) {
					case "FIELD_DISPLAY_NAME":
						where.append("LOWER(e.PROF_DISPLAY_NAME) LIKE ?");
						break;
					case "FIELD_MAIL":
						where.append("e.PROF_MAIL_LOWER LIKE ?");
						break;
					case "FIELD_STATE":
						where.append("CAST(e.PROF_STATE AS VARCHAR(4)) = ?");
						break;
					case "FIELD_TAG":
						where.append("EXISTS (SELECT 1 FROM EMPINST.PEOPLE_TAG t WHERE t.PROF_TARGET_KEY = e.PROF_KEY AND t.PROF_TAG = ?)");
						break;
					default:
						where.append("? IS NOT NULL");
					}
					args.add(value);
				}
				where.append(")");
			}
			where.append(")");
		}
		int ps = RestCall.intParam(call.query, "ps", 10);
		int page = Math.max(1, RestCall.intParam(call.query, "page", 1));
		Number total = (Number) call.row("SELECT COUNT(*) AS N FROM EMPINST.EMPLOYEE e WHERE " + where, args.toArray()).get("N");
		args.add(ps);
		args.add((page - 1) * ps);
		StringBuilder xml = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"" + RestCall.SNX
				+ "\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\"><title type=\"text\">Search results</title>"
				+ "<opensearch:totalResults>" + total + "</opensearch:totalResults><opensearch:startIndex>" + ((page - 1) * ps + 1)
				+ "</opensearch:startIndex><opensearch:itemsPerPage>" + ps + "</opensearch:itemsPerPage>");
		for (Map<String, Object> p : call.rows("SELECT * FROM EMPINST.EMPLOYEE e WHERE " + where + " ORDER BY e.PROF_DISPLAY_NAME LIMIT ? OFFSET ?", args.toArray())) {
			xml.append("<entry><id>tag:profiles.ibm.com,2006:entry").append(esc(p.get("PROF_KEY"))).append("</id><title type=\"text\">")
					.append(esc(p.get("PROF_DISPLAY_NAME"))).append("</title><updated>").append(RestCall.date(p.get("PROF_LAST_UPDATE")))
					.append("</updated>").append(RestCall.person("contributor", p.get("PROF_DISPLAY_NAME"), p.get("PROF_MAIL"), p.get("PROF_GUID"),
							((Number) p.get("PROF_STATE")).intValue() == 0)).append("</entry>");
		}
		call.atom(200, xml.append("</feed>").toString());
	}
}
