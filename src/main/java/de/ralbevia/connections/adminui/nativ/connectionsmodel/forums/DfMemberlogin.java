/*
 * Gives alias-qualified references to FORUM.DF_MEMBERLOGIN and its two columns. For example,
 * LOGINNAME("m") returns "m.LOGINNAME". The constants use alias d, the same alias that the TABLE
 * constant ends with.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.forums;

public class DfMemberlogin {

    public static String TABLE(String tc) {
        return "FORUM" + "." + "DF_MEMBERLOGIN " + tc;
    }

    public final static String defaultChar = "d";
    public final static String TABLE = TABLE(defaultChar);

    public static String LOGINNAME(String tc) {
        return tc + "." + "LOGINNAME";
    }

    public final static String LOGINNAME = LOGINNAME(defaultChar);

    public static String MEMBERID(String tc) {
        return tc + "." + "MEMBERID";
    }

    public final static String MEMBERID = MEMBERID(defaultChar);
}
