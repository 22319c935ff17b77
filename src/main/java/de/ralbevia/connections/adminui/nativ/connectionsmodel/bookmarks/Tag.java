/*
 * Builds SQL text for DOGEAR.TAGS with alias t by default. TABLE("t") gives "DOGEAR.TAGS t", and
 * TAG gives "t.TAG".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.bookmarks;

public class Tag {
	public final static String defaultChar = "t";
	public static String TABLE(String tableChar) {
		return "DOGEAR.TAGS "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	public static String TAG(String tableChar) {
		return tableChar+".TAG";
	}
	public final static String TAG = TAG(defaultChar);

}
