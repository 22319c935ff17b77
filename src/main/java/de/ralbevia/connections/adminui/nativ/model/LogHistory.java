/*
 * Gives the table reference "CATLOGHISTORY l" and the alias-qualified info, date, description,
 * comment, id and application-user columns. Each column method prefixes the alias and a dot, and
 * the constants apply the default alias l.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class LogHistory {

	public final static String defaultChar = "l";

	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return "CATLOGHISTORY " + tableChar;
	}

	public static final String LOG_INFO = LOG_INFO(defaultChar);

	/**
	 * These methods are static and final, so a subclass cannot hide them with its own static
	 * method of the same signature.
	 */
	public static final String LOG_INFO(String tableChar) {
		return tableChar + ".LOG_INFO";
	}
	
	public static final String LOG_DATE = LOG_DATE(defaultChar);

	public static final String LOG_DATE(String tableChar) {
		return tableChar + ".LOG_DATE";
	}
	
	public static final String LOG_DESC = LOG_DESC(defaultChar);

	public static final String LOG_DESC(String tableChar) {
		return tableChar + ".LOG_DESC";
	}

	public static final String LOG_COMMENT = LOG_COMMENT(defaultChar);

	public static final String LOG_COMMENT(String tableChar) {
		return tableChar + ".LOG_COMMENT";
	}

	public static final String ID = ID(defaultChar);

	/**
	 * The logical ID maps to the column HIST_UID, so ID("h") gives "h.HIST_UID" and the constant
	 * ID is "l.HIST_UID".
	 */
	public static final String ID(String tableChar) {
		return tableChar + ".HIST_UID";
	}
	
	public static final String APPLICATIONUSER = APPLICATIONUSER(defaultChar);

	public static final String APPLICATIONUSER(String tableChar) {
		return tableChar + ".APPLICATIONUSER";
	}
	
}
