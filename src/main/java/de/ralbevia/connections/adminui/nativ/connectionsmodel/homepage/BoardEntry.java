/*
 * Supplies SQL fragments for HOMEPAGE.BOARD_ENTRIES. TABLE("e") yields "HOMEPAGE.BOARD_ENTRIES e",
 * and each column method yields the alias plus a dot plus the column, for example
 * CONTAINER_ID("e") gives "e.CONTAINER_ID". The constants repeat this for alias b.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class BoardEntry {

    public static String TABLE(String tc) {
        return "HOMEPAGE" + "." + "BOARD_ENTRIES " + tc;
    }

    /**
     * This alias is shared with BoardComment and BoardAttachments. The column constants of those
     * classes and this one all start with "b.", so they can only be mixed if the query aliases
     * just one of the tables as b.
     */
    public final static String defaultChar = "b";
    public final static String TABLE = TABLE(defaultChar);

    public static String UPDATE_DATE(String tc) {
        return tc + "." + "UPDATE_DATE";
    }

    public final static String UPDATE_DATE = UPDATE_DATE(defaultChar);

    public static String ACTOR_UUID(String tc) {
        return tc + "." + "ACTOR_UUID";
    }

    public final static String ACTOR_UUID = ACTOR_UUID(defaultChar);

    public static String ENTRY_ID(String tc) {
        return tc + "." + "ENTRY_ID";
    }

    public final static String ENTRY_ID = ENTRY_ID(defaultChar);

    public static String CONTENT(String tc) {
        return tc + "." + "CONTENT";
    }

    public final static String CONTENT = CONTENT(defaultChar);

    public static String CONTAINER_ID(String tc) {
        return tc + "." + "CONTAINER_ID";
    }

    public final static String CONTAINER_ID = CONTAINER_ID(defaultChar);

    public static String SL_IS_DELETED(String tc) {
        return tc + "." + "SL_IS_DELETED";
    }

    /**
     * Only builds the reference "b.SL_IS_DELETED". Any condition on the column's value has to be
     * written around it by the caller.
     */
    public final static String SL_IS_DELETED = SL_IS_DELETED(defaultChar);

    public static String SL_IS_UPDATED(String tc) {
        return tc + "." + "SL_IS_UPDATED";
    }

    public final static String SL_IS_UPDATED = SL_IS_UPDATED(defaultChar);

    public static String CREATION_DATE(String tc) {
        return tc + "." + "CREATION_DATE";
    }

    public final static String CREATION_DATE = CREATION_DATE(defaultChar);
}
