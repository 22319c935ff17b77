/*
 * Supplies only the table reference ".CATLOGENTRY l", or the same name with another alias.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class LogEntry {

	public final static String defaultChar = "l";

	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".CATLOGENTRY " + tableChar;
	}

}
