/*
 * Produces SQL references for HOMEPAGE.SR_BACKUPTASKDEF. TABLE attaches an alias to the
 * schema-qualified name, and the four column methods prefix their column with the same alias. The
 * constants use alias s, for example "HOMEPAGE.SR_BACKUPTASKDEF s" and "s.TASK_ID".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class SrBackuptaskdef {

    public static String TABLE(String tc) {
        return "HOMEPAGE" + "." + "SR_BACKUPTASKDEF " + tc;
    }

    public final static String defaultChar = "s";
    public final static String TABLE = TABLE(defaultChar);

    public static String TASK_ID(String tc) {
        return tc + "." + "TASK_ID";
    }

    public final static String TASK_ID = TASK_ID(defaultChar);

    /**
     * A separate column from TASK_ID. Both are built the same way, so BACKUP_TASK_ID("s") gives
     * "s.BACKUP_TASK_ID".
     */
    public static String BACKUP_TASK_ID(String tc) {
        return tc + "." + "BACKUP_TASK_ID";
    }

    public final static String BACKUP_TASK_ID = BACKUP_TASK_ID(defaultChar);

    public static String TYPE(String tc) {
        return tc + "." + "TYPE";
    }

    public final static String TYPE = TYPE(defaultChar);

    public static String SCRIPT(String tc) {
        return tc + "." + "SCRIPT";
    }

    public final static String SCRIPT = SCRIPT(defaultChar);
}
