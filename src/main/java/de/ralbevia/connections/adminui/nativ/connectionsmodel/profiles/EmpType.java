/*
 * Produces SQL text for the EMPINST.EMP_TYPE table: alias-taking builders plus constants using the
 * default alias e.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.profiles;

public class EmpType {
    
    public static final String defaultChar = "e";
    
    public static String TABLE(String c) {
        return "EMPINST.EMP_TYPE " + c;
    }
     public static final String TABLE = TABLE(defaultChar);
     
    /**
     * Employee has a column of the same name and the same default alias, so both classes'
     * PROF_EMPLOYEE_TYPE constants are the identical string "e.PROF_EMPLOYEE_TYPE".
     */
    public static String PROF_EMPLOYEE_TYPE(String c) {
        return c + ".PROF_EMPLOYEE_TYPE";
    }
     public static final String PROF_EMPLOYEE_TYPE = PROF_EMPLOYEE_TYPE(defaultChar);
     
    public static String PROF_EMPLOYEE_DESC(String c) {
        return c + ".PROF_EMPLOYEE_DESC";
    }
     public static final String PROF_EMPLOYEE_DESC = PROF_EMPLOYEE_DESC(defaultChar);
     
}
