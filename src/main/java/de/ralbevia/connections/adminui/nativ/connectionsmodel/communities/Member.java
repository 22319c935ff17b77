/*
 * Builds SQL names for SNCOMM.MEMBER: TABLE(ch) gives the table followed by an alias, the other
 * methods give alias-qualified columns, and each constant fixes alias "m" when the class
 * initializes.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class Member {
    /**
     * Memberlogin and Memberprofile default to "m" as well, so a query joining Member with either
     * must give at least one table a different alias through the String methods.
     */
    public static final String defaultChar = "m";
    // TABLE
    public static String TABLE(String ch) { return "SNCOMM.MEMBER " + ch; }
    public static final String TABLE = TABLE(defaultChar);
    // COLUMNS
    public static String MEMBER_UUID(String ch) { return ch + ".MEMBER_UUID"; }
    public static final String MEMBER_UUID = MEMBER_UUID(defaultChar);
    public static String COMMUNITY_UUID(String ch) { return ch + ".COMMUNITY_UUID"; }
    public static final String COMMUNITY_UUID = COMMUNITY_UUID(defaultChar);
    public static String ROLE(String ch) { return ch + ".ROLE"; }
    public static final String ROLE = ROLE(defaultChar);
    public static String CREATED(String ch) { return ch + ".CREATED"; }
    public static final String CREATED = CREATED(defaultChar);
    public static String LASTMOD_BY(String ch) { return ch + ".LASTMOD_BY"; }
    public static final String LASTMOD_BY = LASTMOD_BY(defaultChar);
    public static String LASTMOD(String ch) { return ch + ".LASTMOD"; }
    public static final String LASTMOD = LASTMOD(defaultChar);
    public static String CREATED_BY(String ch) { return ch + ".CREATED_BY"; }
    public static final String CREATED_BY = CREATED_BY(defaultChar);
}
