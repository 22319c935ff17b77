/*
 * Static helpers that read values from a parsed Atom user-search feed: the total result count, UTC
 * timestamps converted to epoch milliseconds, and the fields of a contributor element copied into
 * a MemberTO.
 */
package de.ralbevia.connections.cloud.server.services.util;

import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * utility methods to parse the atom xml
 *
 */
public class FeedXmlParsingUtils {

	/**
	 * The trailing 'Z' is matched as a literal, not parsed as a zone, so the time is read in the
	 * format's time zone, which is set to UTC.
	 */
	public static final SimpleDateFormat tzDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	static {
		// Without this the format would use the JVM default zone, and every parsed time would
		// shift by that zone's offset.
		tzDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Reads /feed/totalResults: text 42 gives 42, empty text gives -1, and non-numeric text makes
	 * parseInt throw NumberFormatException.
	 */
	public static int getTotalResults(Document doc) throws TransformerException {
		Node totalResults = XPathAPI.selectSingleNode(doc, "/feed/totalResults");
		String totalRes = totalResults.getTextContent();
		if (totalRes != null && !totalRes.isEmpty()) {
			return Integer.parseInt(totalRes);
		}
		return -1;
	}

	public static long parseTZDateToLong(String tzDate) throws ParseException {
		Date date;
		// SimpleDateFormat keeps mutable parse state, so the shared instance is locked for each
		// parse.
		synchronized (tzDateFormat) {
			date = tzDateFormat.parse(tzDate);
		}
		return date.getTime();
	}

	/**
	 * Only element children are checked, and tag names are compared with their prefix, so the
	 * userid and userState tags must carry snx. The userid fills both uid and memberId, and any
	 * userState text other than active, such as inactive, marks the member deleted.
	 */
	public static MemberTO parseUserXml(Element userElement) {
		MemberTO ret = new MemberTO();
		NodeList children = userElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element elChild = (Element) child;
				if ("name".equals(elChild.getTagName())) {
					ret.setName(elChild.getTextContent());
				} else if ("email".equals(elChild.getTagName())) {
					ret.setEmail(elChild.getTextContent());
				} else if ("snx:userid".equals(elChild.getTagName())) {
					ret.setUid(elChild.getTextContent());
					ret.setMemberId(ret.getUid());
				} else if ("snx:userState".equals(elChild.getTagName())) {
					ret.setDeleted(!"active".equals(elChild.getTextContent()));
				}
			}
		}
		return ret;
	}

}
