/*
 * Builds SQL text for the BLOGS.roller_comment table. TABLE(c) returns the table name followed by
 * a space and the alias c. Each column method returns c, a dot and the column name. The constants
 * are these strings precomputed with the alias r.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class RollerComment {
    public static final String defaultChar = "r";

    /**
     * The default alias r is also used by the other Roller table classes here. When one query
     * joins two of them, build each side with its own alias through these methods, because the
     * constants would both produce r.
     */
    public static String TABLE(String c) {
        return "BLOGS.roller_comment " + c;
    }

    public static final String TABLE = TABLE(defaultChar);

    // all fields
    public static String ratingcount(String c) {
        return c + ".ratingcount";
    }

    public static final String ratingcount = ratingcount(defaultChar);

    public static String replyto(String c) {
        return c + ".replyto";
    }

    public static final String replyto = replyto(defaultChar);

    public static String websiteid(String c) {
        return c + ".websiteid";
    }

    public static final String websiteid = websiteid(defaultChar);

    public static String userid(String c) {
        return c + ".userid";
    }

    public static final String userid = userid(defaultChar);

    public static String content(String c) {
        return c + ".content";
    }

    public static final String content = content(defaultChar);

    public static String name(String c) {
        return c + ".name";
    }

    public static final String name = name(defaultChar);

    /**
     * Concatenation never checks c. A null alias yields the text "null.id" rather than an
     * exception, so a bad alias surfaces only when the SQL runs.
     */
    public static String id(String c) {
        return c + ".id";
    }

    public static final String id = id(defaultChar);

    public static String posttime(String c) {
        return c + ".posttime";
    }

    public static final String posttime = posttime(defaultChar);

    public static String entryid(String c) {
        return c + ".entryid";
    }

    public static final String entryid = entryid(defaultChar);
}
