/*
 * Supplies the text of the XCC.CONTAINER table name and of each of its column names, either
 * prefixed with a table alias or bare. Every column has a static builder that takes any alias,
 * plus a constant holding that builder's result for the default alias "c". Callers use the
 * constant for the usual alias and call the builder when a query needs a different alias or none.
 * The static instance fills ALL_COLUMNS through the inherited ALL_COLUMNS() method. The three
 * overrides at the end hand the id column, the column list and the default alias to XccTable.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;

import java.util.List;

public class Container extends XccTable {

    public final static String defaultChar = "c";
    public static final String TABLE = TABLE(defaultChar);		// XCC.CONTAINER

    /**
     * Appends the alias after a space, so TABLE("c") yields "XCC.CONTAINER  c" (two spaces,
     * because the base text already ends in one), while null or "" yields "XCC.CONTAINER " with
     * only the trailing space.
     */
    public static String TABLE(String tableChar) {
        return "XCC.CONTAINER " + (tableChar != null && !tableChar.isEmpty() ? " " + tableChar : "");
    }
    public static final String CONTAINER_ID = CONTAINER_ID(defaultChar);
    /**
     * Every column builder follows this pattern: a non-empty alias becomes an "alias." prefix, so
     * CONTAINER_ID("x") gives "x.CONTAINER_ID", while null or "" gives the bare "CONTAINER_ID".
     */
    public static String CONTAINER_ID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "CONTAINER_ID" ;
    }
    public static final String ORGID = ORGID(defaultChar);
    public static String ORGID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ORGID" ;
    }
    public static final String ANONYM = ANONYM(defaultChar);
    public static String ANONYM(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ANONYM" ;
    }
    public static final String COMMACCESSID = COMMACCESSID(defaultChar);
    public static String COMMACCESSID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "COMMACCESSID" ;
    }
    public static final String COMMUNITY = COMMUNITY(defaultChar);
    public static String COMMUNITY(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "COMMUNITY" ;
    }
    public static final String FLYOUT = FLYOUT(defaultChar);
    public static String FLYOUT(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "FLYOUT" ;
    }
    public static final String LASTMODIFIED = LASTMODIFIED(defaultChar);
    public static String LASTMODIFIED(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "LASTMODIFIED" ;
    }
    public static final String MODIFIER = MODIFIER(defaultChar);
    public static String MODIFIER(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "MODIFIER" ;
    }
    public static final String CONTAINERNAME = CONTAINERNAME(defaultChar);
    public static String CONTAINERNAME(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "CONTAINERNAME" ;
    }
    public static final String READRESTRICTED = READRESTRICTED(defaultChar);
    public static String READRESTRICTED(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "READRESTRICTED" ;
    }
    public static final String SHOWACTIVITYSTREAM = SHOWACTIVITYSTREAM(defaultChar);
    public static String SHOWACTIVITYSTREAM(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "SHOWACTIVITYSTREAM" ;
    }
    public static final String SHOWRIGHTCOL = SHOWRIGHTCOL(defaultChar);
    public static String SHOWRIGHTCOL(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "SHOWRIGHTCOL" ;
    }
    public static final String TEMPLATE = TEMPLATE(defaultChar);
    public static String TEMPLATE(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "TEMPLATE" ;
    }
    public static final String TEMPLATECONTAINERID = TEMPLATECONTAINERID(defaultChar);
    public static String TEMPLATECONTAINERID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "TEMPLATECONTAINERID" ;
    }
    public static final String TITLE = TITLE(defaultChar);
    public static String TITLE(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "TITLE" ;
    }
    public static final String CSSFILE_FS_PK = CSSFILE_FS_PK(defaultChar);
    public static String CSSFILE_FS_PK(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "CSSFILE_FS_PK" ;
    }
    public static final String SELECTEDTEMPLATE_ID = SELECTEDTEMPLATE_ID(defaultChar);
    public static String SELECTEDTEMPLATE_ID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "SELECTEDTEMPLATE_ID" ;
    }

    /**
     * Static fields initialize top to bottom, so the instance is created only after all column
     * constants above are assigned. ALL_COLUMNS on the next line has to come after this field, or
     * instance would still be null when ALL_COLUMNS() is called on it.
     */
    public static final Container instance = new Container();
    public static final List<String> ALL_COLUMNS = instance.ALL_COLUMNS();

    @Override
    protected String getIdColumn() {
        // Uses the alias-qualified constant, so the id column comes back as "c.CONTAINER_ID".
        return CONTAINER_ID;
    }

    @Override
    protected List<String> getAllColumns() {
        return ALL_COLUMNS;
    }

    @Override
    protected String getDefaultCar() {
        // Hands the default alias "c" to XccTable, the same alias baked into every constant above.
        return defaultChar;
    }
}
