/*
 * Gives the table reference and alias-qualified columns of the configuration property table: uid,
 * name, label, description, value, two flag-like columns and a version column. Each static
 * constant is the matching method applied to the default alias c, so PROP_VALUE equals
 * PROP_VALUE("c").
 */
package de.ralbevia.connections.adminui.nativ.model;

public class ConfigurationProperty {

	public final static String defaultChar = "c";

	/**
	 * Pair this with the column methods under the same alias. For example, TABLE("p") with
	 * PROP_NAME("p") gives ".CONFIGPROP p" and "p.PROP_NAME". Mixing TABLE("p") with the constant
	 * PROP_NAME would refer to alias c instead.
	 */
	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".CONFIGPROP " + tableChar;
	}

	public static final String ADD_NECESSARY = ADD_NECESSARY(defaultChar);

	public static String ADD_NECESSARY(String tableChar) {
		return tableChar + ".ADD_NECESSARY";
	}

	public static final String PROP_UID = PROP_UID(defaultChar);

	public static String PROP_UID(String tableChar) {
		return tableChar + ".PROP_UID";
	}

	public static final String PROP_VALUE = PROP_VALUE(defaultChar);

	public static String PROP_VALUE(String tableChar) {
		return tableChar + ".PROP_VALUE";
	}

	public static final String REMOVE_DEFAULT = REMOVE_DEFAULT(defaultChar);

	public static String REMOVE_DEFAULT(String tableChar) {
		return tableChar + ".REMOVE_DEFAULT";
	}

	public static final String PROP_NAME = PROP_NAME(defaultChar);

	public static String PROP_NAME(String tableChar) {
		return tableChar + ".PROP_NAME";
	}

	public static final String PROP_LABEL = PROP_LABEL(defaultChar);

	public static String PROP_LABEL(String tableChar) {
		return tableChar + ".PROP_LABEL";
	}

	public static final String PROP_DESC = PROP_DESC(defaultChar);

	public static String PROP_DESC(String tableChar) {
		return tableChar + ".PROP_DESC";
	}

	/**
	 * The method and the column text use the same spelling, CONNECTIONS_VERION, so a change to
	 * either must be matched in the other and in any code that uses them.
	 */
	public static final String CONNECTIONS_VERION = CONNECTIONS_VERION(defaultChar);

	public static String CONNECTIONS_VERION(String tableChar) {
		return tableChar + ".CONNECTIONS_VERION";
	}

}
