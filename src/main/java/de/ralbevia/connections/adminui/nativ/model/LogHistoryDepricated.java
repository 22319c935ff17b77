/*
 * Supplies only the table reference ".LOGHISTORY l", or the same name with another alias.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class LogHistoryDepricated {

	public final static String defaultChar = "l";

	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".LOGHISTORY " + tableChar;
	}

}
