/*
 * Gives SQL text for WIKIS."USER_TO_LOGIN", written as a quoted and therefore case-sensitive
 * identifier, under an alias that defaults to "u"; for example, LOGIN_ID("l") gives "l.LOGIN_ID".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

public class UserToLogin {
    public static final String defaultChar = "u";

    public static final String TABLE = TABLE(defaultChar);

    public static String TABLE (String tableChar) {return "WIKIS.\"USER_TO_LOGIN\""+ " " +  tableChar;}

    public static final String LOGIN_ID  = LOGIN_ID(defaultChar);
    public static String LOGIN_ID (String tableChar) {return tableChar + ".LOGIN_ID";}

    public static final String USER_ID  = USER_ID(defaultChar);
    public static String USER_ID (String tableChar) {return tableChar + ".USER_ID";}
}
