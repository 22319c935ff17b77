/*
 * Gives the table reference and alias-qualified columns of the PLUGIN table: name, version, GWT
 * name, CSS file names, last update and a requirements flag. Every column method returns alias +
 * "." + column name, and each constant is built with the default alias p.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class Plugin {

	/**
	 * PluginView also defaults to p, so a join of the two tables needs distinct aliases, for
	 * example TABLE("pl") with NAME("pl").
	 */
	public final static String defaultChar = "p";

	public static final String TABLE = TABLE(defaultChar);

	/**
	 * TABLE("pl") gives ".PLUGIN pl".
	 */
	public static String TABLE(String tableChar) {
		return ".PLUGIN " + tableChar;
	}

	public static final String CSS_FILE_NAMES = CSS_FILE_NAMES(defaultChar);

	public static String CSS_FILE_NAMES(String tableChar) {
		return tableChar + ".CSS_FILE_NAMES";
	}

	public static final String LAST_UPDATE = LAST_UPDATE(defaultChar);

	public static String LAST_UPDATE(String tableChar) {
		return tableChar + ".LAST_UPDATE";
	}
	
	public static final String GWT_NAME = GWT_NAME(defaultChar);

	public static String GWT_NAME(String tableChar) {
		return tableChar + ".GWT_NAME";
	}

	public static final String VERSION = VERSION(defaultChar);

	public static String VERSION(String tableChar) {
		return tableChar + ".VERSION";
	}

	public static final String NAME = NAME(defaultChar);

	public static String NAME(String tableChar) {
		return tableChar + ".NAME";
	}

	public static final String REQUIREMENTS_MET = REQUIREMENTS_MET(defaultChar);

	public static String REQUIREMENTS_MET(String tableChar) {
		return tableChar + ".REQUIREMENTS_MET";
	}

}
