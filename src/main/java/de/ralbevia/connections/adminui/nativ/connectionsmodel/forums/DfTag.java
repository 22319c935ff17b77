/*
 * Builds SQL references for FORUM.DF_TAG. TABLE adds an alias to the schema-qualified name, each
 * column method prefixes a column with that alias, and each constant applies the default alias d.
 * Because d is also the default of the other forum table classes, the constants only fit queries
 * that use this table alone.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.forums;

public class DfTag {

    public static String TABLE(String tc) {
        return "FORUM" + "." + "DF_TAG " + tc;
    }

    public final static String defaultChar = "d";
    public final static String TABLE = TABLE(defaultChar);

    public static String OWNER(String tc) {
        return tc + "." + "OWNER";
    }

    public final static String OWNER = OWNER(defaultChar);

    public static String LASTMODBY(String tc) {
        return tc + "." + "LASTMODBY";
    }

    public final static String LASTMODBY = LASTMODBY(defaultChar);

    public static String TAGTYPE(String tc) {
        return tc + "." + "TAGTYPE";
    }

    public final static String TAGTYPE = TAGTYPE(defaultChar);

    public static String TAGUUID(String tc) {
        return tc + "." + "TAGUUID";
    }

    public final static String TAGUUID = TAGUUID(defaultChar);

    public static String CREATED(String tc) {
        return tc + "." + "CREATED";
    }

    public final static String CREATED = CREATED(defaultChar);

    public static String NAME(String tc) {
        return tc + "." + "NAME";
    }

    public final static String NAME = NAME(defaultChar);

    public static String LASTMOD(String tc) {
        return tc + "." + "LASTMOD";
    }

    public final static String LASTMOD = LASTMOD(defaultChar);

    /**
     * This column name also exists in DfNode. For example, a join would use NODEUUID("t") and
     * DfNode.NODEUUID("n"), giving "t.NODEUUID" and "n.NODEUUID". With the default constants both
     * would be "d.NODEUUID".
     */
    public static String NODEUUID(String tc) {
        return tc + "." + "NODEUUID";
    }

    public final static String NODEUUID = NODEUUID(defaultChar);

    public static String CREATEDBY(String tc) {
        return tc + "." + "CREATEDBY";
    }

    public final static String CREATEDBY = CREATEDBY(defaultChar);
}
