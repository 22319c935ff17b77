/*
 * Supplies SQL table and column text for SNCOMM.MEMBERLOGIN, qualified by an alias; the constants
 * use "m".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class Memberlogin {
    public static final String defaultChar = "m";
    // TABLE
    public static String TABLE(String ch) { return "SNCOMM.MEMBERLOGIN " + ch; }
    public static final String TABLE = TABLE(defaultChar);
    // COLUMNS
    public static String MEMBER_UUID(String ch) { return ch + ".MEMBER_UUID"; }
    public static final String MEMBER_UUID = MEMBER_UUID(defaultChar);
    public static String LOGINNAME(String ch) { return ch + ".LOGINNAME"; }
    public static final String LOGINNAME = LOGINNAME(defaultChar);
}
