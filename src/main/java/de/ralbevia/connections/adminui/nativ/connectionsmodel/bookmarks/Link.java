/*
 * Supplies SQL text for the DOGEAR.LINK table. Each static method takes a table alias and returns
 * either the table name followed by that alias, for a FROM or JOIN clause, or the alias, a dot and
 * a column name. Each method has a matching constant that holds its result for the default alias
 * l.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.bookmarks;

public class Link {
	public final static String defaultChar = "l";
	/**
	 * One space separates table and alias, so TABLE("l2") gives "DOGEAR.LINK l2". Column
	 * references must then use the same alias, as in LINK_ID("l2").
	 */
	public static String TABLE(String tableChar) {
		return "DOGEAR.LINK "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	public static String LINK_ID(String tableChar) {
		return tableChar+".LINK_ID";
	}
	public final static String LINK_ID = LINK_ID(defaultChar);

	public static String DATE(String tableChar) {
		// The column name is wrapped in double quotes, so SQL reads it as a delimited identifier
		// rather than the DATE keyword. DATE("l") yields l."DATE".
		return tableChar+".\"DATE\"";
	}
	public final static String DATE = DATE(defaultChar);

	public static String VERBIAGE(String tableChar) {
		return tableChar+".VERBIAGE";
	}
	public final static String VERBIAGE = VERBIAGE(defaultChar);

	public static String PERSON(String tableChar) {
		return tableChar+".PERSON";
	}
	public final static String PERSON = PERSON(defaultChar);

	public static String ORG_ID(String tableChar) {
		return tableChar+".ORG_ID";
	}
	public final static String ORG_ID = ORG_ID(defaultChar);

	public static String TAGTEXT(String tableChar) {
		return tableChar+".TAGTEXT";
	}
	public final static String TAGTEXT = TAGTEXT(defaultChar);

	public static String TITLE(String tableChar) {
		return tableChar+".TITLE";
	}
	public final static String TITLE = TITLE(defaultChar);

	public static String DELETED(String tableChar) {
		return tableChar+".DELETED";
	}
	public final static String DELETED = DELETED(defaultChar);

	public static String MODIFIED(String tableChar) {
		return tableChar+".MODIFIED";
	}
	public final static String MODIFIED = MODIFIED(defaultChar);

	public static String PRIVATELINK(String tableChar) {
		return tableChar+".PRIVATELINK";
	}
	public final static String PRIVATELINK = PRIVATELINK(defaultChar);

	public static String URL(String tableChar) {
		return tableChar+".URL";
	}
	public final static String URL = URL(defaultChar);

}
