/*
 * Gives SQL text for WIKIS.USER_TO_LIBRARY_ROLE. TABLE(alias) adds the alias after the table name,
 * and the ROLE, USER_ID and LIBRARY_ID methods prefix it to their columns. The constants use the
 * default "u", which is shared with the other user tables, so a join across them needs distinct
 * aliases.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

public class UserToLibraryRole {
    public static final String defaultChar = "u";

    public static final String TABLE = TABLE(defaultChar);

    public static String TABLE (String tableChar) {return "WIKIS.USER_TO_LIBRARY_ROLE" + " " +  tableChar;}

    public static final String ROLE  = ROLE(defaultChar);
    public static String ROLE (String tableChar) {return tableChar + ".ROLE";}

    public static final String USER_ID  = USER_ID(defaultChar);
    public static String USER_ID (String tableChar) {return tableChar + ".USER_ID";}

    public static final String LIBRARY_ID  = LIBRARY_ID(defaultChar);
    public static String LIBRARY_ID (String tableChar) {return tableChar + ".LIBRARY_ID";}
}
