/*
 * Builds SQL text for DOGEAR.PERSONLOGIN. TABLE(alias) returns the table name and alias, and the
 * column methods return alias-dot-column. The constants hold these results for alias p, which
 * Person also uses by default.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.bookmarks;

public class Personlogin {
	public final static String defaultChar = "p";
	public static String TABLE(String tableChar) {
		return "DOGEAR.PERSONLOGIN "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	public static String LOGINNAME(String tableChar) {
		return tableChar+".LOGINNAME";
	}
	public final static String LOGINNAME = LOGINNAME(defaultChar);

	public static String PERSON_ID(String tableChar) {
		return tableChar+".PERSON_ID";
	}
	public final static String PERSON_ID = PERSON_ID(defaultChar);

}
