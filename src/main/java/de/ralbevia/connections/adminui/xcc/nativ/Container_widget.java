/*
 * Provides the table and column name strings for XCC.CONTAINER_WIDGET under the default alias
 * "cw". It uses the same builder-plus-constant form as Container for its two columns,
 * CONTAINER_CONTAINER_ID and WIDGET_ID.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;

import java.util.List;

public class Container_widget extends XccTable {
    public static final String defaultChar = "cw";
    public static final String TABLE = TABLE(defaultChar);

    public static String TABLE(String tableChar) {
        return "XCC.CONTAINER_WIDGET " + (tableChar != null && !tableChar.isEmpty() ? " " + tableChar : "");
    }
    public static final String CONTAINER_CONTAINER_ID = CONTAINER_CONTAINER_ID(defaultChar);
    public static String CONTAINER_CONTAINER_ID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "CONTAINER_CONTAINER_ID" ;
    }
    public static final String WIDGET_ID = WIDGET_ID(defaultChar);
    public static String WIDGET_ID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "WIDGET_ID" ;
    }

    /**
     * Kept private, unlike Container's instance, and declared after both column constants, so
     * ALL_COLUMNS() on the next line runs with them assigned.
     */
    private static final Container_widget instance = new Container_widget();
    public static final List<String> ALL_COLUMNS = instance.ALL_COLUMNS();

    @Override
    protected String getIdColumn() {
        return CONTAINER_CONTAINER_ID + WIDGET_ID;
    }

    @Override
    protected List<String> getAllColumns() {
        return ALL_COLUMNS;
    }

    @Override
    protected String getDefaultCar() {
        // Returns "cw", the alias built into both column constants.
        return defaultChar;
    }
}
