/*
 * Supplies SQL text for CALENDAR.CA_EVENTINSTANCE. TABLE(alias) yields "CALENDAR.CA_EVENTINSTANCE
 * " plus the alias. Each column method yields the alias, a dot and its column. The constants keep
 * those strings for alias e.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class EventInstance {
	public final static String defaultChar = "e";
	/**
	 * TABLE("inst") gives "CALENDAR.CA_EVENTINSTANCE inst", after which STARTDATE("inst") and
	 * ENDDATE("inst") refer to that same occurrence of the table.
	 */
	public static String TABLE(String tableChar) {
		return "CALENDAR.CA_EVENTINSTANCE "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	public static String MODIFIEDBY(String tableChar) {
		return tableChar+".MODIFIEDBY";
	}
	public final static String MODIFIEDBY = MODIFIEDBY(defaultChar);

	public static String STARTDATE(String tableChar) {
		return tableChar+".STARTDATE";
	}
	public final static String STARTDATE = STARTDATE(defaultChar);

	public static String EVENT_UUID(String tableChar) {
		return tableChar+".EVENT_UUID";
	}
	public final static String EVENT_UUID = EVENT_UUID(defaultChar);

	public static String EVENTINFO_UUID(String tableChar) {
		return tableChar+".EVENTINFO_UUID";
	}
	public final static String EVENTINFO_UUID = EVENTINFO_UUID(defaultChar);

	public static String MODIFIEDON(String tableChar) {
		return tableChar+".MODIFIEDON";
	}
	public final static String MODIFIEDON = MODIFIEDON(defaultChar);

	public static String ENDDATE(String tableChar) {
		return tableChar+".ENDDATE";
	}
	public final static String ENDDATE = ENDDATE(defaultChar);

	public static String EVENTINST_UUID(String tableChar) {
		return tableChar+".EVENTINST_UUID";
	}
	public final static String EVENTINST_UUID = EVENTINST_UUID(defaultChar);

	public static String CALENDAR_UUID(String tableChar) {
		return tableChar+".CALENDAR_UUID";
	}
	public final static String CALENDAR_UUID = CALENDAR_UUID(defaultChar);

}
