/*
 * Gives the table reference and the alias-qualified uid, path and name columns of the
 * configuration group table. With the default alias, GROUP_PATH is "c.GROUP_PATH".
 */
package de.ralbevia.connections.adminui.nativ.model;

public class ConfigurationGroup {

	public final static String defaultChar = "c";

	/**
	 * TABLE("g") gives ".CONFIGGROUP g".
	 */
	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".CONFIGGROUP " + tableChar;
	}

	public static final String GROUP_UID = GROUP_UID(defaultChar);

	public static String GROUP_UID(String tableChar) {
		return tableChar + ".GROUP_UID";
	}

	public static final String GROUP_PATH = GROUP_PATH(defaultChar);

	public static String GROUP_PATH(String tableChar) {
		return tableChar + ".GROUP_PATH";
	}

	public static final String GROUP_NAME = GROUP_NAME(defaultChar);

	public static String GROUP_NAME(String tableChar) {
		return tableChar + ".GROUP_NAME";
	}

}
