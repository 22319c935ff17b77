/*
 * Supplies SQL fragments for the FILES.LIBRARY table. TABLE(alias) returns the table name, a space
 * and the alias, and every column method returns alias + "." + column name, quoting the few names
 * that need it. Each constant is that fragment with the default alias "l", computed once when the
 * class is initialized, while the methods build a new string per call for any other alias. A query
 * must give TABLE and its columns the same alias, and a query that reads this table twice calls
 * the methods with two different aliases.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

public class Library {
    /**
     * A compile-time constant, so classes that read defaultChar directly copy its value when they
     * are compiled and see a change only after they are recompiled. The constants below are
     * initialized by method calls, are not compile-time constants, and are read at run time.
     */
    public static final String defaultChar = "l";
    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(final String char_) {
        // TABLE("lib") gives "FILES.LIBRARY lib"; the space before the alias is needed so the
        // database reads the alias apart from the table name.
        return "FILES.LIBRARY " + char_;
    }

        public static final String SYS_LAST_UPDATE = SYS_LAST_UPDATE(defaultChar);
        public static String SYS_LAST_UPDATE(final String char_) {
            return char_ + ".SYS_LAST_UPDATE";
        }

        public static final String PRE_MODERATION_ENABLED = PRE_MODERATION_ENABLED(defaultChar);
        public static String PRE_MODERATION_ENABLED(final String char_) {
            return char_ + ".PRE_MODERATION_ENABLED";
        }

        public static final String SUMMARY = SUMMARY(defaultChar);
        public static String SUMMARY(final String char_) {
            return char_ + ".SUMMARY";
        }

        public static final String TYPE = TYPE(defaultChar);
        public static String TYPE(final String char_) {
            // Quoted as a delimited identifier, so TYPE("x") gives x."TYPE" and SQL reads the name
            // literally even where the word is a keyword.
            return char_ + ".\"TYPE\"";
        }

        public static final String POST_MODERATION_ENABLED = POST_MODERATION_ENABLED(defaultChar);
        public static String POST_MODERATION_ENABLED(final String char_) {
            return char_ + ".POST_MODERATION_ENABLED";
        }

        public static final String LOWERCASE_TITLE = LOWERCASE_TITLE(defaultChar);
        public static String LOWERCASE_TITLE(final String char_) {
            return char_ + ".LOWERCASE_TITLE";
        }

        public static final String EXTERNAL_INSTANCE_ID = EXTERNAL_INSTANCE_ID(defaultChar);
        public static String EXTERNAL_INSTANCE_ID(final String char_) {
            return char_ + ".EXTERNAL_INSTANCE_ID";
        }

        public static final String CREATE_DATE = CREATE_DATE(defaultChar);
        public static String CREATE_DATE(final String char_) {
            return char_ + ".CREATE_DATE";
        }

        public static final String LAST_UPDATE = LAST_UPDATE(defaultChar);
        public static String LAST_UPDATE(final String char_) {
            return char_ + ".LAST_UPDATE";
        }

        public static final String VISIBILITY_COMPUTED = VISIBILITY_COMPUTED(defaultChar);
        public static String VISIBILITY_COMPUTED(final String char_) {
            return char_ + ".VISIBILITY_COMPUTED";
        }

        public static final String ID = ID(defaultChar);
        public static String ID(final String char_) {
            return char_ + ".ID";
        }

        public static final String SIZE = SIZE(defaultChar);
        public static String SIZE(final String char_) {
            // Quoted the same way: SIZE("x") gives x."SIZE".
            return char_ + ".\"SIZE\"";
        }

        public static final String REMOVED_SIZE = REMOVED_SIZE(defaultChar);
        public static String REMOVED_SIZE(final String char_) {
            return char_ + ".REMOVED_SIZE";
        }

        public static final String THEME_NAME = THEME_NAME(defaultChar);
        public static String THEME_NAME(final String char_) {
            return char_ + ".THEME_NAME";
        }

        public static final String LAST_UPDATE_USER_ID = LAST_UPDATE_USER_ID(defaultChar);
        public static String LAST_UPDATE_USER_ID(final String char_) {
            return char_ + ".LAST_UPDATE_USER_ID";
        }

        public static final String OWNER_USER_ID = OWNER_USER_ID(defaultChar);
        public static String OWNER_USER_ID(final String char_) {
            return char_ + ".OWNER_USER_ID";
        }

        public static final String LANGUAGE = LANGUAGE(defaultChar);
        public static String LANGUAGE(final String char_) {
            // LANGUAGE("x") gives x."LANGUAGE"; the quotes make the case of the name significant.
            return char_ + ".\"LANGUAGE\"";
        }

        public static final String EXTERNAL_CONTAINER_ID = EXTERNAL_CONTAINER_ID(defaultChar);
        public static String EXTERNAL_CONTAINER_ID(final String char_) {
            return char_ + ".EXTERNAL_CONTAINER_ID";
        }

        public static final String LABEL = LABEL(defaultChar);
        public static String LABEL(final String char_) {
            // Quoted, giving l."LABEL" with the default alias.
            return char_ + ".\"LABEL\"";
        }

        public static final String STATE = STATE(defaultChar);
        public static String STATE(final String char_) {
            return char_ + ".STATE";
        }

        public static final String ORG_ID = ORG_ID(defaultChar);
        public static String ORG_ID(final String char_) {
            // No quoting or alias check: ORG_ID(null) gives "null.ORG_ID", because Java string
            // concatenation writes null as that word.
            return char_ + ".ORG_ID";
        }

        public static final String TITLE = TITLE(defaultChar);
        public static String TITLE(final String char_) {
            return char_ + ".TITLE";
        }

        public static final String VSBLITY_COMPUTED_LAST_UPDATE = VSBLITY_COMPUTED_LAST_UPDATE(defaultChar);
        public static String VSBLITY_COMPUTED_LAST_UPDATE(final String char_) {
            // The column text is spelled exactly as here, so renaming the Java member does not
            // change the emitted SQL.
            return char_ + ".VSBLITY_COMPUTED_LAST_UPDATE";
        }

        public static final String SHARING_INTENT = SHARING_INTENT(defaultChar);
        public static String SHARING_INTENT(final String char_) {
            return char_ + ".SHARING_INTENT";
        }

        public static final String SYS_CREATE_DATE = SYS_CREATE_DATE(defaultChar);
        public static String SYS_CREATE_DATE(final String char_) {
            // Like every constant here, SYS_CREATE_DATE is computed once during class
            // initialization and equals SYS_CREATE_DATE("l").
            return char_ + ".SYS_CREATE_DATE";
        }


}
