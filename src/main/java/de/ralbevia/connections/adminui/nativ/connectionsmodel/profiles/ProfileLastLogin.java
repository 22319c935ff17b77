/*
 * Produces SQL text for the EMPINST.PROFILE_LAST_LOGIN table; each constant is its builder applied
 * to defaultChar p.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.profiles;

public class ProfileLastLogin {
    
    public static final String defaultChar = "p";
    
    public static String TABLE(String c) {
        return "EMPINST.PROFILE_LAST_LOGIN " + c;
    }
     public static final String TABLE = TABLE(defaultChar);
     
    public static String PROF_LAST_LOGIN(String c) {
        return c + ".PROF_LAST_LOGIN";
    }
     public static final String PROF_LAST_LOGIN = PROF_LAST_LOGIN(defaultChar);
     
    /**
     * As a constant this yields "p.PROF_KEY", the same column name that Employee's constant yields
     * as "e.PROF_KEY".
     */
    public static String PROF_KEY(String c) {
        return c + ".PROF_KEY";
    }
     public static final String PROF_KEY = PROF_KEY(defaultChar);
     
}
