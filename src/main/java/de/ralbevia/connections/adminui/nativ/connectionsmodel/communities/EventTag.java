/*
 * Builds SQL fragments for the CALENDAR.CA_EVENTTAG table: each static method takes an alias and
 * returns either the table reference or a column qualified by that alias, and each constant is
 * that call made with the default alias "e".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class EventTag {
    public static final String defaultChar = "e";
    // TABLE
    public static String TABLE(String ch) { return "CALENDAR.CA_EVENTTAG " + ch; }
    public static final String TABLE = TABLE(defaultChar);
    // COLUMNS
    public static String EVENT_UUID(String ch) { return ch + ".EVENT_UUID"; }
    public static final String EVENT_UUID = EVENT_UUID(defaultChar);
    public static String TAG_UUID(String ch) { return ch + ".TAG_UUID"; }
    public static final String TAG_UUID = TAG_UUID(defaultChar);
    public static String NAME(String ch) { return ch + ".NAME"; }
    public static final String NAME = NAME(defaultChar);
    public static String CALENDAR_UUID(String ch) { return ch + ".CALENDAR_UUID"; }
    public static final String CALENDAR_UUID = CALENDAR_UUID(defaultChar);
}
