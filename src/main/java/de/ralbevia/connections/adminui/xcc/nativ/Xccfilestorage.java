/*
 * Builds the SQL table and column names for XCC.XCCFILESTORAGE, with the default alias "xfs". Each
 * column has a static method that prefixes a given alias, or returns the bare name for null or
 * empty, plus a constant built with "xfs". A private instance gives the XccTable base class FS_PK
 * as the id column, along with the column list and the alias. Unlike Widget and Xccproperty, it
 * has no STRING_COLUMNS list.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;

import java.util.List;

public class Xccfilestorage extends XccTable {

    public static final String defaultChar = "xfs";

    /**
     * With alias "xfs" the table name and alias are joined by a space for use after FROM. With
     * null or empty, no alias text is appended.
     */
    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(String tableChar) {
        return  "XCC.XCCFILESTORAGE " + (tableChar == null || tableChar.isEmpty() ? "" : " " + tableChar);
    }

    /**
     * FS_PK is the id column returned by getIdColumn, qualified here as "xfs.FS_PK".
     */
    public static final String FS_PK = FS_PK(defaultChar);
    public static String FS_PK(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "FS_PK");
    }

    public static final String ORGID = ORGID(defaultChar);
    public static String ORGID(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "ORGID");
    }

    public static final String BACKUPINDEX = BACKUPINDEX(defaultChar);
    public static String BACKUPINDEX(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "BACKUPINDEX");
    }

    public static final String FILE_CONTENT = FILE_CONTENT(defaultChar);
    public static String FILE_CONTENT(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "FILE_CONTENT");
    }

    public static final String CREATED = CREATED(defaultChar);
    public static String CREATED(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "CREATED");
    }

    public static final String CREATOR = CREATOR(defaultChar);
    public static String CREATOR(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "CREATOR");
    }

    public static final String ISBACKUP = ISBACKUP(defaultChar);
    public static String ISBACKUP(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "ISBACKUP");
    }

    public static final String LASTMODIFIED = LASTMODIFIED(defaultChar);
    public static String LASTMODIFIED(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "LASTMODIFIED");
    }

    public static final String LASTMODIFIER = LASTMODIFIER(defaultChar);
    public static String LASTMODIFIER(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "LASTMODIFIER");
    }

    public static final String LENGTH = LENGTH(defaultChar);
    public static String LENGTH(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "LENGTH");
    }

    public static final String FILE_NAME = FILE_NAME(defaultChar);
    public static String FILE_NAME(String tableChar) {
        return ((tableChar == null || tableChar.isEmpty() ? "" : (tableChar + ".")) + "FILE_NAME");
    }

    /**
     * Private here, so other classes reach the column list only through ALL_COLUMNS. It must stay
     * below the column constants, because static fields initialise in source order.
     */
    private static final Xccfilestorage instance = new Xccfilestorage();
    public static final List<String> ALL_COLUMNS = instance.ALL_COLUMNS();

    /**
     * Returns "xfs.FS_PK", the qualified constant, so joins against this table should use the
     * "xfs" alias for it to match.
     */
    @Override
    protected String getIdColumn() {
        return FS_PK;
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
