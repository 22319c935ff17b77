/*
 * Builds SQL text for BLOGS.roller_comment_rating: the table with an alias, and columns qualified
 * by that alias. The constants use r.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class RollerCommentRating {
    public static final String defaultChar = "r";

    public static String TABLE(String c) {
        return "BLOGS.roller_comment_rating " + c;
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
     * commentid("cr") returns "cr.commentid". It pairs with TABLE("cr") in the same query.
     */
    public static String commentid(String c) {
        return c + ".commentid";
    }

    public static final String commentid = commentid(defaultChar);
}
