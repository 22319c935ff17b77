/*
 * Supplies only the table reference ".USERMANAGEMENTTIMESTAMP t", or the same name with another
 * alias.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class TimeStamp {

	public final static String defaultChar = "t";

	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".USERMANAGEMENTTIMESTAMP " + tableChar;
	}

}
