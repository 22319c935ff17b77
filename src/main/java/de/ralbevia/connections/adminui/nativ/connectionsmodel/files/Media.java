/*
 * Supplies SQL fragments for the FILES.MEDIA table, built only by string concatenation.
 * TABLE(alias) returns the table name, a space and the alias; each column method returns alias +
 * "." + column name. Every public constant is the matching method applied to the default alias
 * "m", evaluated once when the class is initialized, so the constants suit a single reference to
 * the table. For a second reference, as in a self-join, or to avoid an alias clash with another
 * table, a query calls the methods with its own alias and must pass that same alias to TABLE and
 * to each column it selects.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

public class Media {
    /**
     * A compile-time constant: other classes that read defaultChar directly copy "m" into their
     * own code when compiled, so changing it reaches them only after recompiling them, while the
     * constants below follow it at class initialization.
     */
    public static final String defaultChar = "m";
    /**
     * Initialized by a method call, so TABLE is not a compile-time constant and other classes read
     * it at run time; it equals "FILES.MEDIA m".
     */
    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(final String char_) {
        // TABLE("m2") gives "FILES.MEDIA m2"; a query joining this table to itself pairs that with
        // columns built as ID("m2").
        return "FILES.MEDIA " + char_;
    }

        public static final String SYS_LAST_UPDATE = SYS_LAST_UPDATE(defaultChar);
        public static String SYS_LAST_UPDATE(final String char_) {
            return char_ + ".SYS_LAST_UPDATE";
        }

        public static final String SHARE_PRIVATE_COLLECTION_CNT = SHARE_PRIVATE_COLLECTION_CNT(defaultChar);
        public static String SHARE_PRIVATE_COLLECTION_CNT(final String char_) {
            // Column methods perform no lookup or check; SHARE_PRIVATE_COLLECTION_CNT("x") simply
            // returns "x.SHARE_PRIVATE_COLLECTION_CNT".
            return char_ + ".SHARE_PRIVATE_COLLECTION_CNT";
        }

        public static final String SUMMARY = SUMMARY(defaultChar);
        public static String SUMMARY(final String char_) {
            return char_ + ".SUMMARY";
        }

        public static final String CURRENT_REVISION_NUMBER = CURRENT_REVISION_NUMBER(defaultChar);
        public static String CURRENT_REVISION_NUMBER(final String char_) {
            return char_ + ".CURRENT_REVISION_NUMBER";
        }

        public static final String LOCKED_AT = LOCKED_AT(defaultChar);
        public static String LOCKED_AT(final String char_) {
            return char_ + ".LOCKED_AT";
        }

        public static final String COMMENT_CNT = COMMENT_CNT(defaultChar);
        public static String COMMENT_CNT(final String char_) {
            return char_ + ".COMMENT_CNT";
        }

        public static final String LOCK_TYPE = LOCK_TYPE(defaultChar);
        public static String LOCK_TYPE(final String char_) {
            return char_ + ".LOCK_TYPE";
        }

        public static final String SHARED_VIRAL = SHARED_VIRAL(defaultChar);
        public static String SHARED_VIRAL(final String char_) {
            return char_ + ".SHARED_VIRAL";
        }

        public static final String LAST_DOWNLOAD = LAST_DOWNLOAD(defaultChar);
        public static String LAST_DOWNLOAD(final String char_) {
            return char_ + ".LAST_DOWNLOAD";
        }

        public static final String CREATE_DATE = CREATE_DATE(defaultChar);
        public static String CREATE_DATE(final String char_) {
            return char_ + ".CREATE_DATE";
        }

        public static final String VISIBILITY = VISIBILITY(defaultChar);
        public static String VISIBILITY(final String char_) {
            // Written without quotes, so VISIBILITY("x") gives x.VISIBILITY.
            return char_ + ".VISIBILITY";
        }

        public static final String LAST_UPDATE = LAST_UPDATE(defaultChar);
        public static String LAST_UPDATE(final String char_) {
            return char_ + ".LAST_UPDATE";
        }

        public static final String DOWNLOAD_CNT = DOWNLOAD_CNT(defaultChar);
        public static String DOWNLOAD_CNT(final String char_) {
            return char_ + ".DOWNLOAD_CNT";
        }

        public static final String LABEL = LABEL(defaultChar);
        public static String LABEL(final String char_) {
            // Unlike Collection and Library, this class writes the column without quotes, so
            // LABEL("x") gives x.LABEL; with unquoted names, case follows the database's usual
            // folding rules.
            return char_ + ".LABEL";
        }

        public static final String SHARE_USER_CNT = SHARE_USER_CNT(defaultChar);
        public static String SHARE_USER_CNT(final String char_) {
            return char_ + ".SHARE_USER_CNT";
        }

        public static final String LANGUAGE = LANGUAGE(defaultChar);
        public static String LANGUAGE(final String char_) {
            // Also unquoted: LANGUAGE("x") gives x.LANGUAGE.
            return char_ + ".LANGUAGE";
        }

        public static final String VISIBILITY_COMPUTED = VISIBILITY_COMPUTED(defaultChar);
        public static String VISIBILITY_COMPUTED(final String char_) {
            return char_ + ".VISIBILITY_COMPUTED";
        }

        public static final String ID = ID(defaultChar);
        public static String ID(final String char_) {
            // Fragments join by concatenation, e.g. ID + " = " + CollectionToMedia.MEDIA_ID("ctm")
            // yields the text "m.ID = ctm.MEDIA_ID".
            return char_ + ".ID";
        }

        public static final String FILE_EXTENSION = FILE_EXTENSION(defaultChar);
        public static String FILE_EXTENSION(final String char_) {
            return char_ + ".FILE_EXTENSION";
        }

        public static final String LIBRARY_TYPE = LIBRARY_TYPE(defaultChar);
        public static String LIBRARY_TYPE(final String char_) {
            return char_ + ".LIBRARY_TYPE";
        }

        public static final String ADDITIONAL_FILE_CNT = ADDITIONAL_FILE_CNT(defaultChar);
        public static String ADDITIONAL_FILE_CNT(final String char_) {
            return char_ + ".ADDITIONAL_FILE_CNT";
        }

        public static final String LAST_UPDATE_USER_ID = LAST_UPDATE_USER_ID(defaultChar);
        public static String LAST_UPDATE_USER_ID(final String char_) {
            return char_ + ".LAST_UPDATE_USER_ID";
        }

        public static final String OWNER_USER_ID = OWNER_USER_ID(defaultChar);
        public static String OWNER_USER_ID(final String char_) {
            return char_ + ".OWNER_USER_ID";
        }

        public static final String ORIGINAL_CREATE_DATE = ORIGINAL_CREATE_DATE(defaultChar);
        public static String ORIGINAL_CREATE_DATE(final String char_) {
            return char_ + ".ORIGINAL_CREATE_DATE";
        }

        public static final String ORIGINAL_LAST_UPDATE = ORIGINAL_LAST_UPDATE(defaultChar);
        public static String ORIGINAL_LAST_UPDATE(final String char_) {
            return char_ + ".ORIGINAL_LAST_UPDATE";
        }

        public static final String FILE_SIZE = FILE_SIZE(defaultChar);
        public static String FILE_SIZE(final String char_) {
            // Only the name is produced; the SQL type of the column is fixed by the database.
            return char_ + ".FILE_SIZE";
        }

        public static final String REVISION_CNT = REVISION_CNT(defaultChar);
        public static String REVISION_CNT(final String char_) {
            return char_ + ".REVISION_CNT";
        }

        public static final String MIME_TYPE = MIME_TYPE(defaultChar);
        public static String MIME_TYPE(final String char_) {
            return char_ + ".MIME_TYPE";
        }

        public static final String RECOMMEND_CNT = RECOMMEND_CNT(defaultChar);
        public static String RECOMMEND_CNT(final String char_) {
            return char_ + ".RECOMMEND_CNT";
        }

        public static final String SHARE_COLLECTION_CNT = SHARE_COLLECTION_CNT(defaultChar);
        public static String SHARE_COLLECTION_CNT(final String char_) {
            return char_ + ".SHARE_COLLECTION_CNT";
        }

        public static final String TRASHED_STATE = TRASHED_STATE(defaultChar);
        public static String TRASHED_STATE(final String char_) {
            return char_ + ".TRASHED_STATE";
        }

        public static final String RESTRICTION_TYPE = RESTRICTION_TYPE(defaultChar);
        public static String RESTRICTION_TYPE(final String char_) {
            return char_ + ".RESTRICTION_TYPE";
        }

        public static final String ORG_ID = ORG_ID(defaultChar);
        public static String ORG_ID(final String char_) {
            // A null alias is not rejected: ORG_ID(null) returns "null.ORG_ID", since Java string
            // concatenation renders null as that word.
            return char_ + ".ORG_ID";
        }

        public static final String TITLE = TITLE(defaultChar);
        public static String TITLE(final String char_) {
            return char_ + ".TITLE";
        }

        public static final String VSBLITY_COMPUTED_LAST_UPDATE = VSBLITY_COMPUTED_LAST_UPDATE(defaultChar);
        public static String VSBLITY_COMPUTED_LAST_UPDATE(final String char_) {
            // The emitted column text is exactly the literal in this method, so renaming the Java
            // member leaves the SQL unchanged.
            return char_ + ".VSBLITY_COMPUTED_LAST_UPDATE";
        }

        public static final String TYPE = TYPE(defaultChar);
        public static String TYPE(final String char_) {
            // Unquoted, giving m.TYPE with the default alias, while Collection and Library quote
            // TYPE.
            return char_ + ".TYPE";
        }

        public static final String TRASHED_AT = TRASHED_AT(defaultChar);
        public static String TRASHED_AT(final String char_) {
            return char_ + ".TRASHED_AT";
        }

        public static final String TOTAL_SIZE = TOTAL_SIZE(defaultChar);
        public static String TOTAL_SIZE(final String char_) {
            return char_ + ".TOTAL_SIZE";
        }

        public static final String DOWNLOAD_CNT_UNKNOWN = DOWNLOAD_CNT_UNKNOWN(defaultChar);
        public static String DOWNLOAD_CNT_UNKNOWN(final String char_) {
            return char_ + ".DOWNLOAD_CNT_UNKNOWN";
        }

        public static final String FILE_ID = FILE_ID(defaultChar);
        public static String FILE_ID(final String char_) {
            return char_ + ".FILE_ID";
        }

        public static final String LIBRARY_ID = LIBRARY_ID(defaultChar);
        public static String LIBRARY_ID(final String char_) {
            // LIBRARY_ID + " = " + Library.ID gives "m.LIBRARY_ID = l.ID", since the two classes
            // default to different aliases.
            return char_ + ".LIBRARY_ID";
        }

        public static final String SYS_CREATE_DATE = SYS_CREATE_DATE(defaultChar);
        public static String SYS_CREATE_DATE(final String char_) {
            // Like every constant here, SYS_CREATE_DATE equals SYS_CREATE_DATE("m") and is
            // computed once, after defaultChar is set.
            return char_ + ".SYS_CREATE_DATE";
        }

        public static final String SHARING_INTENT = SHARING_INTENT(defaultChar);
        public static String SHARING_INTENT(final String char_) {
            // The method form builds a new string on each call, so in repeated queries the
            // constant is preferred whenever the default alias fits.
            return char_ + ".SHARING_INTENT";
        }


}
