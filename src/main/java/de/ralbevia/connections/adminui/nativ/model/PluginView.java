/*
 * Gives the table reference and alias-qualified view-id, plugin-name, name, roles and replaces
 * columns of PLUGIN_VIEW, with p as the default alias. For example, ROLES("v") is "v.ROLES".
 */
package de.ralbevia.connections.adminui.nativ.model;

public class PluginView {

	public final static String defaultChar = "p";

	public static final String TABLE = TABLE(defaultChar);

	/**
	 * TABLE("v") returns ".PLUGIN_VIEW v", a leading dot, the table name, a space and the alias.
	 */
	public static String TABLE(String tableChar) {
		return ".PLUGIN_VIEW " + tableChar;
	}

	public static final String VIEW_ID = VIEW_ID(defaultChar);

	public static String VIEW_ID(String tableChar) {
		return tableChar + ".VIEW_ID";
	}

	public static final String PLUGIN_NAME = PLUGIN_NAME(defaultChar);

	public static String PLUGIN_NAME(String tableChar) {
		return tableChar + ".PLUGIN_NAME";
	}

	public static final String NAME = NAME(defaultChar);

	public static String NAME(String tableChar) {
		return tableChar + ".NAME";
	}

	public static final String ROLES = ROLES(defaultChar);

	public static String ROLES(String tableChar) {
		return tableChar + ".ROLES";
	}

	public static final String REPLACES = REPLACES(defaultChar);

	public static String REPLACES(String tableChar) {
		return tableChar + ".REPLACES";
	}

}
