/*
 * Gives the table reference and alias-qualified columns of EXTERNAL_SYS_CONFIG, which holds
 * context root, server name, name, id, description and user credentials. Each column method
 * returns the alias, a dot and the column name, and the constants apply the default alias e.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class ExternalSystemConfiguration {

	public final static String defaultChar = "e";

	/**
	 * TABLE("x") returns ".EXTERNAL_SYS_CONFIG x", with a leading dot before the table name.
	 */
	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".EXTERNAL_SYS_CONFIG " + tableChar;
	}

	public static final String CONTEXT_ROOT = CONTEXT_ROOT(defaultChar);

	public static String CONTEXT_ROOT(String tableChar) {
		return tableChar + ".CONTEXT_ROOT";
	}

	public static final String SERVER_NAME = SERVER_NAME(defaultChar);

	public static String SERVER_NAME(String tableChar) {
		return tableChar + ".SERVER_NAME";
	}

	public static final String NAME = NAME(defaultChar);

	public static String NAME(String tableChar) {
		return tableChar + ".NAME";
	}

	public static final String ID = ID(defaultChar);

	public static String ID(String tableChar) {
		return tableChar + ".ID";
	}

	public static final String DESCRIPTION = DESCRIPTION(defaultChar);

	public static String DESCRIPTION(String tableChar) {
		return tableChar + ".DESCRIPTION";
	}

	/**
	 * These are only column names, so USER_PASSWORD("e") is just the text "e.USER_PASSWORD". No
	 * value is read here.
	 */
	public static final String USER_PASSWORD = USER_PASSWORD(defaultChar);

	public static String USER_PASSWORD(String tableChar) {
		return tableChar + ".USER_PASSWORD";
	}

	public static final String USER_NAME = USER_NAME(defaultChar);

	public static String USER_NAME(String tableChar) {
		return tableChar + ".USER_NAME";
	}

}
