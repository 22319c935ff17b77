/*
 * Produces SQL text for the HOMEPAGE.SR_INDEXINGTASKDEF table, with methods that take an alias and
 * constants fixed to the alias s.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class SrIndexingtaskdef {
    
    /**
     * SrTaskdef also defaults to s, so a query naming both tables through the constants would give
     * them the same alias; one side must use the methods with another alias, e.g. TABLE("i") and
     * TASK_ID("i").
     */
    public static final String defaultChar = "s";
    
    public static String TABLE(String c) {
        return "HOMEPAGE.SR_INDEXINGTASKDEF " + c;
    }
     public static final String TABLE = TABLE(defaultChar);
     
    public static String TASK_ID(String c) {
        return c + ".TASK_ID";
    }
     public static final String TASK_ID = TASK_ID(defaultChar);
     
    public static String INDEXING_TASK_ID(String c) {
        return c + ".INDEXING_TASK_ID";
    }
     public static final String INDEXING_TASK_ID = INDEXING_TASK_ID(defaultChar);
     
    public static String INDEXING_TASK_OPTIMIZE(String c) {
        return c + ".INDEXING_TASK_OPTIMIZE";
    }
     public static final String INDEXING_TASK_OPTIMIZE = INDEXING_TASK_OPTIMIZE(defaultChar);
     
    public static String INDEXING_TASK_SERVICES(String c) {
        return c + ".INDEXING_TASK_SERVICES";
    }
     public static final String INDEXING_TASK_SERVICES = INDEXING_TASK_SERVICES(defaultChar);
     
}
