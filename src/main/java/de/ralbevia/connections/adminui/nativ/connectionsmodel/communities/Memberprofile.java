/*
 * Supplies alias-qualified SQL text for SNCOMM.MEMBERPROFILE: pass an alias to a method for a
 * custom name, or take the matching constant, computed once with alias "m" when the class
 * initializes.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class Memberprofile {
    /**
     * Member and Memberlogin share this alias, so their constants produce identical column text
     * such as "m.MEMBER_UUID" and cannot tell the tables apart within one query.
     */
    public static final String defaultChar = "m";
    // TABLE
    public static String TABLE(String ch) { return "SNCOMM.MEMBERPROFILE " + ch; }
    public static final String TABLE = TABLE(defaultChar);
    // COLUMNS
    public static String MEMBER_UUID(String ch) { return ch + ".MEMBER_UUID"; }
    public static final String MEMBER_UUID = MEMBER_UUID(defaultChar);
    public static String STATE(String ch) { return ch + ".STATE"; }
    public static final String STATE = STATE(defaultChar);
    public static String DISPLAY(String ch) { return ch + ".DISPLAY"; }
    public static final String DISPLAY = DISPLAY(defaultChar);
    public static String LASTLOGIN(String ch) { return ch + ".LASTLOGIN"; }
    public static final String LASTLOGIN = LASTLOGIN(defaultChar);
    public static String ISEXTERNAL(String ch) { return ch + ".ISEXTERNAL"; }
    public static final String ISEXTERNAL = ISEXTERNAL(defaultChar);
    public static String ORG_ID(String ch) { return ch + ".ORG_ID"; }
    public static final String ORG_ID = ORG_ID(defaultChar);
    public static String LOCALE(String ch) { return ch + ".LOCALE"; }
    public static final String LOCALE = LOCALE(defaultChar);
    public static String EMAIL(String ch) { return ch + ".EMAIL"; }
    public static final String EMAIL = EMAIL(defaultChar);
    public static String DIRECTORY_UUID(String ch) { return ch + ".DIRECTORY_UUID"; }
    public static final String DIRECTORY_UUID = DIRECTORY_UUID(defaultChar);
}
