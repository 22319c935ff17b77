/*
 * Builds SQL text for the BLOGS.bookmark table. TABLE(c) returns a table reference with alias c,
 * and each column method returns c, a dot and the column name, so a query can name the table and
 * its columns with one alias. The constants hold the same strings already built with the alias b.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class Bookmark {
    public static final String defaultChar = "b";

    /**
     * Pass the same alias here and to the column methods so the FROM entry and the qualified
     * columns agree: TABLE("bk") gives "BLOGS.bookmark bk" and url("bk") gives "bk.url".
     */
    public static String TABLE(String c) {
        return "BLOGS.bookmark " + c;
    }

    /**
     * Java lets a field and a method share the name TABLE. The field is the method's result for
     * the default alias, "BLOGS.bookmark b".
     */
    public static final String TABLE = TABLE(defaultChar);

    // all fields
    public static String feedurl(String c) {
        return c + ".feedurl";
    }

    public static final String feedurl = feedurl(defaultChar);

    public static String priority(String c) {
        return c + ".priority";
    }

    public static final String priority = priority(defaultChar);

    public static String websiteid(String c) {
        return c + ".websiteid";
    }

    public static final String websiteid = websiteid(defaultChar);

    public static String image(String c) {
        return c + ".image";
    }

    public static final String image = image(defaultChar);

    public static String name(String c) {
        return c + ".name";
    }

    public static final String name = name(defaultChar);

    public static String description(String c) {
        return c + ".description";
    }

    public static final String description = description(defaultChar);

    public static String url(String c) {
        return c + ".url";
    }

    public static final String url = url(defaultChar);
}
