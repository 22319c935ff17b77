/*
 * Builds SQL table and column references for SNCOMM.LC_EXTENSIONS; each column method returns
 * alias + "." + column, and the matching constant applies alias "l".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class LcExtension {
    /**
     * LcWidget uses "l" too, so combining the two tables in one statement needs a distinct alias
     * for one of them.
     */
    public static final String defaultChar = "l";
    // TABLE
    public static String TABLE(String ch) { return "SNCOMM.LC_EXTENSIONS " + ch; }
    public static final String TABLE = TABLE(defaultChar);
    // COLUMNS
    public static String EXT_KEY(String ch) { return ch + ".EXT_KEY"; }
    public static final String EXT_KEY = EXT_KEY(defaultChar);
    /**
     * A null alias becomes the text "null", giving "null.EXT_VALUE_EXTENDED".
     */
    public static String EXT_VALUE_EXTENDED(String ch) { return ch + ".EXT_VALUE_EXTENDED"; }
    public static final String EXT_VALUE_EXTENDED = EXT_VALUE_EXTENDED(defaultChar);
    public static String EXT_ID(String ch) { return ch + ".EXT_ID"; }
    public static final String EXT_ID = EXT_ID(defaultChar);
    public static String EXT_RESOURCE_ID(String ch) { return ch + ".EXT_RESOURCE_ID"; }
    public static final String EXT_RESOURCE_ID = EXT_RESOURCE_ID(defaultChar);
}
