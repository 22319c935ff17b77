/*
 * Builds SQL text for the BLOGS.rolleruser table. TABLE(c) returns the table name, a space and
 * alias c. Each column method returns c joined to a column name with a dot. The constants
 * precompute these with the alias r, and they match only a FROM entry built from the TABLE
 * constant.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class Rolleruser {
    public static final String defaultChar = "r";

    /**
     * Roller comment, rating, tag and permission tables share the default alias r. When joining
     * one of them with this table, give each a distinct alias through the methods, e.g. TABLE("u")
     * with id("u").
     */
    public static String TABLE(String c) {
        return "BLOGS.rolleruser " + c;
    }

    /**
     * defaultChar is a compile-time constant, so it is already set when this and later static
     * initializers call the methods.
     */
    public static final String TABLE = TABLE(defaultChar);

    // all fields
    public static String passphrase(String c) {
        return c + ".passphrase";
    }

    public static final String passphrase = passphrase(defaultChar);

    public static String state(String c) {
        return c + ".state";
    }

    public static final String state = state(defaultChar);

    public static String lastlogin(String c) {
        return c + ".lastlogin";
    }

    public static final String lastlogin = lastlogin(defaultChar);

    public static String isexternal(String c) {
        return c + ".isexternal";
    }

    public static final String isexternal = isexternal(defaultChar);

    public static String username(String c) {
        return c + ".username";
    }

    public static final String username = username(defaultChar);

    /**
     * The case of the column name is kept exactly: ORG_ID("u") returns "u.ORG_ID".
     */
    public static String ORG_ID(String c) {
        return c + ".ORG_ID";
    }

    public static final String ORG_ID = ORG_ID(defaultChar);

    public static String emailaddress(String c) {
        return c + ".emailaddress";
    }

    public static final String emailaddress = emailaddress(defaultChar);

    public static String timezone(String c) {
        return c + ".timezone";
    }

    public static final String timezone = timezone(defaultChar);

    public static String fullname(String c) {
        return c + ".fullname";
    }

    public static final String fullname = fullname(defaultChar);

    public static String datecreated(String c) {
        return c + ".datecreated";
    }

    public static final String datecreated = datecreated(defaultChar);

    public static String locale(String c) {
        return c + ".locale";
    }

    public static final String locale = locale(defaultChar);

    public static String id(String c) {
        return c + ".id";
    }

    public static final String id = id(defaultChar);

    public static String extid(String c) {
        return c + ".extid";
    }

    public static final String extid = extid(defaultChar);
}
