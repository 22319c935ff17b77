/*
 * Gives SQL text for WIKIS.USER_TO_GROUP under an alias that defaults to "u": TABLE("g") yields
 * "WIKIS.USER_TO_GROUP g", and GROUP_ID and USER_ID return the alias, a dot and the column name.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

public class UserToGroup {
    public static final String defaultChar = "u";

    public static final String TABLE = TABLE(defaultChar);

    public static String TABLE (String tableChar) {return "WIKIS.USER_TO_GROUP" + " " +  tableChar;}

    public static final String GROUP_ID  = GROUP_ID(defaultChar);
    public static String GROUP_ID (String tableChar) {return tableChar + ".GROUP_ID";}

    public static final String USER_ID  = USER_ID(defaultChar);
    public static String USER_ID (String tableChar) {return tableChar + ".USER_ID";}
}
