/*
 * Provides the table and column name strings for XCC.CONTENTSTREAM_ENTRY under the default alias
 * "cse". It covers the two columns CONTENTSTREAM_ID and ENTRY_ID, each as a builder plus a
 * prefixed constant.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;

import java.util.List;

public class Contentstream_entry extends XccTable {
    public final static String defaultChar = "cse";
    public static final String TABLE = TABLE(defaultChar);		// XCC.CONTENTSTREAM_ENTRY
    public static String TABLE(String tableChar) {
        return "XCC.CONTENTSTREAM_ENTRY " + (tableChar != null && !tableChar.isEmpty() ? " " + tableChar : "");
    }
    public static final String CONTENTSTREAM_ID = CONTENTSTREAM_ID(defaultChar);
    public static String CONTENTSTREAM_ID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "CONTENTSTREAM_ID" ;
    }
    public static final String ENTRY_ID = ENTRY_ID(defaultChar);
    public static String ENTRY_ID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ENTRY_ID" ;
    }

    /**
     * Private, and placed after both column constants so that ALL_COLUMNS() on the next line runs
     * with them assigned; outside code gets only the resulting list.
     */
    private static final Contentstream_entry instance = new Contentstream_entry();
    public static final List<String> ALL_COLUMNS = instance.ALL_COLUMNS();

    @Override
    protected String getIdColumn() {
        return CONTENTSTREAM_ID + ENTRY_ID;
    }

    @Override
    protected List<String> getAllColumns() {
        return ALL_COLUMNS;
    }

    @Override
    protected String getDefaultCar() {
        // Returns "cse", the alias prefixed to both column constants.
        return defaultChar;
    }
}
