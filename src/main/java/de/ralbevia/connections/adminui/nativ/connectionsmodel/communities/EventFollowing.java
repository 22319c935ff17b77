/*
 * Supplies SQL text for CALENDAR.CA_EVENTFOLLOWING. TABLE(alias) returns the table name and alias
 * separated by a space. Each column method returns alias-dot-column. The constants store those
 * strings for the default alias e.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class EventFollowing {
	public final static String defaultChar = "e";
	/**
	 * TABLE("ef") gives "CALENDAR.CA_EVENTFOLLOWING ef". A different alias is needed whenever this
	 * table joins another calendar table, since they all default to e and the constants would
	 * otherwise share it.
	 */
	public static String TABLE(String tableChar) {
		return "CALENDAR.CA_EVENTFOLLOWING "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	public static String EVENT_UUID(String tableChar) {
		return tableChar+".EVENT_UUID";
	}
	public final static String EVENT_UUID = EVENT_UUID(defaultChar);

	public static String FOLLOW(String tableChar) {
		return tableChar+".FOLLOW";
	}
	public final static String FOLLOW = FOLLOW(defaultChar);

	public static String ENDDATE(String tableChar) {
		return tableChar+".ENDDATE";
	}
	public final static String ENDDATE = ENDDATE(defaultChar);

	public static String EVFLW_UUID(String tableChar) {
		return tableChar+".EVFLW_UUID";
	}
	public final static String EVFLW_UUID = EVFLW_UUID(defaultChar);

	public static String EVENTITEM_TYPE(String tableChar) {
		return tableChar+".EVENTITEM_TYPE";
	}
	public final static String EVENTITEM_TYPE = EVENTITEM_TYPE(defaultChar);

	public static String CALENDAR_UUID(String tableChar) {
		return tableChar+".CALENDAR_UUID";
	}
	public final static String CALENDAR_UUID = CALENDAR_UUID(defaultChar);

	public static String EVENTITEM_UUID(String tableChar) {
		return tableChar+".EVENTITEM_UUID";
	}
	public final static String EVENTITEM_UUID = EVENTITEM_UUID(defaultChar);

	public static String USER_UUID(String tableChar) {
		return tableChar+".USER_UUID";
	}
	public final static String USER_UUID = USER_UUID(defaultChar);

}
