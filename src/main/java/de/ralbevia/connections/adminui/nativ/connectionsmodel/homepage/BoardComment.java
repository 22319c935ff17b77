/*
 * Produces alias-qualified SQL names for HOMEPAGE.BOARD_COMMENTS. TABLE(alias) gives the table
 * with its alias, each column method gives alias.column, and the constants use the fixed alias b
 * that they share with the other board table classes.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class BoardComment {

    public static String TABLE(String tc) {
        return "HOMEPAGE" + "." + "BOARD_COMMENTS " + tc;
    }

    public final static String defaultChar = "b";
    public final static String TABLE = TABLE(defaultChar);

    public static String ACTOR_UUID(String tc) {
        return tc + "." + "ACTOR_UUID";
    }

    public final static String ACTOR_UUID = ACTOR_UUID(defaultChar);

    /**
     * BoardEntry also defines ENTRY_ID with alias b, so both constants equal "b.ENTRY_ID". Use,
     * for example, ENTRY_ID("c") and BoardEntry.ENTRY_ID("e") when joining the two tables.
     */
    public static String ENTRY_ID(String tc) {
        return tc + "." + "ENTRY_ID";
    }

    public final static String ENTRY_ID = ENTRY_ID(defaultChar);

    public static String CONTENT(String tc) {
        return tc + "." + "CONTENT";
    }

    public final static String CONTENT = CONTENT(defaultChar);

    public static String COMMENT_ID(String tc) {
        return tc + "." + "COMMENT_ID";
    }

    public final static String COMMENT_ID = COMMENT_ID(defaultChar);

    public static String PUBLISHED_ORDER(String tc) {
        return tc + "." + "PUBLISHED_ORDER";
    }

    public final static String PUBLISHED_ORDER = PUBLISHED_ORDER(defaultChar);

    public static String CREATION_DATE(String tc) {
        return tc + "." + "CREATION_DATE";
    }

    public final static String CREATION_DATE = CREATION_DATE(defaultChar);
}
