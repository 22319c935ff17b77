/*
 * Builds SQL-style references for one table: TABLE gives the table name followed by an alias, and
 * each column method puts that alias before a column name. With the default alias a, catTitle is
 * "a.catTitle". Passing another alias to the methods lets a query use this table twice, or join it
 * with another class that uses the same default.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class ApplicationView {

	/**
	 * This is a compile-time constant, so every static field below sees its value whatever order
	 * the initializers run in.
	 */
	public final static String defaultChar = "a";

	public static final String TABLE = TABLE(defaultChar);

	/**
	 * For example, TABLE("v") returns ".APPVIEW v": a leading dot, the table name, a space, then
	 * the alias.
	 */
	public static String TABLE(String tableChar) {
		return ".APPVIEW " + tableChar;
	}

	public static final String catTitle = catTitle(defaultChar);

	public static String catTitle(String tableChar) {
		return tableChar + ".catTitle";
	}

	public static final String catViewId = catViewId(defaultChar);

	public static String catViewId(String tableChar) {
		return tableChar + ".catViewId";
	}

	public static final String VIEW_STYLE = VIEW_STYLE(defaultChar);

	public static String VIEW_STYLE(String tableChar) {
		return tableChar + ".VIEW_STYLE";
	}

	public static final String cat_app_uid = cat_app_uid(defaultChar);

	public static String cat_app_uid(String tableChar) {
		return tableChar + ".cat_app_uid";
	}

	public static final String CAT_ROLE = CAT_ROLE(defaultChar);

	public static String CAT_ROLE(String tableChar) {
		return tableChar + ".CAT_ROLE";
	}

}
