/*
 * Supplies SQL text for CALENDAR.CA_RECURRENCE. TABLE(alias) gives the table name and alias. The
 * column methods give alias-dot-column. The constants hold these for the default alias e, shared
 * with the other calendar classes.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class EventRecurrence {
	public final static String defaultChar = "e";
	/**
	 * TABLE("r") gives "CALENDAR.CA_RECURRENCE r", and INTERVAL("r") gives "r.INTERVAL". The alias
	 * text is inserted without any checks, so it must be a valid SQL alias.
	 */
	public static String TABLE(String tableChar) {
		return "CALENDAR.CA_RECURRENCE "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	public static String STARTDATE(String tableChar) {
		return tableChar+".STARTDATE";
	}
	public final static String STARTDATE = STARTDATE(defaultChar);

	public static String EVENT_UUID(String tableChar) {
		return tableChar+".EVENT_UUID";
	}
	public final static String EVENT_UUID = EVENT_UUID(defaultChar);

	public static String BYDAY(String tableChar) {
		return tableChar+".BYDAY";
	}
	public final static String BYDAY = BYDAY(defaultChar);

	public static String INTERVAL(String tableChar) {
		return tableChar+".INTERVAL";
	}
	public final static String INTERVAL = INTERVAL(defaultChar);

	public static String ENDDATE(String tableChar) {
		return tableChar+".ENDDATE";
	}
	public final static String ENDDATE = ENDDATE(defaultChar);

	public static String FREQUENCYCODE(String tableChar) {
		return tableChar+".FREQUENCYCODE";
	}
	public final static String FREQUENCYCODE = FREQUENCYCODE(defaultChar);

	public static String UNTILRULE(String tableChar) {
		return tableChar+".UNTILRULE";
	}
	public final static String UNTILRULE = UNTILRULE(defaultChar);

	public static String CALENDAR_UUID(String tableChar) {
		return tableChar+".CALENDAR_UUID";
	}
	public final static String CALENDAR_UUID = CALENDAR_UUID(defaultChar);

}
