/*
 * Produces alias-qualified SQL names for SNCOMM.GROUPPROFILE, with every constant fixed at alias
 * "g".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class GroupProfile {
    public static final String defaultChar = "g";
    // TABLE
    public static String TABLE(String ch) { return "SNCOMM.GROUPPROFILE " + ch; }
    public static final String TABLE = TABLE(defaultChar);
    // COLUMNS
    public static String NAME(String ch) { return ch + ".NAME"; }
    public static final String NAME = NAME(defaultChar);
    public static String GROUP_UUID(String ch) { return ch + ".GROUP_UUID"; }
    public static final String GROUP_UUID = GROUP_UUID(defaultChar);
    public static String DIRECTORY_UUID(String ch) { return ch + ".DIRECTORY_UUID"; }
    public static final String DIRECTORY_UUID = DIRECTORY_UUID(defaultChar);
}
