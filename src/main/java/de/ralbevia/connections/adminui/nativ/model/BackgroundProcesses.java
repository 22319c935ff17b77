/*
 * Gives the table reference and qualified column names for BACKGROUND_PROCESSES, such as STATE,
 * PERCENTAGE and the start and done dates. Each column method returns alias + "." + column.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class BackgroundProcesses {

	/**
	 * BackgroundData also defaults to b, so a query that joins the two tables must pass a
	 * different alias to one of them, for example TABLE("p") with STATE("p").
	 */
	public final static String defaultChar = "b";

	public static final String TABLE = TABLE(defaultChar);

	/**
	 * TABLE("p") yields "BACKGROUND_PROCESSES p": the bare table name, a space, then the alias,
	 * with no leading dot.
	 */
	public static String TABLE(String tableChar) {
		return "BACKGROUND_PROCESSES " + tableChar;
	}

	public static final String ERROR_MESSAGE = ERROR_MESSAGE(defaultChar);

	public static String ERROR_MESSAGE(String tableChar) {
		return tableChar + ".ERROR_MESSAGE";
	}

	public static final String STATE = STATE(defaultChar);

	public static String STATE(String tableChar) {
		return tableChar + ".STATE";
	}

	public static final String LAST_STARTED = LAST_STARTED(defaultChar);

	public static String LAST_STARTED(String tableChar) {
		return tableChar + ".LAST_STARTED";
	}

	public static final String PERCENTAGE = PERCENTAGE(defaultChar);

	public static String PERCENTAGE(String tableChar) {
		return tableChar + ".PERCENTAGE";
	}

	public static final String DONE_DATE = DONE_DATE(defaultChar);

	public static String DONE_DATE(String tableChar) {
		return tableChar + ".DONE_DATE";
	}

	public static final String ID = ID(defaultChar);

	public static String ID(String tableChar) {
		return tableChar + ".ID";
	}

}
