/*
 * Builds SQL text for BLOGS.rollerloginname: the aliased table and qualified columns. The
 * constants use r.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class Rollerloginname {
    public static final String defaultChar = "r";

    public static String TABLE(String c) {
        return "BLOGS.rollerloginname " + c;
    }

    public static final String TABLE = TABLE(defaultChar);

    // all fields
    public static String username(String c) {
        return c + ".username";
    }

    /**
     * Holds "r.username". It is valid only where the table was added with alias r.
     */
    public static final String username = username(defaultChar);

    public static String userid(String c) {
        return c + ".userid";
    }

    public static final String userid = userid(defaultChar);
}
