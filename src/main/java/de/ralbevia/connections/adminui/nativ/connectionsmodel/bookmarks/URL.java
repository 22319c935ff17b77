/*
 * Builds SQL text for DOGEAR.URL. TABLE("u") gives "DOGEAR.URL u", and each column method puts the
 * alias and a dot before its column, as in "u.URL_ID". The class, a field and a method all share
 * the name URL.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.bookmarks;

public class URL {
	public final static String defaultChar = "u";
	public static String TABLE(String tableChar) {
		return "DOGEAR.URL "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	public static String URL_ID(String tableChar) {
		return tableChar+".URL_ID";
	}
	public final static String URL_ID = URL_ID(defaultChar);

	public static String URL(String tableChar) {
		return tableChar+".URL";
	}
	public final static String URL = URL(defaultChar);

}
