/*
 * Provides the table and column name strings for XCC.ITEM under the default alias "i", with each
 * column as a builder taking any alias plus a constant for "i". ALL_COLUMNS comes from the public
 * instance through the inherited ALL_COLUMNS() method. STRING_COLUMNS lists five of the column
 * names without alias.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;

import java.util.Arrays;
import java.util.List;

public class Item extends XccTable {
    public final static String defaultChar = "i";
    public static final String TABLE = TABLE(defaultChar);		// XCC.ITEM
    /**
     * Unlike the other tables, this instance is created before the column constants below, which
     * static initialization assigns in declaration order. ALL_COLUMNS further down runs only after
     * all of those constants are set.
     */
    public static final Item instance = new Item();
    public static String TABLE(String tableChar) {
        return "XCC.ITEM " + (tableChar != null && !tableChar.isEmpty() ? " " + tableChar : "");
    }
    public static final String ID = ID(defaultChar);
    public static String ID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ID" ;
    }
    public static final String ORGID = ORGID(defaultChar);
    public static String ORGID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ORGID" ;
    }
    public static final String INDEX = INDEX(defaultChar);
    public static String INDEX(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "INDEX" ;
    }
    public static final String POSITION = POSITION(defaultChar);
    public static String POSITION(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "POSITION" ;
    }
    public static final String SRCHTML = SRCHTML(defaultChar);
    public static String SRCHTML(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "SRCHTML" ;
    }
    public static final String SRCID = SRCID(defaultChar);
    public static String SRCID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "SRCID" ;
    }
    public static final String SRCNAME = SRCNAME(defaultChar);
    public static String SRCNAME(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "SRCNAME" ;
    }

    public static final List<String> ALL_COLUMNS = instance.ALL_COLUMNS();

    /**
     * Covers ORGID, POSITION, SRCHTML, SRCID and SRCNAME, leaving out ID and INDEX. Passing null
     * to each builder gives bare names, and Arrays.asList makes the list fixed-size.
     */
    public static final List<String> STRING_COLUMNS = Arrays.asList(
            ORGID(null), POSITION(null), SRCHTML(null), SRCID(null), SRCNAME(null)
    );


    @Override
    protected String getIdColumn() {
        // Returns the aliased form "i.ID".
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
