/*
 * Produces SQL text for the HOMEPAGE.SR_OPTIMIZETASKDEF table; each constant is its method applied
 * to defaultChar.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class SrOptimizetaskdef {
    
    public static final String defaultChar = "s";
    
    public static String TABLE(String c) {
        return "HOMEPAGE.SR_OPTIMIZETASKDEF " + c;
    }
     public static final String TABLE = TABLE(defaultChar);
     
    /**
     * Prefixes the alias and a dot, e.g. OPTIMIZE_TASK_ID("o") gives "o.OPTIMIZE_TASK_ID"; the
     * alias is inserted as given, with no quoting or check.
     */
    public static String OPTIMIZE_TASK_ID(String c) {
        return c + ".OPTIMIZE_TASK_ID";
    }
     public static final String OPTIMIZE_TASK_ID = OPTIMIZE_TASK_ID(defaultChar);
     
    public static String TASK_ID(String c) {
        return c + ".TASK_ID";
    }
     public static final String TASK_ID = TASK_ID(defaultChar);
     
}
