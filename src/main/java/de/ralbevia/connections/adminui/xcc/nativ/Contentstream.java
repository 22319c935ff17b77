/*
 * Provides the table and column name strings for XCC.CONTENTSTREAM under the default alias "cs",
 * with a static builder and a prefixed constant for each column. Besides ALL_COLUMNS it publishes
 * STRING_COLUMNS, a subset of the column names without any alias. It reports ID as its single id
 * column to XccTable.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;

import java.util.Arrays;
import java.util.List;

public class Contentstream extends XccTable {
    public static final String defaultChar = "cs";
    public static final String TABLE = TABLE(defaultChar);		// XCC.CONTENTSTREAM
    public static String TABLE(String tableChar) {
        // TABLE("cs") gives "XCC.CONTENTSTREAM  cs"; with null or "" only the name and a trailing
        // space remain.
        return "XCC.CONTENTSTREAM " + (tableChar != null && !tableChar.isEmpty() ? " " + tableChar : "");
    }
    public static final String ID = ID(defaultChar);
    public static String ID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ID" ;
    }
    public static final String ORGID = ORGID(defaultChar);
    public static String ORGID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ORGID" ;
    }
    public static final String ATTRIBUTENAME = ATTRIBUTENAME(defaultChar);
    public static String ATTRIBUTENAME(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ATTRIBUTENAME" ;
    }
    public static final String INDEX = INDEX(defaultChar);
    public static String INDEX(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "INDEX" ;
    }
    public static final String ITEMCOUNT = ITEMCOUNT(defaultChar);
    public static String ITEMCOUNT(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ITEMCOUNT" ;
    }
    public static final String NAME = NAME(defaultChar);
    public static String NAME(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "NAME" ;
    }
    public static final String PAGESIZE = PAGESIZE(defaultChar);
    public static String PAGESIZE(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "PAGESIZE" ;
    }

    /**
     * Must stay below the column constants and above ALL_COLUMNS, because the next line calls
     * ALL_COLUMNS() on it during static initialization.
     */
    public static final Contentstream instance = new Contentstream();
    public static final List<String> ALL_COLUMNS = instance.ALL_COLUMNS();

    /**
     * Built by passing null to each builder, so the entries are the bare names "ORGID",
     * "ATTRIBUTENAME" and "NAME" with no "cs." prefix. Arrays.asList makes the list fixed-size, so
     * add or remove throws UnsupportedOperationException.
     */
    public static final List<String> STRING_COLUMNS = Arrays.asList(
            ORGID(null), ATTRIBUTENAME(null), NAME(null)
    );

    @Override
    protected String getIdColumn() {
        return ID;
    }

    @Override
    protected List<String> getAllColumns() {
        return ALL_COLUMNS;
    }

    @Override
    protected String getDefaultCar() {
        return defaultChar;
    }
}
