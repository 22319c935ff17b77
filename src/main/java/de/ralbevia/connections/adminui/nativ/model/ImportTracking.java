/*
 * Gives the table reference and alias-qualified feature, original-id, new-id and name columns of
 * IMPORT_TRACKING, using the alias i unless another is passed. For example, NEW_ID("t") is
 * "t.NEW_ID".
 */
package de.ralbevia.connections.adminui.nativ.model;

public class ImportTracking {

	public final static String defaultChar = "i";

	public static final String TABLE = TABLE(defaultChar);

	/**
	 * TABLE("t") returns ".IMPORT_TRACKING t".
	 */
	public static String TABLE(String tableChar) {
		return ".IMPORT_TRACKING " + tableChar;
	}

	public static final String FEATURE = FEATURE(defaultChar);

	public static String FEATURE(String tableChar) {
		return tableChar + ".FEATURE";
	}

	public static final String ORIGINAL_ID = ORIGINAL_ID(defaultChar);

	public static String ORIGINAL_ID(String tableChar) {
		return tableChar + ".ORIGINAL_ID";
	}

	public static final String NEW_ID = NEW_ID(defaultChar);

	public static String NEW_ID(String tableChar) {
		return tableChar + ".NEW_ID";
	}

	public static final String NAME = NAME(defaultChar);

	public static String NAME(String tableChar) {
		return tableChar + ".NAME";
	}

}
