/*
 * Supplies SQL fragments for the FILES."COLLECTION" table, each built by joining an alias to a
 * fixed name. TABLE(alias) gives the table followed by a space and the alias; every column method
 * gives alias + "." + column, so fragments from one query line up only when TABLE and its columns
 * get the same alias. The constants are those fragments with the default alias "c", computed once
 * when the class is initialized.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

public class Collection {
    /**
     * CollectionToMedia uses the same default "c", so a query over both tables must pass a
     * different alias to one of them, e.g. CollectionToMedia.TABLE("ctm") together with
     * CollectionToMedia.COLLECTION_ID("ctm").
     */
    public static final String defaultChar = "c";
    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(final String char_) {
        // The table name sits in double quotes, making it a delimited identifier that SQL reads
        // literally and with exact case; TABLE("c2") gives FILES."COLLECTION" c2.
        return "FILES.\"COLLECTION\" " + char_;
    }

        public static final String SYS_LAST_UPDATE = SYS_LAST_UPDATE(defaultChar);
        public static String SYS_LAST_UPDATE(final String char_) {
            return char_ + ".SYS_LAST_UPDATE";
        }

        public static final String LAST_UPDATE_USER_ID = LAST_UPDATE_USER_ID(defaultChar);
        public static String LAST_UPDATE_USER_ID(final String char_) {
            return char_ + ".LAST_UPDATE_USER_ID";
        }

        public static final String OWNER_USER_ID = OWNER_USER_ID(defaultChar);
        public static String OWNER_USER_ID(final String char_) {
            return char_ + ".OWNER_USER_ID";
        }

        public static final String SUMMARY = SUMMARY(defaultChar);
        public static String SUMMARY(final String char_) {
            return char_ + ".SUMMARY";
        }

        public static final String TRASHED_STATE = TRASHED_STATE(defaultChar);
        public static String TRASHED_STATE(final String char_) {
            return char_ + ".TRASHED_STATE";
        }

        public static final String LOWERCASE_TITLE = LOWERCASE_TITLE(defaultChar);
        public static String LOWERCASE_TITLE(final String char_) {
            return char_ + ".LOWERCASE_TITLE";
        }

        public static final String EXTERNAL_CONTAINER_ID = EXTERNAL_CONTAINER_ID(defaultChar);
        public static String EXTERNAL_CONTAINER_ID(final String char_) {
            return char_ + ".EXTERNAL_CONTAINER_ID";
        }

        public static final String MEDIA_CNT = MEDIA_CNT(defaultChar);
        public static String MEDIA_CNT(final String char_) {
            return char_ + ".MEDIA_CNT";
        }

        public static final String PARENT_ID = PARENT_ID(defaultChar);
        public static String PARENT_ID(final String char_) {
            return char_ + ".PARENT_ID";
        }

        public static final String CREATE_DATE = CREATE_DATE(defaultChar);
        public static String CREATE_DATE(final String char_) {
            return char_ + ".CREATE_DATE";
        }

        public static final String LABEL = LABEL(defaultChar);
        public static String LABEL(final String char_) {
            // The column is quoted as a delimited identifier, so LABEL("x") gives x."LABEL" and
            // the stored name must match that case exactly.
            return char_ + ".\"LABEL\"";
        }

        public static final String TITLE = TITLE(defaultChar);
        public static String TITLE(final String char_) {
            return char_ + ".TITLE";
        }

        public static final String VISIBILITY_COMPUTED = VISIBILITY_COMPUTED(defaultChar);
        public static String VISIBILITY_COMPUTED(final String char_) {
            return char_ + ".VISIBILITY_COMPUTED";
        }

        public static final String TYPE = TYPE(defaultChar);
        public static String TYPE(final String char_) {
            // Quoted like LABEL above: TYPE("x") gives x."TYPE".
            return char_ + ".\"TYPE\"";
        }

        public static final String ID = ID(defaultChar);
        public static String ID(final String char_) {
            // Fragments combine by concatenation, e.g. ID + " = " +
            // CollectionToMedia.COLLECTION_ID("ctm") gives "c.ID = ctm.COLLECTION_ID".
            return char_ + ".ID";
        }

        public static final String SHARING_INTENT = SHARING_INTENT(defaultChar);
        public static String SHARING_INTENT(final String char_) {
            return char_ + ".SHARING_INTENT";
        }


}
