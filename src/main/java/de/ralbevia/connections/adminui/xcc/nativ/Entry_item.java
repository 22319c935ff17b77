/*
 * Defines, for XCC.ENTRY_ITEM under the default alias "ei", a builder and an alias-prefixed
 * constant for each of its two columns, ENTRY_ID and ITEMS_ID.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;

import java.util.List;

/**
 * Provides the map between an {@link Entry} and an {@link Item}.
 */
public class Entry_item extends XccTable {
    public static final String defaultChar = "ei";
    public static final String TABLE = TABLE(defaultChar);		// XCC.ENTRY_ITEM

    public static String TABLE(String tableChar) {
        return "XCC.ENTRY_ITEM " + (tableChar != null && !tableChar.isEmpty() ? " " + tableChar : "");
    }

    /**
     * the Entry ID (see {@link Entry#ID})
     */
    public static final String ENTRY_ID = ENTRY_ID(defaultChar);

    public static String ENTRY_ID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ENTRY_ID";
    }

    /** @see Item#ID */
    public static final String ITEMS_ID = ITEMS_ID(defaultChar);

    public static String ITEMS_ID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ITEMS_ID";
    }

    /**
     * Calls ALL_COLUMNS() on a throwaway instance instead of one kept in a static field. This line
     * comes last among the static fields, so both column constants are assigned before it runs.
     */
    public static final List<String> ALL_COLUMNS = new Entry_item().ALL_COLUMNS();

    @Override
    protected String getIdColumn() {
        return ENTRY_ID + ITEMS_ID;
    }

    @Override
    protected List<String> getAllColumns() {
        return ALL_COLUMNS;
    }

    @Override
    protected String getDefaultCar() {
        // Returns "ei", the alias built into both column constants.
        return defaultChar;
    }
}
