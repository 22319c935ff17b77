/*
 * Produces SQL text for the HOMEPAGE.SR_TASKDEF table, whose TASK_ID column name also appears in
 * the four other Sr task-definition classes here. Each constant is its builder applied to
 * defaultChar.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class SrTaskdef {
    
    /**
     * Every Sr class here defaults to s, so TABLE and TASK_ID constants from two of them would
     * collide in one query; pass a different alias to one side's builders.
     */
    public static final String defaultChar = "s";
    
    public static String TABLE(String c) {
        return "HOMEPAGE.SR_TASKDEF " + c;
    }
     public static final String TABLE = TABLE(defaultChar);
     
    public static String ENABLED(String c) {
        return c + ".ENABLED";
    }
     public static final String ENABLED = ENABLED(defaultChar);
     
    public static String TASK_TYPE(String c) {
        return c + ".TASK_TYPE";
    }
     public static final String TASK_TYPE = TASK_TYPE(defaultChar);
     
    public static String TASK_NAME(String c) {
        return c + ".TASK_NAME";
    }
     public static final String TASK_NAME = TASK_NAME(defaultChar);
     
    public static String INTERVAL(String c) {
        return c + ".INTERVAL";
    }
     public static final String INTERVAL = INTERVAL(defaultChar);
     
    public static String TASK_ID(String c) {
        return c + ".TASK_ID";
    }
     public static final String TASK_ID = TASK_ID(defaultChar);
     
    public static String STARTBY(String c) {
        return c + ".STARTBY";
    }
     public static final String STARTBY = STARTBY(defaultChar);
     
}
