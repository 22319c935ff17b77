/*
 * Produces SQL text for the EMPINST.EMP_ROLE_MAP table, as builders that take an alias and
 * constants using the default alias e.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.profiles;

public class EmpRoleMap {
    
    public static final String defaultChar = "e";
    
    public static String TABLE(String c) {
        return "EMPINST.EMP_ROLE_MAP " + c;
    }
     public static final String TABLE = TABLE(defaultChar);
     
    public static String ROLE_ID(String c) {
        return c + ".ROLE_ID";
    }
     public static final String ROLE_ID = ROLE_ID(defaultChar);
     
    /**
     * PROF_KEY also appears on Employee, whose default alias is likewise e, so a query using both
     * tables needs another alias passed to the builders here.
     */
    public static String PROF_KEY(String c) {
        return c + ".PROF_KEY";
    }
     public static final String PROF_KEY = PROF_KEY(defaultChar);
     
    public static String MAP_KEY(String c) {
        return c + ".MAP_KEY";
    }
     public static final String MAP_KEY = MAP_KEY(defaultChar);
     
}
