/*
 * Produces SQL text for the EMPINST.PEOPLE_TAG table, via builders taking an alias and constants
 * using the default alias p.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.profiles;

public class PeopleTag {
    
    /**
     * ProfileLastLogin also defaults to p, so a query using both tables' constants would give each
     * the same alias; one side must pass another, e.g. TABLE("t") and PROF_TAG("t").
     */
    public static final String defaultChar = "p";
    
    public static String TABLE(String c) {
        return "EMPINST.PEOPLE_TAG " + c;
    }
     public static final String TABLE = TABLE(defaultChar);
     
    public static String PROF_SOURCE_KEY(String c) {
        return c + ".PROF_SOURCE_KEY";
    }
     public static final String PROF_SOURCE_KEY = PROF_SOURCE_KEY(defaultChar);
     
    public static String PROF_TAG(String c) {
        return c + ".PROF_TAG";
    }
     public static final String PROF_TAG = PROF_TAG(defaultChar);
     
    public static String PROF_TAG_ID(String c) {
        return c + ".PROF_TAG_ID";
    }
     public static final String PROF_TAG_ID = PROF_TAG_ID(defaultChar);
     
    public static String PROF_TARGET_KEY(String c) {
        return c + ".PROF_TARGET_KEY";
    }
     public static final String PROF_TARGET_KEY = PROF_TARGET_KEY(defaultChar);
     
}
