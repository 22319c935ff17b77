/*
 * Supplies SQL text for CALENDAR.CA_EVENTCOMMENT, giving the table with an alias and its columns
 * prefixed by that alias. The constants use e, the same default as the other calendar classes.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class EventComment {
	public final static String defaultChar = "e";
	/**
	 * TABLE("ec") gives "CALENDAR.CA_EVENTCOMMENT ec". Then EVENT_UUID("ec") gives
	 * "ec.EVENT_UUID", which can be compared with Event.EVENT_UUID ("e.EVENT_UUID") without an
	 * alias clash.
	 */
	public static String TABLE(String tableChar) {
		return "CALENDAR.CA_EVENTCOMMENT "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	public static String EVENT_UUID(String tableChar) {
		return tableChar+".EVENT_UUID";
	}
	public final static String EVENT_UUID = EVENT_UUID(defaultChar);

	public static String CONTENTTYPE(String tableChar) {
		return tableChar+".CONTENTTYPE";
	}
	public final static String CONTENTTYPE = CONTENTTYPE(defaultChar);

	public static String CONTENT(String tableChar) {
		return tableChar+".CONTENT";
	}
	public final static String CONTENT = CONTENT(defaultChar);

	public static String CREATEON(String tableChar) {
		return tableChar+".CREATEON";
	}
	public final static String CREATEON = CREATEON(defaultChar);

	public static String COMMENT_UUID(String tableChar) {
		return tableChar+".COMMENT_UUID";
	}
	public final static String COMMENT_UUID = COMMENT_UUID(defaultChar);

	public static String CALENDAR_UUID(String tableChar) {
		return tableChar+".CALENDAR_UUID";
	}
	public final static String CALENDAR_UUID = CALENDAR_UUID(defaultChar);

	public static String CREATEDBY(String tableChar) {
		return tableChar+".CREATEDBY";
	}
	public final static String CREATEDBY = CREATEDBY(defaultChar);

}
