/*
 * Produces SQL text for the EMPINST.SURNAME table: builders that take an alias and constants built
 * with the default alias s.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.profiles;

public class Surname {
    
    /**
     * Same default letter as the HOMEPAGE Sr classes, but distinct from Employee's e, so Surname's
     * constants can stand beside Employee's in one query without clashing aliases.
     */
    public static final String defaultChar = "s";
    
    public static String TABLE(String c) {
        return "EMPINST.SURNAME " + c;
    }
     public static final String TABLE = TABLE(defaultChar);
     
    public static String PROF_USRSTATE(String c) {
        return c + ".PROF_USRSTATE";
    }
     public static final String PROF_USRSTATE = PROF_USRSTATE(defaultChar);
     
    public static String PROF_SURNAME(String c) {
        return c + ".PROF_SURNAME";
    }
     public static final String PROF_SURNAME = PROF_SURNAME(defaultChar);
     
    public static String PROF_NAME_SOURCE(String c) {
        return c + ".PROF_NAME_SOURCE";
    }
     public static final String PROF_NAME_SOURCE = PROF_NAME_SOURCE(defaultChar);
     
    public static String PROF_KEY(String c) {
        return c + ".PROF_KEY";
    }
     public static final String PROF_KEY = PROF_KEY(defaultChar);
     
}
