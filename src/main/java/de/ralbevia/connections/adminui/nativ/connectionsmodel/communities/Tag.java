/*
 * Produces alias-qualified SQL names for SNCOMM.TAG: TABLE(ch) returns the table and alias for a
 * FROM clause, the column methods return ch + "." + column, and the constants are preset to alias
 * "t".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class Tag {
    public static final String defaultChar = "t";
    // TABLE
    public static String TABLE(String ch) { return "SNCOMM.TAG " + ch; }
    public static final String TABLE = TABLE(defaultChar);
    // COLUMNS
    public static String TAG_UUID(String ch) { return ch + ".TAG_UUID"; }
    public static final String TAG_UUID = TAG_UUID(defaultChar);
    public static String COMMUNITY_UUID(String ch) { return ch + ".COMMUNITY_UUID"; }
    public static final String COMMUNITY_UUID = COMMUNITY_UUID(defaultChar);
    /**
     * With defaults, REF_UUID is "t.REF_UUID" and Ref.REF_UUID is "r.REF_UUID", so the two
     * constants can be compared directly in a join condition.
     */
    public static String REF_UUID(String ch) { return ch + ".REF_UUID"; }
    public static final String REF_UUID = REF_UUID(defaultChar);
    public static String CREATED(String ch) { return ch + ".CREATED"; }
    public static final String CREATED = CREATED(defaultChar);
    public static String LASTMOD_BY(String ch) { return ch + ".LASTMOD_BY"; }
    public static final String LASTMOD_BY = LASTMOD_BY(defaultChar);
    /**
     * NAME also exists in Ref, EventTag and GroupProfile; with default aliases only the prefix
     * keeps "t.NAME" distinct from "r.NAME" in one query.
     */
    public static String NAME(String ch) { return ch + ".NAME"; }
    public static final String NAME = NAME(defaultChar);
    public static String LASTMOD(String ch) { return ch + ".LASTMOD"; }
    public static final String LASTMOD = LASTMOD(defaultChar);
    public static String CREATED_BY(String ch) { return ch + ".CREATED_BY"; }
    public static final String CREATED_BY = CREATED_BY(defaultChar);
}
