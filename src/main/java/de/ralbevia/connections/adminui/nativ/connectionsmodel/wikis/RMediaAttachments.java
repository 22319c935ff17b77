/*
 * Builds alias-qualified SQL names for the WIKIS.R_MEDIA_ADDITIONAL_FILE table. TABLE(alias) gives
 * the table name plus the alias, each column method gives the alias, a dot and the column name,
 * and each constant is that method applied to the default alias "r".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

public class RMediaAttachments {
    /**
     * This default "r" equals the one in RMedia, so joining the two tables needs an explicit alias
     * on at least one side. For example, TABLE("a") and MEDIA_ID("a") give
     * "WIKIS.R_MEDIA_ADDITIONAL_FILE a" and "a.MEDIA_ID".
     */
    public static final String defaultChar = "r";

    public static final String TABLE = TABLE(defaultChar);

    public static String TABLE (String tableChar) {return "WIKIS.R_MEDIA_ADDITIONAL_FILE" + " " +  tableChar;}

    public static final String LAST_UPDATE_USER_ID  = LAST_UPDATE_USER_ID(defaultChar);
    public static String LAST_UPDATE_USER_ID (String tableChar) {return tableChar + ".LAST_UPDATE_USER_ID";}
    public static final String FILE_SIZE  = FILE_SIZE(defaultChar);
    public static String FILE_SIZE (String tableChar) {return tableChar + ".FILE_SIZE";}
    public static final String LABEL  = LABEL(defaultChar);
    public static String LABEL (String tableChar) {return tableChar + ".LABEL";}
    public static final String SUMMARY  = SUMMARY(defaultChar);
    public static String SUMMARY (String tableChar) {return tableChar + ".SUMMARY";}
    public static final String MEDIA_ID  = MEDIA_ID(defaultChar);
    public static String MEDIA_ID (String tableChar) {return tableChar + ".MEDIA_ID";}
    public static final String ID  = ID(defaultChar);
    public static String ID (String tableChar) {return tableChar + ".ID";}
    public static final String LIBRARY_ID  = LIBRARY_ID(defaultChar);
    public static String LIBRARY_ID (String tableChar) {return tableChar + ".LIBRARY_ID";}

}
