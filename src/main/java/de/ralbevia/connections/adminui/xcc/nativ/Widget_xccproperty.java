/*
 * Builds names for the table XCC.WIDGET_XCCPROPERTY, with the default alias "wp". It does not
 * extend XccTable, so it only provides alias-aware name methods and constants for its two id
 * columns.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

public class Widget_xccproperty {
    public static final String defaultChar = "wp";

    public static final String TABLE = TABLE(defaultChar);

    public static String TABLE(String tableChar) {
        return "XCC.WIDGET_XCCPROPERTY " + (tableChar == null || tableChar.isEmpty() ? "" : " " + tableChar);
    }

    public static final String WIDGET_ID = WIDGET_ID(defaultChar);

    public static String WIDGET_ID(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "WIDGET_ID");
    }

    /**
     * Precomputed as "wp.XCCPROPERTY_ID"; XCCPROPERTY_ID(null) gives the bare column name.
     */
    public static final String XCCPROPERTY_ID = XCCPROPERTY_ID(defaultChar);

    public static String XCCPROPERTY_ID(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "XCCPROPERTY_ID");
    }

}
