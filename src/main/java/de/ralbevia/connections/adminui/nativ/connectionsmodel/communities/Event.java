/*
 * Supplies SQL text for CALENDAR.CA_EVENT. TABLE(alias) gives the table name and alias. Each
 * column method gives alias-dot-column. The constants hold those results for the default alias e.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class Event {
	/**
	 * Every calendar table class here defaults to e. When joining, for example, this table with
	 * EventInstance, pass distinct aliases: TABLE("ev") with EVENT_UUID("ev") against
	 * EventInstance.TABLE("ei") with EventInstance.EVENT_UUID("ei").
	 */
	public final static String defaultChar = "e";
	public static String TABLE(String tableChar) {
		return "CALENDAR.CA_EVENT "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	public static String MODIFIEDBY(String tableChar) {
		return tableChar+".MODIFIEDBY";
	}
	public final static String MODIFIEDBY = MODIFIEDBY(defaultChar);

	public static String EVENT_UUID(String tableChar) {
		return tableChar+".EVENT_UUID";
	}
	public final static String EVENT_UUID = EVENT_UUID(defaultChar);

	public static String CREATEDON(String tableChar) {
		return tableChar+".CREATEDON";
	}
	public final static String CREATEDON = CREATEDON(defaultChar);

	public static String MODIFIEDON(String tableChar) {
		return tableChar+".MODIFIEDON";
	}
	public final static String MODIFIEDON = MODIFIEDON(defaultChar);

	public static String ISRECURRENCE(String tableChar) {
		return tableChar+".ISRECURRENCE";
	}
	public final static String ISRECURRENCE = ISRECURRENCE(defaultChar);

	public static String CALENDAR_UUID(String tableChar) {
		return tableChar+".CALENDAR_UUID";
	}
	public final static String CALENDAR_UUID = CALENDAR_UUID(defaultChar);

	public static String DFLTEVENTINFO(String tableChar) {
		return tableChar+".DFLTEVENTINFO";
	}
	public final static String DFLTEVENTINFO = DFLTEVENTINFO(defaultChar);

	public static String CREATEDBY(String tableChar) {
		return tableChar+".CREATEDBY";
	}
	public final static String CREATEDBY = CREATEDBY(defaultChar);

}
