/*
 * Gives the table reference and the alias-qualified host, user name, password, name and
 * organisation-id columns of CLOUD_INSTANCE. Each method builds alias + "." + column, and the
 * static constants freeze the results for the default alias c.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class CloudInstance {

	/**
	 * Several classes in this package also default to c, so joins among them need explicit,
	 * distinct aliases passed to the methods.
	 */
	public final static String defaultChar = "c";

	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".CLOUD_INSTANCE " + tableChar;
	}

	public static final String HOST_NAME = HOST_NAME(defaultChar);

	public static String HOST_NAME(String tableChar) {
		return tableChar + ".HOST_NAME";
	}

	public static final String USERNAME = USERNAME(defaultChar);

	public static String USERNAME(String tableChar) {
		return tableChar + ".USERNAME";
	}

	public static final String PASSWORD = PASSWORD(defaultChar);

	public static String PASSWORD(String tableChar) {
		return tableChar + ".PASSWORD";
	}

	public static final String NAME = NAME(defaultChar);

	public static String NAME(String tableChar) {
		return tableChar + ".NAME";
	}

	public static final String ORGID = ORGID(defaultChar);

	public static String ORGID(String tableChar) {
		return tableChar + ".ORGID";
	}

}
