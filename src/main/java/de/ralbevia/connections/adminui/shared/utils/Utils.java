/*
 * String helpers for the admin UI. They render a collection as an HTML list, insert dashes into
 * 32-character ids, and build view links and labels from dotted view ids. createViewHref combines
 * the other two view helpers: createLogDescription supplies the link text and
 * createHashFragmentFromViewName supplies the target.
 */
package de.ralbevia.connections.adminui.shared.utils;

import java.util.Collection;

public class Utils {
	public static String createHTMLDisplayFromCollection(Collection<?> items){
		if(items == null )
			return "<span style='font-style:italic;font-weight:bold'>null</span>";
		if(items.isEmpty())
			return "<span style='font-style:italic'>empty</span>";
		// Each element becomes one list entry, e.g. the elements a and b become
		// <ul><li>a</li><li>b</li></ul>.
		StringBuilder sb = new StringBuilder("<ul>");
		for (Object item : items) {
			sb.append("<li>").append(item).append("</li>");
		}
		return sb.append("</ul>").toString();
	}

	public static String convertTo844412String(String toConvert) {
		if (toConvert == null) {
			return null;
		} else if (toConvert.length() != 32) {
			// not a UUID's length
			return toConvert;
		} else if (toConvert.contains("-")) {
			// dashes seem to already be there
			return toConvert;
		} else {
			// Splits into groups of 8, 4, 4, 4 and 12 characters. For example,
			// "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef".
			String ret = toConvert.substring(0, 8) + "-";
			ret += toConvert.substring(8, 12) + "-";
			ret += toConvert.substring(12, 16) + "-";
			ret += toConvert.substring(16, 20) + "-";
			ret += toConvert.substring(20);
			return ret;
		}
	}

	public static String createViewHref(String viewId, String subviewPart) {
		// subviewPart must not be null here. For example, "app.users" with "edit" gives <a
		// href='#users:edit'>users - edit</a>.
		final String viewName = createLogDescription(viewId + (subviewPart.isEmpty() ? "" : "." + subviewPart));
		final String href = createHashFragmentFromViewName(viewId, subviewPart);
		return "<a href='#" + href + "'>" + viewName + "</a>";
	}
	
	public final static String createHashFragmentFromViewName(String viewName, String subviewPart) {
		String token = viewName;
		if (token.contains(".")) {
			// Everything up to and including the first dot is dropped, and the remaining dots
			// become dashes. "a.b.c" gives "b-c", and with the subview "x" it gives "b-c:x".
			token = token.substring(token.indexOf('.') + 1).replace('.', '-');
		}
		// A null or whitespace-only subview adds nothing.
		if (subviewPart != null && ! subviewPart.trim().isEmpty()) {
			token += ":" + subviewPart; 
		}
		return token;
	}

	public static String createLogDescription(String viewId) {
		// A string with no dot has indexOf -1, so the substring starts at 0 and the whole id is
		// kept. The dot is escaped because replaceAll takes a regular expression, and "a.b.c"
		// gives "b - c".
		String ret = viewId.substring(viewId.indexOf('.') + 1);
		ret = ret.replaceAll("\\.", " - ");
		return ret;
	}
}
