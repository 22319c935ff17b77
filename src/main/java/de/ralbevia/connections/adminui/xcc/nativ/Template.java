/*
 * Supplies the XCC.TEMPLATE table name and its five column names in the same builder-plus-constant
 * form, under the default alias "t". It is a plain class rather than a subclass of XccTable, so it
 * has no instance, no ALL_COLUMNS and no id-column or alias overrides.
 */
package de.ralbevia.connections.adminui.xcc.nativ;

public class Template {
    public final static String defaultChar = "t";
    public static final String TABLE = TABLE(defaultChar);		// XCC.TEMPLATE
    public static String TABLE(String tableChar) {
        return "XCC.TEMPLATE " + (tableChar != null && !tableChar.isEmpty() ? " " + tableChar : "");
    }
    public static final String ID = ID(defaultChar);
    public static String ID(String tableChar) {
        // ID("t") gives "t.ID", and a null or empty alias gives the bare "ID", the same as for
        // every column builder here.
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ID" ;
    }
    public static final String ORGID = ORGID(defaultChar);
    public static String ORGID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "ORGID" ;
    }
    public static final String TEMPLATENAME = TEMPLATENAME(defaultChar);
    public static String TEMPLATENAME(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "TEMPLATENAME" ;
    }
    public static final String TEMPLATEID = TEMPLATEID(defaultChar);
    public static String TEMPLATEID(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "TEMPLATEID" ;
    }
    public static final String TITLE = TITLE(defaultChar);
    public static String TITLE(String tableChar) {
        return (tableChar != null && !tableChar.isEmpty() ? tableChar + "." : "") + "TITLE" ;
    }

}
