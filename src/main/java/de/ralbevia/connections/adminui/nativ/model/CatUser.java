/*
 * Supplies only the table reference ".CATUSER c", or the same name with a caller-chosen alias.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class CatUser {

	public final static String defaultChar = "c";

	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".CATUSER " + tableChar;
	}

}
