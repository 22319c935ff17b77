// Stand-in for the administered servers' REST/Atom APIs: one request, its acting user, SQL and Atom helpers.
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;

class RestCall implements AutoCloseable {

	static final String SNX = "http://www.ibm.com/xmlns/prod/sn";

	final HttpExchange ex;
	final Connection con;
	final String method;
	final String path;
	final Map<String, String> query;
	final byte[] body;
	/** The EMPLOYEE row of the acting user (login or X-LConn-RunAs); null for a technical user. */
	Map<String, Object> person;

	RestCall(HttpExchange ex, Connection con) throws Exception {
		this.ex = ex;
		this.con = con;
		method = ex.getRequestMethod().toUpperCase();
		path = ex.getRequestURI().getRawPath();
		query = parseQuery(ex.getRequestURI().getRawQuery());
		body = ex.getRequestBody().readAllBytes();
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> ret = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				ret.putIfAbsent(RestStandIn.decode(kv[0]), kv.length > 1 ? RestStandIn.decode(kv[1]) : "");
			}
		}
		return ret;
	}

	boolean actAs(String login) throws Exception {
		String runAs = ex.getRequestHeaders().getFirst("X-LConn-RunAs");
		if (runAs != null && runAs.startsWith("userid=")) {
			person = row("SELECT * FROM EMPINST.EMPLOYEE WHERE PROF_GUID = ? AND PROF_STATE = 0", runAs.substring(7).trim());
			return person != null;
		}
		String lower = login.toLowerCase();
		person = row("SELECT * FROM EMPINST.EMPLOYEE WHERE PROF_LOGIN_LOWER = ? OR PROF_UID_LOWER = ? OR PROF_MAIL_LOWER = ?", lower, lower, lower);
		return true;
	}

	String personGuid() {
		return person == null ? null : (String) person.get("PROF_GUID");
	}

	List<Map<String, Object>> rows(String sql, Object... args) throws Exception {
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
			List<Map<String, Object>> ret = new ArrayList<>();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					row.put(md.getColumnLabel(i).toUpperCase(), value instanceof Clob ? rs.getString(i) : value instanceof Blob ? rs.getBytes(i) : value);
				}
				ret.add(row);
			}
			return ret;
		}
	}

	Map<String, Object> row(String sql, Object... args) throws Exception {
		List<Map<String, Object>> rows = rows(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	int update(String sql, Object... args) throws Exception {
		try (PreparedStatement ps = prepare(sql, args)) {
			return ps.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object... args) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof byte[]) {
				ps.setBytes(i + 1, (byte[]) args[i]);
			} else {
				ps.setObject(i + 1, args[i]);
			}
		}
		return ps;
	}

	Element xml() throws Exception {
		return parse(body);
	}

	/** Parses namespace-unaware, as the program does: names keep their prefixes. */
	static Element parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	/** The request body's Atom part (the body itself, or the first part of a multipart body). */
	Element atomPart() throws Exception {
		// Unlike a MIME multipart parser, this only slices the body text from the first "<entry"
		// to the first "</entry>", so part boundaries, part headers and content types are ignored,
		// and a body lacking either marker gives null.
		String text = new String(body, StandardCharsets.UTF_8);
		int start = text.indexOf("<entry");
		int end = text.indexOf("</entry>");
		if (start < 0 || end < 0) {
			return null;
		}
		return parse(text.substring(start, end + 8).getBytes(StandardCharsets.UTF_8));
	}

	void send(int status, String type, String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, status == 204 || bytes.length == 0 ? -1 : bytes.length);
		if (status != 204 && bytes.length > 0) {
			ex.getResponseBody().write(bytes);
		}
	}

	void atom(int status, String xml) throws Exception {
		send(status, "application/atom+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
	}

	void created(String location, String xml) throws Exception {
		ex.getResponseHeaders().set("Location", base() + location);
		atom(201, xml);
	}

	String base() {
		return "https://" + ex.getRequestHeaders().getFirst("Host");
	}

	@Override
	public void close() {
		ex.close();
	}

	/* ---- Atom helpers ---- */

	/** First element below root named name, with or without a namespace prefix; null if none. */
	static Element child(Element root, String name) {
		List<Element> list = all(root, name);
		return list.isEmpty() ? null : list.get(0);
	}

	static String text(Element root, String name) {
		Element e = root == null ? null : child(root, name);
		return e == null ? null : e.getTextContent().trim();
	}

	static List<Element> all(Element root, String name) {
		List<Element> ret = new ArrayList<>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String tag = ((Element) n).getTagName();
				if (tag.equals(name) || tag.endsWith(":" + name)) {
					ret.add((Element) n);
				}
				ret.addAll(all((Element) n, name));
			}
		}
		return ret;
	}

	/** Terms of the categories without a scheme, i.e. the tags. */
	static List<String> tags(Element root) {
		List<String> ret = new ArrayList<>();
		for (Element c : all(root, "category")) {
			if (c.getAttribute("scheme").isEmpty() && !c.getAttribute("term").isEmpty() && !ret.contains(c.getAttribute("term"))) {
				ret.add(c.getAttribute("term"));
			}
		}
		return ret;
	}

	/** The term of the category with the sn type scheme. */
	static String type(Element root) {
		for (Element c : all(root, "category")) {
			if ((SNX + "/type").equals(c.getAttribute("scheme"))) {
				return c.getAttribute("term");
			}
		}
		return null;
	}

	static String esc(Object value) {
		return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String date(Object timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(timestamp instanceof Timestamp ? (Timestamp) timestamp : new Timestamp(0));
	}

	static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	static String uuid() {
		return UUID.randomUUID().toString();
	}

	/** Atom person element: name, email, userid (directory id) and state. */
	static String person(String element, Object name, Object email, Object userid, boolean active) {
		return "<" + element + "><name>" + esc(name) + "</name><email>" + esc(email) + "</email><snx:userid>" + esc(userid)
				+ "</snx:userid><snx:userState>" + (active ? "active" : "inactive") + "</snx:userState></" + element + ">";
	}

	static int intParam(Map<String, String> query, String name, int fallback) {
		try {
			return Integer.parseInt(query.get(name));
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
