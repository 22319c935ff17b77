/*
 * Provides the table and column name strings for XCC.ENTRY under the default alias "e", as a
 * static builder per column that takes any alias plus a constant holding its result for "e". The
 * public instance produces ALL_COLUMNS through the inherited ALL_COLUMNS() method. STRING_COLUMNS
 * holds eight of the twelve column names, without alias. The overrides report ID, the cached
 * column list and "e" to XccTable.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;

import java.util.Arrays;
import java.util.List;

public class Entry extends XccTable {
    public final static String defaultChar = "e";
    public static final String TABLE = TABLE(defaultChar);		// XCC.ENTRY

    public static String TABLE(String tableChar) {
        // TABLE("e") gives "XCC.ENTRY  e", and TABLE(null) gives "XCC.ENTRY " with a trailing
        // space.
        return "XCC.ENTRY " + (tableChar != null && !tableChar.isEmpty() ? " " + tableChar : "");
    }
    public static final String ID = ID(defaultChar);
    public static String ID(String tableChar) {
        // ID(null) returns "ID" and ID("e2") returns "e2.ID"; the alias is used exactly as given,
        // with no checks on its content.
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
    public static final String COMMID = COMMID(defaultChar);
    public static String COMMID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "COMMID" ;
    }
    public static final String ENTRYCONDITION = ENTRYCONDITION(defaultChar);
    public static String ENTRYCONDITION(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ENTRYCONDITION" ;
    }
    public static final String INDEX = INDEX(defaultChar);
    public static String INDEX(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "INDEX" ;
    }
    public static final String SHOWALLPOSTS = SHOWALLPOSTS(defaultChar);
    public static String SHOWALLPOSTS(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "SHOWALLPOSTS" ;
    }
    public static final String SHOWFOLDER = SHOWFOLDER(defaultChar);
    public static String SHOWFOLDER(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "SHOWFOLDER" ;
    }
    public static final String SRCCONTAINERID = SRCCONTAINERID(defaultChar);
    public static String SRCCONTAINERID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "SRCCONTAINERID" ;
    }
    public static final String SRCNAME = SRCNAME(defaultChar);
    public static String SRCNAME(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "SRCNAME" ;
    }
    public static final String TYPE = TYPE(defaultChar);
    public static String TYPE(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "TYPE" ;
    }
    public static final String VALUE = VALUE(defaultChar);
    public static String VALUE(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "VALUE" ;
    }

    /**
     * Static fields are assigned in declaration order, so every column constant is already set
     * when this instance is created. The instance has to exist before ALL_COLUMNS() is called on
     * it on the next line.
     */
    public static final Entry instance = new Entry();
    public static final List<String> ALL_COLUMNS = instance.ALL_COLUMNS();

    /**
     * Leaves out ID, INDEX, SHOWALLPOSTS and SHOWFOLDER. The names are unaliased because each
     * builder receives null, and Arrays.asList makes the list fixed-size.
     */
    public static final List<String> STRING_COLUMNS = Arrays.asList(
            ORGID(null), ATTRIBUTENAME(null), COMMID(null), ENTRYCONDITION(null), SRCCONTAINERID(null), SRCNAME(null), TYPE(null), VALUE(null)
    );

    @Override
    protected String getIdColumn() {
        // Returns the aliased form "e.ID".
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
