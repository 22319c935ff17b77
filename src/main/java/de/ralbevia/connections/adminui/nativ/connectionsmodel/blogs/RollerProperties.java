/*
 * Gives the BLOGS.roller_properties table reference, with any alias or the default r.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.blogs;

public class RollerProperties {
    public static final String defaultChar = "r";

    public static String TABLE(String c) {
        return "BLOGS.roller_properties " + c;
    }

    public static final String TABLE = TABLE(defaultChar);
}
