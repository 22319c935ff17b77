/*
 * Builds SQL text for BLOGS.roller_user_permissions: the table with an alias, and columns prefixed
 * by that alias. The constants use r.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class RollerUserPermissions {
    public static final String defaultChar = "r";

    public static String TABLE(String c) {
        return "BLOGS.roller_user_permissions " + c;
    }

    public static final String TABLE = TABLE(defaultChar);

    // all fields
    public static String websiteid(String c) {
        return c + ".websiteid";
    }

    public static final String websiteid = websiteid(defaultChar);

    public static String id(String c) {
        return c + ".id";
    }

    public static final String id = id(defaultChar);

    /**
     * Method and constant names copy the column spelling, underscores included, so
     * permission_mask("p") returns "p.permission_mask".
     */
    public static String permission_mask(String c) {
        return c + ".permission_mask";
    }

    public static final String permission_mask = permission_mask(defaultChar);

    public static String user_id(String c) {
        return c + ".user_id";
    }

    public static final String user_id = user_id(defaultChar);
}
