/*
 * Builds SQL name fragments for the FORUM.DF_ACLENTRY table. TABLE returns the table followed by
 * an alias. Each column method returns that alias, a dot and the column name. Each constant holds
 * the same fragment for the default alias d. One query has to use the same alias for TABLE and for
 * every column reference, or the references will not resolve.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.forums;

public class DfAclentry {

    /**
     * Joins schema and table with a dot, then adds a space and the alias. For example, TABLE("a")
     * gives "FORUM.DF_ACLENTRY a". A null alias is concatenated as the text null.
     */
    public static String TABLE(String tc) {
        return "FORUM" + "." + "DF_ACLENTRY " + tc;
    }

    public final static String defaultChar = "d";
    /**
     * Evaluates to "FORUM.DF_ACLENTRY d", which matches the prefix of every column constant in
     * this class.
     */
    public final static String TABLE = TABLE(defaultChar);

    public static String ROLEID(String tc) {
        return tc + "." + "ROLEID";
    }

    public final static String ROLEID = ROLEID(defaultChar);

    public static String ACLENTRYUUID(String tc) {
        return tc + "." + "ACLENTRYUUID";
    }

    public final static String ACLENTRYUUID = ACLENTRYUUID(defaultChar);

    public static String MEMBERTYPE(String tc) {
        return tc + "." + "MEMBERTYPE";
    }

    public final static String MEMBERTYPE = MEMBERTYPE(defaultChar);

    public static String MEMBERID(String tc) {
        return tc + "." + "MEMBERID";
    }

    public final static String MEMBERID = MEMBERID(defaultChar);

    public static String CREATED(String tc) {
        return tc + "." + "CREATED";
    }

    public final static String CREATED = CREATED(defaultChar);

    public static String OBJECTUUID(String tc) {
        return tc + "." + "OBJECTUUID";
    }

    public final static String OBJECTUUID = OBJECTUUID(defaultChar);

    public static String CREATEDBY(String tc) {
        return tc + "." + "CREATEDBY";
    }

    public final static String CREATEDBY = CREATEDBY(defaultChar);
}
