/*
 * Supplies SQL name fragments for the HOMEPAGE.PERSON table. TABLE(alias) returns the table with
 * its alias, and each column method returns alias.column. The constants apply the default alias p,
 * which no other class in this document uses, so these constants can appear together in one query
 * with the constants of any other table here without a name clash.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class Person {

    /**
     * TABLE("x") gives "HOMEPAGE.PERSON x". The argument must then be reused for every column,
     * such as PERSON_ID("x") giving "x.PERSON_ID".
     */
    public static String TABLE(String tc) {
        return "HOMEPAGE" + "." + "PERSON " + tc;
    }

    public final static String defaultChar = "p";
    public final static String TABLE = TABLE(defaultChar);

    public static String IS_EXTERNAL(String tc) {
        return tc + "." + "IS_EXTERNAL";
    }

    public final static String IS_EXTERNAL = IS_EXTERNAL(defaultChar);

    /**
     * Loginname defines the same column with alias l. The default constants therefore stay
     * distinct ("p.PERSON_ID" and "l.PERSON_ID") and can be combined in one join without passing
     * aliases.
     */
    public static String PERSON_ID(String tc) {
        return tc + "." + "PERSON_ID";
    }

    public final static String PERSON_ID = PERSON_ID(defaultChar);

    public static String ORGANIZATION_ID(String tc) {
        return tc + "." + "ORGANIZATION_ID";
    }

    public final static String ORGANIZATION_ID = ORGANIZATION_ID(defaultChar);

    public static String USER_MAIL(String tc) {
        return tc + "." + "USER_MAIL";
    }

    public final static String USER_MAIL = USER_MAIL(defaultChar);

    public static String DISPLAYNAME(String tc) {
        return tc + "." + "DISPLAYNAME";
    }

    public final static String DISPLAYNAME = DISPLAYNAME(defaultChar);

    /**
     * Returns only the column reference, for example "p.USER_MAIL_LOWER". The method does not
     * change the case of any value; that is left to the column's data or to the caller.
     */
    public static String USER_MAIL_LOWER(String tc) {
        return tc + "." + "USER_MAIL_LOWER";
    }

    public final static String USER_MAIL_LOWER = USER_MAIL_LOWER(defaultChar);

    public static String EXID(String tc) {
        return tc + "." + "EXID";
    }

    public final static String EXID = EXID(defaultChar);

    public static String DISPLAYNAME_LOWER(String tc) {
        return tc + "." + "DISPLAYNAME_LOWER";
    }

    public final static String DISPLAYNAME_LOWER = DISPLAYNAME_LOWER(defaultChar);

    public static String STATE(String tc) {
        return tc + "." + "STATE";
    }

    public final static String STATE = STATE(defaultChar);

    public static String LAST_UPDATE(String tc) {
        return tc + "." + "LAST_UPDATE";
    }

    public final static String LAST_UPDATE = LAST_UPDATE(defaultChar);

    public static String SAND_LAST_UPDATE(String tc) {
        return tc + "." + "SAND_LAST_UPDATE";
    }

    public final static String SAND_LAST_UPDATE = SAND_LAST_UPDATE(defaultChar);

    public static String COMMUNITY_INTERNAL_ONLY(String tc) {
        return tc + "." + "COMMUNITY_INTERNAL_ONLY";
    }

    public final static String COMMUNITY_INTERNAL_ONLY = COMMUNITY_INTERNAL_ONLY(defaultChar);

    public static String SAND_OPT(String tc) {
        return tc + "." + "SAND_OPT";
    }

    public final static String SAND_OPT = SAND_OPT(defaultChar);

    public static String MEMBER_TYPE(String tc) {
        return tc + "." + "MEMBER_TYPE";
    }

    public final static String MEMBER_TYPE = MEMBER_TYPE(defaultChar);
}
