/*
 * Builds SQL text for BLOGS.websiteassoc: the aliased table and alias-qualified columns. The
 * constants use w.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class WebsiteAssoc {
    public static final String defaultChar = "w";

    public static String TABLE(String c) {
        return "BLOGS.websiteassoc " + c;
    }

    public static final String TABLE = TABLE(defaultChar);

    // all fields
    public static String associd(String c) {
        return c + ".associd";
    }

    /**
     * associd("a") returns "a.associd" for use with TABLE("a").
     */
    public static final String associd = associd(defaultChar);

    public static String websiteid(String c) {
        return c + ".websiteid";
    }

    public static final String websiteid = websiteid(defaultChar);
}
