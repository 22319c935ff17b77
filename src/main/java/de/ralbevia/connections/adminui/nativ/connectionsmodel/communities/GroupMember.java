/*
 * Produces alias-qualified SQL names for SNCOMM.GROUPMEMBER, with every constant fixed at the
 * default alias "g".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class GroupMember {
    /**
     * GroupProfile also defaults to "g", so a query joining both tables must give one of them
     * another alias through the String methods, using it for the table and its columns alike.
     */
    public static final String defaultChar = "g";
    // TABLE
    public static String TABLE(String ch) { return "SNCOMM.GROUPMEMBER " + ch; }
    public static final String TABLE = TABLE(defaultChar);
    // COLUMNS
    public static String COMMUNITY_UUID(String ch) { return ch + ".COMMUNITY_UUID"; }
    public static final String COMMUNITY_UUID = COMMUNITY_UUID(defaultChar);
    public static String ROLE(String ch) { return ch + ".ROLE"; }
    public static final String ROLE = ROLE(defaultChar);
    public static String GROUP_UUID(String ch) { return ch + ".GROUP_UUID"; }
    public static final String GROUP_UUID = GROUP_UUID(defaultChar);
}
