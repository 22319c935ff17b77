/*
 * Supplies SQL text for CALENDAR.CA_EVENTINFO. The table name comes followed by an alias, and each
 * column comes prefixed by the alias and a dot. Constants cache the results for the default alias
 * e, computed at class initialisation.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class EventInfo {
	public final static String defaultChar = "e";
	public static String TABLE(String tableChar) {
		return "CALENDAR.CA_EVENTINFO "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	/**
	 * EVENT_UUID("ei") gives "ei.EVENT_UUID". Because Event, EventInstance and the other calendar
	 * classes default to e as well, joins need an explicit alias from these methods.
	 */
	public static String EVENT_UUID(String tableChar) {
		return tableChar+".EVENT_UUID";
	}
	public final static String EVENT_UUID = EVENT_UUID(defaultChar);

	public static String EVENTINFO_UUID(String tableChar) {
		return tableChar+".EVENTINFO_UUID";
	}
	public final static String EVENTINFO_UUID = EVENTINFO_UUID(defaultChar);

	public static String ISALLDAY(String tableChar) {
		return tableChar+".ISALLDAY";
	}
	public final static String ISALLDAY = ISALLDAY(defaultChar);

	public static String LOCATION(String tableChar) {
		return tableChar+".LOCATION";
	}
	public final static String LOCATION = LOCATION(defaultChar);

	public static String IMAGE_URL(String tableChar) {
		return tableChar+".IMAGE_URL";
	}
	public final static String IMAGE_URL = IMAGE_URL(defaultChar);

	public static String NAME(String tableChar) {
		return tableChar+".NAME";
	}
	public final static String NAME = NAME(defaultChar);

	public static String DESCRIPTION(String tableChar) {
		return tableChar+".DESCRIPTION";
	}
	public final static String DESCRIPTION = DESCRIPTION(defaultChar);

	public static String CALENDAR_UUID(String tableChar) {
		return tableChar+".CALENDAR_UUID";
	}
	public final static String CALENDAR_UUID = CALENDAR_UUID(defaultChar);

}
