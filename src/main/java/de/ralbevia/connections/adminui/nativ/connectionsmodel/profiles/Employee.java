/*
 * Produces SQL text for the EMPINST.EMPLOYEE table, the widest of these column sets. Each builder
 * takes an alias: TABLE puts it after the table name with one space between, and every column
 * builder returns the alias, a dot and the column name. Each constant is its builder applied to
 * defaultChar, so the constants only fit a query that names this table with alias e.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.profiles;

public class Employee {
    
    /**
     * EmpType, EmpRoleMap and this class all default to e; a query naming two of them must build
     * at least one through the builders with a different alias.
     */
    public static final String defaultChar = "e";
    
    /**
     * For example TABLE("emp") gives "EMPINST.EMPLOYEE emp", and PROF_UID("emp") must then be used
     * for its columns; a null alias becomes the text null through string concatenation.
     */
    public static String TABLE(String c) {
        return "EMPINST.EMPLOYEE " + c;
    }
     public static final String TABLE = TABLE(defaultChar);
     
    public static String PROF_TYPE(String c) {
        return c + ".PROF_TYPE";
    }
     public static final String PROF_TYPE = PROF_TYPE(defaultChar);
     
    public static String PROF_LOGIN(String c) {
        return c + ".PROF_LOGIN";
    }
     public static final String PROF_LOGIN = PROF_LOGIN(defaultChar);
     
    public static String PROF_EMPLOYEE_TYPE(String c) {
        return c + ".PROF_EMPLOYEE_TYPE";
    }
     public static final String PROF_EMPLOYEE_TYPE = PROF_EMPLOYEE_TYPE(defaultChar);
     
    public static String PROF_LOGIN_LOWER(String c) {
        return c + ".PROF_LOGIN_LOWER";
    }
     public static final String PROF_LOGIN_LOWER = PROF_LOGIN_LOWER(defaultChar);
     
    public static String PROF_MODE(String c) {
        return c + ".PROF_MODE";
    }
     public static final String PROF_MODE = PROF_MODE(defaultChar);
     
    public static String PROF_UID(String c) {
        return c + ".PROF_UID";
    }
     public static final String PROF_UID = PROF_UID(defaultChar);
     
    public static String PROF_STATE(String c) {
        return c + ".PROF_STATE";
    }
     public static final String PROF_STATE = PROF_STATE(defaultChar);
     
    public static String PROF_UID_LOWER(String c) {
        return c + ".PROF_UID_LOWER";
    }
     public static final String PROF_UID_LOWER = PROF_UID_LOWER(defaultChar);
     
    public static String PROF_LAST_UPDATE(String c) {
        return c + ".PROF_LAST_UPDATE";
    }
     public static final String PROF_LAST_UPDATE = PROF_LAST_UPDATE(defaultChar);
     
    public static String PROF_DISPLAY_NAME(String c) {
        return c + ".PROF_DISPLAY_NAME";
    }
     public static final String PROF_DISPLAY_NAME = PROF_DISPLAY_NAME(defaultChar);
     
    public static String PROF_GUID(String c) {
        return c + ".PROF_GUID";
    }
     public static final String PROF_GUID = PROF_GUID(defaultChar);
     
    public static String PROF_SOURCE_UID(String c) {
        return c + ".PROF_SOURCE_UID";
    }
     public static final String PROF_SOURCE_UID = PROF_SOURCE_UID(defaultChar);
     
    public static String PROF_TITLE(String c) {
        return c + ".PROF_TITLE";
    }
     public static final String PROF_TITLE = PROF_TITLE(defaultChar);
     
    public static String PROF_GIVEN_NAME(String c) {
        return c + ".PROF_GIVEN_NAME";
    }
     public static final String PROF_GIVEN_NAME = PROF_GIVEN_NAME(defaultChar);
     
    public static String PROF_SURNAME(String c) {
        return c + ".PROF_SURNAME";
    }
     public static final String PROF_SURNAME = PROF_SURNAME(defaultChar);
     
    public static String PROF_DESCRIPTION(String c) {
        return c + ".PROF_DESCRIPTION";
    }
     public static final String PROF_DESCRIPTION = PROF_DESCRIPTION(defaultChar);
     
    /**
     * Like every builder here it only prefixes text, e.g. PROF_MANAGER_UID("m") gives
     * "m.PROF_MANAGER_UID"; naming this table twice in one query needs a second alias for each
     * column.
     */
    public static String PROF_MANAGER_UID(String c) {
        return c + ".PROF_MANAGER_UID";
    }
     public static final String PROF_MANAGER_UID = PROF_MANAGER_UID(defaultChar);
     
    /**
     * PROF_KEY matches the column name on EmpRoleMap, ProfileLastLogin and Surname; with Surname's
     * default s and ProfileLastLogin's p their constants can sit beside these in one query,
     * whereas EmpRoleMap's default e cannot.
     */
    public static String PROF_KEY(String c) {
        return c + ".PROF_KEY";
    }
     public static final String PROF_KEY = PROF_KEY(defaultChar);
     
    public static String PROF_MAIL(String c) {
        return c + ".PROF_MAIL";
    }
     public static final String PROF_MAIL = PROF_MAIL(defaultChar);
     
    public static String PROF_MAIL_LOWER(String c) {
        return c + ".PROF_MAIL_LOWER";
    }
     public static final String PROF_MAIL_LOWER = PROF_MAIL_LOWER(defaultChar);
     
}
