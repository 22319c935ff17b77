/*
 * Produces alias-qualified SQL references for FORUM.DF_CONTENTREF and its columns. The methods
 * take any alias, and the constants fix it to d. Every forum table class here defaults to d, so a
 * query that joins this table with another of them must pass distinct aliases to the methods.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.forums;

public class DfContentRef {

    public static String TABLE(String tc) {
        return "FORUM" + "." + "DF_CONTENTREF " + tc;
    }

    /**
     * The value is a literal, so it is a compile-time constant and is inlined. The constants below
     * therefore get d no matter how the fields are ordered.
     */
    public final static String defaultChar = "d";
    public final static String TABLE = TABLE(defaultChar);

    public static String CSIZE(String tc) {
        return tc + "." + "CSIZE";
    }

    public final static String CSIZE = CSIZE(defaultChar);

    public static String FILENAME(String tc) {
        return tc + "." + "FILENAME";
    }

    public final static String FILENAME = FILENAME(defaultChar);

    public static String CURI(String tc) {
        return tc + "." + "CURI";
    }

    public final static String CURI = CURI(defaultChar);

    public static String CREFUUID(String tc) {
        return tc + "." + "CREFUUID";
    }

    public final static String CREFUUID = CREFUUID(defaultChar);

    public static String DESCOFLOW(String tc) {
        return tc + "." + "DESCOFLOW";
    }

    public final static String DESCOFLOW = DESCOFLOW(defaultChar);

    public static String MIMETYPE(String tc) {
        return tc + "." + "MIMETYPE";
    }

    public final static String MIMETYPE = MIMETYPE(defaultChar);
}
