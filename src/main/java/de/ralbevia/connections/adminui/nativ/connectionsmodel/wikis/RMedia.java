/*
 * Builds the SQL text for the WIKIS.R_MEDIA table and its columns so queries can be assembled by
 * string concatenation. Each name comes in two forms: a static method that takes a table alias,
 * and a static constant that is that method applied to the default alias "r". TABLE(alias) yields
 * the table name followed by the alias for a FROM or JOIN clause. Each column method yields the
 * alias, a dot and the column name, so a query stays consistent only if its table and column
 * strings use the same alias.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

public class RMedia {

    /**
     * Alias used for every constant in this class. It is a compile-time constant string, so it is
     * already set when the static initializers below call the methods, and no constant can pick up
     * a null alias.
     */
    public static final String defaultChar = "r";

    /**
     * Holds "WIKIS.R_MEDIA r". Use it with the column constants, since a column built with another
     * alias would refer to an alias this clause never declares.
     */
    public static final String TABLE = TABLE(defaultChar);
    /**
     * Joins the schema-qualified table name, one space and the alias, so TABLE("m") gives
     * "WIKIS.R_MEDIA m". The alias is inserted verbatim with no check or quoting, so it must be a
     * valid SQL identifier; a null alias becomes the text "null".
     */
    public static String TABLE(String tableChar) { return "WIKIS.R_MEDIA" + " " +  tableChar;}

    /**
     * Every column below follows the same pattern: the constant is computed once at class
     * initialization from the method beside it with alias "r", here giving "r.SYS_LAST_UPDATE".
     */
    public static final String SYS_LAST_UPDATE  = SYS_LAST_UPDATE(defaultChar);
    /**
     * Prefixes the alias and a dot to the column name, so SYS_LAST_UPDATE("m") gives
     * "m.SYS_LAST_UPDATE". Use the method form when the table is brought in under an alias other
     * than "r", for example when it is joined to itself.
     */
    public static String SYS_LAST_UPDATE (String tableChar) {return tableChar + ".SYS_LAST_UPDATE";}
    public static final String SHARE_PRIVATE_COLLECTION_CNT  = SHARE_PRIVATE_COLLECTION_CNT(defaultChar);
    public static String SHARE_PRIVATE_COLLECTION_CNT (String tableChar) {return tableChar + ".SHARE_PRIVATE_COLLECTION_CNT";}
    public static final String SUMMARY  = SUMMARY(defaultChar);
    public static String SUMMARY (String tableChar) {return tableChar + ".SUMMARY";}
    public static final String CURRENT_REVISION_NUMBER  = CURRENT_REVISION_NUMBER(defaultChar);
    public static String CURRENT_REVISION_NUMBER (String tableChar) {return tableChar + ".CURRENT_REVISION_NUMBER";}
    public static final String LOCKED_AT  = LOCKED_AT(defaultChar);
    public static String LOCKED_AT (String tableChar) {return tableChar + ".LOCKED_AT";}
    public static final String COMMENT_CNT  = COMMENT_CNT(defaultChar);
    public static String COMMENT_CNT (String tableChar) {return tableChar + ".COMMENT_CNT";}
    public static final String LOCK_TYPE  = LOCK_TYPE(defaultChar);
    public static String LOCK_TYPE (String tableChar) {return tableChar + ".LOCK_TYPE";}
    public static final String SHARED_VIRAL  = SHARED_VIRAL(defaultChar);
    public static String SHARED_VIRAL (String tableChar) {return tableChar + ".SHARED_VIRAL";}
    public static final String LAST_DOWNLOAD  = LAST_DOWNLOAD(defaultChar);
    public static String LAST_DOWNLOAD (String tableChar) {return tableChar + ".LAST_DOWNLOAD";}
    public static final String CREATE_DATE  = CREATE_DATE(defaultChar);
    public static String CREATE_DATE (String tableChar) {return tableChar + ".CREATE_DATE";}
    public static final String VISIBILITY  = VISIBILITY(defaultChar);
    public static String VISIBILITY (String tableChar) {return tableChar + ".VISIBILITY";}
    public static final String LAST_UPDATE  = LAST_UPDATE(defaultChar);
    public static String LAST_UPDATE (String tableChar) {return tableChar + ".LAST_UPDATE";}
    public static final String DOWNLOAD_CNT  = DOWNLOAD_CNT(defaultChar);
    public static String DOWNLOAD_CNT (String tableChar) {return tableChar + ".DOWNLOAD_CNT";}
    public static final String LABEL  = LABEL(defaultChar);
    public static String LABEL (String tableChar) {return tableChar + ".LABEL";}
    public static final String SHARE_USER_CNT  = SHARE_USER_CNT(defaultChar);
    public static String SHARE_USER_CNT (String tableChar) {return tableChar + ".SHARE_USER_CNT";}
    public static final String LANGUAGE  = LANGUAGE(defaultChar);
    public static String LANGUAGE (String tableChar) {return tableChar + ".LANGUAGE";}
    public static final String VISIBILITY_COMPUTED  = VISIBILITY_COMPUTED(defaultChar);
    public static String VISIBILITY_COMPUTED (String tableChar) {return tableChar + ".VISIBILITY_COMPUTED";}
    /**
     * ID also exists in RMediaAttachments, whose default alias is also "r", so a query selecting
     * from both must give one table another alias. For example, ID("m") and
     * RMediaAttachments.ID("a") become "m.ID" and "a.ID".
     */
    public static final String ID  = ID(defaultChar);
    public static String ID (String tableChar) {return tableChar + ".ID";}
    public static final String FILE_EXTENSION  = FILE_EXTENSION(defaultChar);
    public static String FILE_EXTENSION (String tableChar) {return tableChar + ".FILE_EXTENSION";}
    public static final String LIBRARY_TYPE  = LIBRARY_TYPE(defaultChar);
    public static String LIBRARY_TYPE (String tableChar) {return tableChar + ".LIBRARY_TYPE";}
    public static final String ADDITIONAL_FILE_CNT  = ADDITIONAL_FILE_CNT(defaultChar);
    public static String ADDITIONAL_FILE_CNT (String tableChar) {return tableChar + ".ADDITIONAL_FILE_CNT";}
    public static final String LAST_UPDATE_USER_ID  = LAST_UPDATE_USER_ID(defaultChar);
    public static String LAST_UPDATE_USER_ID (String tableChar) {return tableChar + ".LAST_UPDATE_USER_ID";}
    public static final String OWNER_USER_ID  = OWNER_USER_ID(defaultChar);
    public static String OWNER_USER_ID (String tableChar) {return tableChar + ".OWNER_USER_ID";}
    public static final String ORIGINAL_CREATE_DATE  = ORIGINAL_CREATE_DATE(defaultChar);
    public static String ORIGINAL_CREATE_DATE (String tableChar) {return tableChar + ".ORIGINAL_CREATE_DATE";}
    public static final String ORIGINAL_LAST_UPDATE  = ORIGINAL_LAST_UPDATE(defaultChar);
    public static String ORIGINAL_LAST_UPDATE (String tableChar) {return tableChar + ".ORIGINAL_LAST_UPDATE";}
    public static final String FILE_SIZE  = FILE_SIZE(defaultChar);
    public static String FILE_SIZE (String tableChar) {return tableChar + ".FILE_SIZE";}
    public static final String REVISION_CNT  = REVISION_CNT(defaultChar);
    public static String REVISION_CNT (String tableChar) {return tableChar + ".REVISION_CNT";}
    public static final String MIME_TYPE  = MIME_TYPE(defaultChar);
    public static String MIME_TYPE (String tableChar) {return tableChar + ".MIME_TYPE";}
    public static final String RECOMMEND_CNT  = RECOMMEND_CNT(defaultChar);
    public static String RECOMMEND_CNT (String tableChar) {return tableChar + ".RECOMMEND_CNT";}
    public static final String SHARE_COLLECTION_CNT  = SHARE_COLLECTION_CNT(defaultChar);
    public static String SHARE_COLLECTION_CNT (String tableChar) {return tableChar + ".SHARE_COLLECTION_CNT";}
    public static final String LOCKED_BY  = LOCKED_BY(defaultChar);
    public static String LOCKED_BY (String tableChar) {return tableChar + ".LOCKED_BY";}
    public static final String RESTRICTION_TYPE  = RESTRICTION_TYPE(defaultChar);
    public static String RESTRICTION_TYPE (String tableChar) {return tableChar + ".RESTRICTION_TYPE";}
    public static final String ORG_ID  = ORG_ID(defaultChar);
    public static String ORG_ID (String tableChar) {return tableChar + ".ORG_ID";}
    public static final String TITLE  = TITLE(defaultChar);
    public static String TITLE (String tableChar) {return tableChar + ".TITLE";}
    /**
     * Column names are copied into the SQL exactly as written, with no mapping, so each string
     * must match the column name in the database character for character.
     */
    public static final String VSBLITY_COMPUTED_LAST_UPDATE  = VSBLITY_COMPUTED_LAST_UPDATE(defaultChar);
    public static String VSBLITY_COMPUTED_LAST_UPDATE (String tableChar) {return tableChar + ".VSBLITY_COMPUTED_LAST_UPDATE";}
    public static final String TYPE  = TYPE(defaultChar);
    public static String TYPE (String tableChar) {return tableChar + ".TYPE";}
    public static final String TOTAL_SIZE  = TOTAL_SIZE(defaultChar);
    public static String TOTAL_SIZE (String tableChar) {return tableChar + ".TOTAL_SIZE";}
    public static final String DOWNLOAD_CNT_UNKNOWN  = DOWNLOAD_CNT_UNKNOWN(defaultChar);
    public static String DOWNLOAD_CNT_UNKNOWN (String tableChar) {return tableChar + ".DOWNLOAD_CNT_UNKNOWN";}
    public static final String FILE_ID  = FILE_ID(defaultChar);
    public static String FILE_ID (String tableChar) {return tableChar + ".FILE_ID";}
    public static final String LIBRARY_ID  = LIBRARY_ID(defaultChar);
    public static String LIBRARY_ID (String tableChar) {return tableChar + ".LIBRARY_ID";}
    public static final String SHARING_INTENT  = SHARING_INTENT(defaultChar);
    public static String SHARING_INTENT (String tableChar) {return tableChar + ".SHARING_INTENT";}
    public static final String SYS_CREATE_DATE  = SYS_CREATE_DATE(defaultChar);
    public static String SYS_CREATE_DATE (String tableChar) {return tableChar + ".SYS_CREATE_DATE";}
}
