/*
 * Builds names for the table XCC.WIDGET_CONTENTSTREAM, with the default alias "wcs". It does not
 * extend XccTable, so it offers only the alias-aware name methods and their precomputed constants.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

public class Widget_contentstream {
    public static final String defaultChar = "wcs";

    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(String tableChar) {
        return  "XCC.WIDGET_CONTENTSTREAM " + (tableChar == null || tableChar.isEmpty() ? "" : " " + tableChar);
    }

    /**
     * Precomputed as "wcs.WIDGET_ID"; WIDGET_ID(null) gives the bare "WIDGET_ID".
     */
    public static final String WIDGET_ID = WIDGET_ID(defaultChar);
    public static String WIDGET_ID(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "WIDGET_ID");
    }

    public static final String CONTENTSTREAM_ID = CONTENTSTREAM_ID(defaultChar);
    public static String CONTENTSTREAM_ID(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "CONTENTSTREAM_ID");
    }
}
