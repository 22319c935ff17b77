/*
 * Supplies only the table reference ".CONFIGURATIONFILE c", or the same name with another alias.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class ConfigurationFile {

	public final static String defaultChar = "c";

	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".CONFIGURATIONFILE " + tableChar;
	}

}
