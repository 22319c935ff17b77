/*
 * Gives the table reference and the alias-qualified label, name and uid columns of the FEATURE
 * table, with f as the default alias.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class Feature {

	public final static String defaultChar = "f";

	/**
	 * TABLE("g") gives ".FEATURE g". FeatureExtInfo and FileReport also default to f, so a join
	 * among them needs separate aliases.
	 */
	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".FEATURE " + tableChar;
	}

	public static final String LABEL = LABEL(defaultChar);

	public static String LABEL(String tableChar) {
		return tableChar + ".LABEL";
	}

	public static final String FEATURE_NAME = FEATURE_NAME(defaultChar);

	public static String FEATURE_NAME(String tableChar) {
		return tableChar + ".FEATURE_NAME";
	}

	public static final String FEATURE_UID = FEATURE_UID(defaultChar);

	public static String FEATURE_UID(String tableChar) {
		return tableChar + ".FEATURE_UID";
	}

}
