/*
 * Builds SQL text for the BLOGS.website table. TABLE(c) returns the table name with alias c. Each
 * column method returns c, a dot and the column name. The constants hold the same strings for the
 * default alias w.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class Website {
    public static final String defaultChar = "w";

    /**
     * Weblogentry and WebsiteAssoc use the same default alias w. So this table is joined to either
     * one by passing separate aliases here and to every column method on each side.
     */
    public static String TABLE(String c) {
        return "BLOGS.website " + c;
    }

    public static final String TABLE = TABLE(defaultChar);

    // all fields
    public static String isactive(String c) {
        return c + ".isactive";
    }

    public static final String isactive = isactive(defaultChar);

    public static String status(String c) {
        return c + ".status";
    }

    public static final String status = status(defaultChar);

    public static String site_type(String c) {
        return c + ".site_type";
    }

    public static final String site_type = site_type(defaultChar);

    /**
     * Keeps the upper-case column spelling, so ORG_ID("s") returns "s.ORG_ID".
     */
    public static String ORG_ID(String c) {
        return c + ".ORG_ID";
    }

    public static final String ORG_ID = ORG_ID(defaultChar);

    public static String userid(String c) {
        return c + ".userid";
    }

    public static final String userid = userid(defaultChar);

    public static String handle(String c) {
        return c + ".handle";
    }

    public static final String handle = handle(defaultChar);

    public static String datecreated(String c) {
        return c + ".datecreated";
    }

    public static final String datecreated = datecreated(defaultChar);

    public static String name(String c) {
        return c + ".name";
    }

    public static final String name = name(defaultChar);

    public static String id(String c) {
        return c + ".id";
    }

    public static final String id = id(defaultChar);

    public static String editortheme(String c) {
        return c + ".editortheme";
    }

    public static final String editortheme = editortheme(defaultChar);

    public static String description(String c) {
        return c + ".description";
    }

    public static final String description = description(defaultChar);

    public static String lastmodified(String c) {
        return c + ".lastmodified";
    }

    /**
     * Holds "w.lastmodified". It is correct only alongside the TABLE constant's alias.
     */
    public static final String lastmodified = lastmodified(defaultChar);
}
