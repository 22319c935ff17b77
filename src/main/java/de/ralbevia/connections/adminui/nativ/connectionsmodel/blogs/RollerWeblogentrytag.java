/*
 * Builds SQL text for BLOGS.roller_weblogentrytag. TABLE(c) returns the table name and alias, and
 * the column methods prefix each name with c and a dot. The constants use r.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class RollerWeblogentrytag {
    public static final String defaultChar = "r";

    /**
     * TABLE("t") gives "BLOGS.roller_weblogentrytag t". The column methods must then receive "t"
     * too, or the columns will refer to another alias.
     */
    public static String TABLE(String c) {
        return "BLOGS.roller_weblogentrytag " + c;
    }

    public static final String TABLE = TABLE(defaultChar);

    // all fields
    public static String userid(String c) {
        return c + ".userid";
    }

    public static final String userid = userid(defaultChar);

    public static String websiteid(String c) {
        return c + ".websiteid";
    }

    public static final String websiteid = websiteid(defaultChar);

    public static String name(String c) {
        return c + ".name";
    }

    public static final String name = name(defaultChar);

    public static String id(String c) {
        return c + ".id";
    }

    public static final String id = id(defaultChar);

    public static String entryid(String c) {
        return c + ".entryid";
    }

    public static final String entryid = entryid(defaultChar);
}
