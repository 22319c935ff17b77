/*
 * Produces SQL fragments for the HOMEPAGE.SR_FILECONTENTTASKDEF table: each static method inserts
 * a caller-chosen alias into a table clause or an alias-qualified column name, and each constant
 * applies that method to defaultChar.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class SrFilecontenttaskdef {
    
    public static final String defaultChar = "s";
    
    /**
     * Returns the table name, one space, then the alias, e.g. TABLE("f") gives
     * "HOMEPAGE.SR_FILECONTENTTASKDEF f"; columns must then be built with the same alias, as in
     * TASK_ID("f").
     */
    public static String TABLE(String c) {
        return "HOMEPAGE.SR_FILECONTENTTASKDEF " + c;
    }
     public static final String TABLE = TABLE(defaultChar);
     
    public static String FILECONTENT_TASK_ID(String c) {
        return c + ".FILECONTENT_TASK_ID";
    }
     public static final String FILECONTENT_TASK_ID = FILECONTENT_TASK_ID(defaultChar);
     
    public static String TASK_ID(String c) {
        return c + ".TASK_ID";
    }
     public static final String TASK_ID = TASK_ID(defaultChar);
     
    public static String CONTENT_FAILURES_ONLY(String c) {
        return c + ".CONTENT_FAILURES_ONLY";
    }
     public static final String CONTENT_FAILURES_ONLY = CONTENT_FAILURES_ONLY(defaultChar);
     
    public static String FILE_CONTENT_TASK_SERVICES(String c) {
        return c + ".FILE_CONTENT_TASK_SERVICES";
    }
     public static final String FILE_CONTENT_TASK_SERVICES = FILE_CONTENT_TASK_SERVICES(defaultChar);
     
}
