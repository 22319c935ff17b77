/*
 * Produces SQL text for the HOMEPAGE.SR_SANDTASKDEF table: alias-taking builders plus constants
 * built with the default alias s.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class SrSandtaskdef {
    
    public static final String defaultChar = "s";
    
    /**
     * An empty alias leaves a trailing space here and makes the column builders return ".TASK_ID"
     * and similar, not an unqualified column name.
     */
    public static String TABLE(String c) {
        return "HOMEPAGE.SR_SANDTASKDEF " + c;
    }
     public static final String TABLE = TABLE(defaultChar);
     
    public static String TASK_ID(String c) {
        return c + ".TASK_ID";
    }
     public static final String TASK_ID = TASK_ID(defaultChar);
     
    public static String SAND_TASK_ID(String c) {
        return c + ".SAND_TASK_ID";
    }
     public static final String SAND_TASK_ID = SAND_TASK_ID(defaultChar);
     
    public static String SAND_TASK_SERVICES(String c) {
        return c + ".SAND_TASK_SERVICES";
    }
     public static final String SAND_TASK_SERVICES = SAND_TASK_SERVICES(defaultChar);
     
}
