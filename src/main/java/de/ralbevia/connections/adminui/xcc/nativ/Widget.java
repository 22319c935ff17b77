/*
 * Builds the SQL table and column names for XCC.WIDGET. Each name has a static method that takes a
 * table alias and a constant precomputed with the default alias "w". A null or empty alias gives
 * the bare name; any other alias is prefixed with a dot, so ID("w") yields "w.ID" and ID(null)
 * yields "ID". A shared instance gives the XccTable base class the id column, the column list and
 * the default alias, and STRING_COLUMNS names the unqualified text columns.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;

import java.util.Arrays;
import java.util.List;

public class Widget extends XccTable {

    /**
     * Default alias used to build every qualified constant in this class, and also the value
     * getDefaultCar hands to the base class.
     */
    public static final String defaultChar = "w";

    public static final String TABLE = TABLE(defaultChar);
    /**
     * Puts the alias after a space so the result can follow FROM or JOIN directly: TABLE("w")
     * gives "XCC.WIDGET w", while TABLE(null) or TABLE("") gives plain "XCC.WIDGET".
     */
    public static String TABLE(String tableChar) {
        return "XCC.WIDGET" + (tableChar == null || tableChar.isEmpty() ? "" : " " + tableChar);
    }

    /**
     * Every column constant below holds the name qualified with the default alias, e.g. "w.ID".
     * Call the matching method with another alias when the table is joined twice, or with null for
     * a bare column name.
     */
    public static final String ID = ID(defaultChar);
    /**
     * Null and empty are both treated as no alias, so ID("") and ID(null) both return "ID" rather
     * than ".ID".
     */
    public static String ID(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "ID");
    }

    public static final String ORGID = ORGID(defaultChar);
    public static String ORGID(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "ORGID");
    }

    public static final String COMPONENTTYPE = COMPONENTTYPE(defaultChar);
    public static String COMPONENTTYPE(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "COMPONENTTYPE");
    }

    public static final String CONTENTTYPE = CONTENTTYPE(defaultChar);
    public static String CONTENTTYPE(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "CONTENTTYPE");
    }

    public static final String DEFINITIONURL = DEFINITIONURL(defaultChar);
    public static String DEFINITIONURL(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "DEFINITIONURL");
    }

    public static final String HEIGHT = HEIGHT(defaultChar);
    public static String HEIGHT(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "HEIGHT");
    }

    public static final String LAYOUTTYPE = LAYOUTTYPE(defaultChar);
    public static String LAYOUTTYPE(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "LAYOUTTYPE");
    }

    public static final String LOCKED = LOCKED(defaultChar);
    public static String LOCKED(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "LOCKED");
    }

    public static final String NAME = NAME(defaultChar);
    public static String NAME(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "NAME");
    }

    public static final String PAGE = PAGE(defaultChar);
    public static String PAGE(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "PAGE");
    }

    public static final String PERSONALIZED = PERSONALIZED(defaultChar);
    public static String PERSONALIZED(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "PERSONALIZED");
    }

    public static final String POSITION = POSITION(defaultChar);
    public static String POSITION(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "POSITION");
    }

    public static final String SHOWLIKESANDCOMMENTS = SHOWLIKESANDCOMMENTS(defaultChar);
    public static String SHOWLIKESANDCOMMENTS(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "SHOWLIKESANDCOMMENTS");
    }

    public static final String TITLE = TITLE(defaultChar);
    public static String TITLE(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "TITLE");
    }

    public static final String WIDTH = WIDTH(defaultChar);
    public static String WIDTH(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "WIDTH");
    }

    public static final String XCCINDEX = XCCINDEX(defaultChar);
    public static String XCCINDEX(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "XCCINDEX");
    }

    /**
     * Static fields initialise in source order, so the instance and ALL_COLUMNS sit below every
     * column constant. If they moved above, those constants would still be null when the instance
     * is built.
     */
    public static final Widget instance = new Widget();
    public static final List<String> ALL_COLUMNS = instance.ALL_COLUMNS();

    /**
     * Returns the alias-qualified "w.ID", not the bare "ID", so it matches the other constants
     * built with the default alias.
     */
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
     * Built with null, so the entries are bare names such as "ORGID" and "TITLE". The list leaves
     * out ID, LOCKED, PERSONALIZED, POSITION, SHOWLIKESANDCOMMENTS and XCCINDEX. Arrays.asList
     * gives a fixed-size list, so adding or removing entries at runtime throws.
     */
    public static final List<String> STRING_COLUMNS = Arrays.asList(
            ORGID(null),
            COMPONENTTYPE(null),
            CONTENTTYPE(null),
            DEFINITIONURL(null),
            HEIGHT(null),
            LAYOUTTYPE(null),
            NAME(null),
            PAGE(null),
            TITLE(null),
            WIDTH(null)
    );

}
