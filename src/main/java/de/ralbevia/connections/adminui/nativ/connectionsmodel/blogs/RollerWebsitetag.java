/*
 * Builds SQL text for BLOGS.roller_websitetag: the aliased table and its alias-qualified columns.
 * The default alias is r.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class RollerWebsitetag {
    public static final String defaultChar = "r";

    /**
     * TABLE("wt") yields "BLOGS.roller_websitetag wt". Each column method then needs "wt".
     */
    public static String TABLE(String c) {
        return "BLOGS.roller_websitetag " + c;
    }

    public static final String TABLE = TABLE(defaultChar);

    // all fields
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
}
