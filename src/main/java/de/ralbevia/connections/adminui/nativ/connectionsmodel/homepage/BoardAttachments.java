/*
 * Supplies SQL fragments for the HOMEPAGE.BOARD_OBJECT_REFERENCE table; the class name differs
 * from the table name, so the table is whatever TABLE returns. Column methods take an alias and
 * return alias.column, and the constants fix that alias to b.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class BoardAttachments {

    public static String TABLE(String tc) {
        return "HOMEPAGE" + "." + "BOARD_OBJECT_REFERENCE " + tc;
    }

    /**
     * BoardComment and BoardEntry also default to b. Their constants therefore collide with these
     * in a combined query, and such a query must pass distinct aliases to the methods.
     */
    public final static String defaultChar = "b";
    public final static String TABLE = TABLE(defaultChar);

    public static String ITEM_ID(String tc) {
        return tc + "." + "ITEM_ID";
    }

    public final static String ITEM_ID = ITEM_ID(defaultChar);

    public static String DISPLAY_NAME(String tc) {
        return tc + "." + "DISPLAY_NAME";
    }

    public final static String DISPLAY_NAME = DISPLAY_NAME(defaultChar);

    public static String TYPE(String tc) {
        return tc + "." + "TYPE";
    }

    public final static String TYPE = TYPE(defaultChar);

    public static String IMAGE_URL(String tc) {
        return tc + "." + "IMAGE_URL";
    }

    public final static String IMAGE_URL = IMAGE_URL(defaultChar);

    public static String OBJECT_ID(String tc) {
        return tc + "." + "OBJECT_ID";
    }

    public final static String OBJECT_ID = OBJECT_ID(defaultChar);

    public static String OBJECT_EXTERNAL_ID(String tc) {
        return tc + "." + "OBJECT_EXTERNAL_ID";
    }

    public final static String OBJECT_EXTERNAL_ID = OBJECT_EXTERNAL_ID(defaultChar);

    public static String AUTHOR_ID(String tc) {
        return tc + "." + "AUTHOR_ID";
    }

    public final static String AUTHOR_ID = AUTHOR_ID(defaultChar);

    public static String URL(String tc) {
        return tc + "." + "URL";
    }

    public final static String URL = URL(defaultChar);
}
