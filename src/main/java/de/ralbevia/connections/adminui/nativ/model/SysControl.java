/*
 * Supplies only the table reference ".SYSCONTROL s", or the same name with another alias.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class SysControl {

	public final static String defaultChar = "s";

	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".SYSCONTROL " + tableChar;
	}

}
