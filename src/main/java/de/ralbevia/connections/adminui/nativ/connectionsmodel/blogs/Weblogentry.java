/*
 * Builds SQL text for the BLOGS.weblogentry table. TABLE(c) produces the table name followed by
 * alias c. Each column method produces c, a dot and the column name. The constants use the alias w
 * and fit only a query that uses the TABLE constant.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class Weblogentry {
    /**
     * Website and WebsiteAssoc also default to w. A join from this table to website therefore
     * needs explicit aliases, e.g. Weblogentry.websiteid("e") = Website.id("s") gives
     * "e.websiteid" and "s.id" against TABLE("e") and TABLE("s").
     */
    public static final String defaultChar = "w";

    public static String TABLE(String c) {
        return "BLOGS.weblogentry " + c;
    }

    /**
     * Evaluates to "BLOGS.weblogentry w". The text has no leading or trailing space, so callers
     * add their own separators around it.
     */
    public static final String TABLE = TABLE(defaultChar);

    // all fields
    public static String plugins(String c) {
        return c + ".plugins";
    }

    public static final String plugins = plugins(defaultChar);

    public static String userid(String c) {
        return c + ".userid";
    }

    public static final String userid = userid(defaultChar);

    public static String pubtime(String c) {
        return c + ".pubtime";
    }

    public static final String pubtime = pubtime(defaultChar);

    public static String mediaurl(String c) {
        return c + ".mediaurl";
    }

    public static final String mediaurl = mediaurl(defaultChar);

    public static String text(String c) {
        return c + ".text";
    }

    public static final String text = text(defaultChar);

    public static String isgraduated(String c) {
        return c + ".isgraduated";
    }

    public static final String isgraduated = isgraduated(defaultChar);

    public static String status(String c) {
        return c + ".status";
    }

    public static final String status = status(defaultChar);

    public static String ratingcount(String c) {
        return c + ".ratingcount";
    }

    public static final String ratingcount = ratingcount(defaultChar);

    public static String anchor(String c) {
        return c + ".anchor";
    }

    public static final String anchor = anchor(defaultChar);

    public static String websiteid(String c) {
        return c + ".websiteid";
    }

    public static final String websiteid = websiteid(defaultChar);

    public static String updatetime(String c) {
        return c + ".updatetime";
    }

    public static final String updatetime = updatetime(defaultChar);

    public static String commentdays(String c) {
        return c + ".commentdays";
    }

    public static final String commentdays = commentdays(defaultChar);

    public static String title(String c) {
        return c + ".title";
    }

    public static final String title = title(defaultChar);

    /**
     * id("e") returns "e.id". The constant below returns "w.id".
     */
    public static String id(String c) {
        return c + ".id";
    }

    public static final String id = id(defaultChar);

    public static String allowcomments(String c) {
        return c + ".allowcomments";
    }

    public static final String allowcomments = allowcomments(defaultChar);
}
