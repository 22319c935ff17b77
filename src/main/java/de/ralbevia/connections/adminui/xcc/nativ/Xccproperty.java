/*
 * Builds the SQL table and column names for XCC.XCCPROPERTY, with the default alias "xp". Each
 * column has a static method that qualifies it with any alias, or leaves it bare for null or
 * empty, plus a constant built with "xp". A public shared instance gives the XccTable base class
 * ID as the id column, along with the column list and the alias. STRING_COLUMNS lists the
 * unqualified names of the text columns.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;

import java.util.Arrays;
import java.util.List;

public class Xccproperty extends XccTable {
    public static final String defaultChar = "xp";


    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(String tableChar) {
        return "XCC.XCCPROPERTY " + (tableChar == null || tableChar.isEmpty() ? "" : " " + tableChar);
    }

    public static final String ID = ID(defaultChar);
    public static String ID(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "ID");
    }

    public static final String ORGID = ORGID(defaultChar);
    public static String ORGID(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "ORGID");
    }

    /**
     * For example, PROPKEY("xp") gives "xp.PROPKEY" and PROPKEY(null) gives "PROPKEY".
     */
    public static final String PROPKEY = PROPKEY(defaultChar);
    public static String PROPKEY(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "PROPKEY");
    }

    public static final String PROPTAG = PROPTAG(defaultChar);
    public static String PROPTAG(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "PROPTAG");
    }

    public static final String PROPTYPE = PROPTYPE(defaultChar);
    public static String PROPTYPE(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "PROPTYPE");
    }

    public static final String PROPVALUE = PROPVALUE(defaultChar);
    public static String PROPVALUE(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "PROPVALUE");
    }

    /**
     * Declared after every column constant, because static fields initialise in source order and
     * the constants must already be set when ALL_COLUMNS is computed.
     */
    public static final Xccproperty instance = new Xccproperty();
    public static final List<String> ALL_COLUMNS = instance.ALL_COLUMNS();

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

    /**
     * Holds bare names because each method gets null. It covers every column of this class except
     * ID, and it is fixed-size.
     */
    public static final List<String> STRING_COLUMNS = Arrays.asList(
            ORGID(null),
            PROPKEY(null),
            PROPTAG(null),
            PROPTYPE(null),
            PROPVALUE(null)
    );
}
