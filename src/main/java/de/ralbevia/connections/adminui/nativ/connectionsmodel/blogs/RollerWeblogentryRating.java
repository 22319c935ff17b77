/*
 * Builds SQL text for BLOGS.roller_weblogentry_rating: the table with an alias, and qualified
 * columns. The constants use the alias r.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class RollerWeblogentryRating {
    public static final String defaultChar = "r";

    public static String TABLE(String c) {
        return "BLOGS.roller_weblogentry_rating " + c;
    }

    public static final String TABLE = TABLE(defaultChar);

    // all fields
    public static String websiteid(String c) {
        return c + ".websiteid";
    }

    public static final String websiteid = websiteid(defaultChar);

    public static String userid(String c) {
        return c + ".userid";
    }

    public static final String userid = userid(defaultChar);

    /**
     * entryid("er") returns "er.entryid", ready to compare with another table's column in a join
     * condition.
     */
    public static String entryid(String c) {
        return c + ".entryid";
    }

    public static final String entryid = entryid(defaultChar);
}
