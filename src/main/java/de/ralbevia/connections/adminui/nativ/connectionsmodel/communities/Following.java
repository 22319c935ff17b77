/*
 * Supplies alias-qualified SQL names for SNCOMM.FOLLOWING; the constants use alias "f", and the
 * String methods serve queries that need another alias.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class Following {
    public static final String defaultChar = "f";
    // TABLE
    public static String TABLE(String ch) { return "SNCOMM.FOLLOWING " + ch; }
    public static final String TABLE = TABLE(defaultChar);
    // COLUMNS
    public static String MEMBER_UUID(String ch) { return ch + ".MEMBER_UUID"; }
    public static final String MEMBER_UUID = MEMBER_UUID(defaultChar);
    public static String COMMUNITY_UUID(String ch) { return ch + ".COMMUNITY_UUID"; }
    public static final String COMMUNITY_UUID = COMMUNITY_UUID(defaultChar);
}
