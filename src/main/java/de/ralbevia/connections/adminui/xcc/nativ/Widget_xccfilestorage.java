/*
 * Builds names for the table XCC.WIDGET_XCCFILESTORAGE, with the default alias "wfs". It does not
 * extend XccTable and has no column list; it only provides alias-aware names for its two columns.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

public class Widget_xccfilestorage {

    public static final String defaultChar = "wfs";

    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(String tableChar) {
        return "XCC.WIDGET_XCCFILESTORAGE " + (tableChar == null || tableChar.isEmpty() ? "" : " " + tableChar);
    }

    public static final String WIDGET_ID = WIDGET_ID(defaultChar);
    public static String WIDGET_ID(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "WIDGET_ID");
    }

    /**
     * Precomputed as "wfs.FILE_FS_PK"; pass another alias or null to requalify or strip the
     * prefix.
     */
    public static final String FILE_FS_PK = FILE_FS_PK(defaultChar);
    public static String FILE_FS_PK(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "FILE_FS_PK");
    }



}
