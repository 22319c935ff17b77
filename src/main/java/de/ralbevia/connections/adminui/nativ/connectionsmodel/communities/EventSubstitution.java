/*
 * Supplies SQL text for CALENDAR.CA_SUBSTITUTION. TABLE(alias) gives the qualified table name and
 * alias separated by one space. Each column method gives the alias, a dot and the column. The
 * matching constants hold those strings for the default alias e.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class EventSubstitution {
	public final static String defaultChar = "e";
	/**
	 * TABLE("s") gives "CALENDAR.CA_SUBSTITUTION s". Joining this table to Event or EventInfo on
	 * EVENT_UUID or EVENTINFO_UUID needs such a distinct alias, because every calendar class
	 * defaults to e.
	 */
	public static String TABLE(String tableChar) {
		return "CALENDAR.CA_SUBSTITUTION "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	public static String NEWSTARTDATE(String tableChar) {
		return tableChar+".NEWSTARTDATE";
	}
	public final static String NEWSTARTDATE = NEWSTARTDATE(defaultChar);

	public static String EVENT_UUID(String tableChar) {
		return tableChar+".EVENT_UUID";
	}
	public final static String EVENT_UUID = EVENT_UUID(defaultChar);

	public static String EVENTINFO_UUID(String tableChar) {
		return tableChar+".EVENTINFO_UUID";
	}
	public final static String EVENTINFO_UUID = EVENTINFO_UUID(defaultChar);

	public static String ISCANCELLED(String tableChar) {
		return tableChar+".ISCANCELLED";
	}
	public final static String ISCANCELLED = ISCANCELLED(defaultChar);

	public static String MODIFIEDON(String tableChar) {
		return tableChar+".MODIFIEDON";
	}
	public final static String MODIFIEDON = MODIFIEDON(defaultChar);

	public static String NEWENDDATE(String tableChar) {
		return tableChar+".NEWENDDATE";
	}
	public final static String NEWENDDATE = NEWENDDATE(defaultChar);

	public static String CALENDAR_UUID(String tableChar) {
		return tableChar+".CALENDAR_UUID";
	}
	public final static String CALENDAR_UUID = CALENDAR_UUID(defaultChar);

	public static String SUBSTITUTION_UUID(String tableChar) {
		return tableChar+".SUBSTITUTION_UUID";
	}
	public final static String SUBSTITUTION_UUID = SUBSTITUTION_UUID(defaultChar);

}
