/*
 * Gives the table reference and the qualified key, value, process-id and id columns of the
 * BACKGROUND_DATA table, using the alias b unless the caller passes another. The constants hold
 * the default-alias forms, for example BG_KEY is "b.BG_KEY".
 */
package de.ralbevia.connections.adminui.nativ.model;

public class BackgroundData {

	public final static String defaultChar = "b";

	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".BACKGROUND_DATA " + tableChar;
	}

	public static final String BG_KEY = BG_KEY(defaultChar);

	/**
	 * A null alias is concatenated as the text "null", so BG_KEY(null) gives "null.BG_KEY".
	 */
	public static String BG_KEY(String tableChar) {
		return tableChar + ".BG_KEY";
	}

	public static final String BG_VALUE = BG_VALUE(defaultChar);

	public static String BG_VALUE(String tableChar) {
		return tableChar + ".BG_VALUE";
	}

	public static final String PROCESS_ID = PROCESS_ID(defaultChar);

	public static String PROCESS_ID(String tableChar) {
		return tableChar + ".PROCESS_ID";
	}

	public static final String ID = ID(defaultChar);

	public static String ID(String tableChar) {
		return tableChar + ".ID";
	}

}
