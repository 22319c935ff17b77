/*
 * Supplies SQL fragments for FORUM.DF_MEMBERPROFILE. TABLE(alias) yields the table with its alias,
 * and each column method yields alias.column. The constants are these values for the fixed alias
 * d, so they pair directly with the TABLE constant in a single-table query. Joins need explicit
 * aliases instead.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.forums;

public class DfMemberprofile {

    /**
     * TABLE("p") returns "FORUM.DF_MEMBERPROFILE p". Columns are then referenced with the same
     * argument, for example MEMBERID("p") gives "p.MEMBERID".
     */
    public static String TABLE(String tc) {
        return "FORUM" + "." + "DF_MEMBERPROFILE " + tc;
    }

    public final static String defaultChar = "d";
    public final static String TABLE = TABLE(defaultChar);

    public static String STATE(String tc) {
        return tc + "." + "STATE";
    }

    public final static String STATE = STATE(defaultChar);

    public static String MEMBERTYPE(String tc) {
        return tc + "." + "MEMBERTYPE";
    }

    public final static String MEMBERTYPE = MEMBERTYPE(defaultChar);

    public static String ISEXTERNAL(String tc) {
        return tc + "." + "ISEXTERNAL";
    }

    public final static String ISEXTERNAL = ISEXTERNAL(defaultChar);

    /**
     * DfMemberlogin and DfAclentry also define MEMBERID with default alias d. Their constants are
     * therefore the identical string "d.MEMBERID", so a join between these tables must build the
     * references with different aliases.
     */
    public static String MEMBERID(String tc) {
        return tc + "." + "MEMBERID";
    }

    public final static String MEMBERID = MEMBERID(defaultChar);

    public static String ORG_ID(String tc) {
        return tc + "." + "ORG_ID";
    }

    public final static String ORG_ID = ORG_ID(defaultChar);

    public static String MEMBERDISP(String tc) {
        return tc + "." + "MEMBERDISP";
    }

    public final static String MEMBERDISP = MEMBERDISP(defaultChar);

    public static String EMAIL(String tc) {
        return tc + "." + "EMAIL";
    }

    public final static String EMAIL = EMAIL(defaultChar);

    public static String EXID(String tc) {
        return tc + "." + "EXID";
    }

    public final static String EXID = EXID(defaultChar);

    public static String DYNAMIC(String tc) {
        return tc + "." + "DYNAMIC";
    }

    public final static String DYNAMIC = DYNAMIC(defaultChar);
}
