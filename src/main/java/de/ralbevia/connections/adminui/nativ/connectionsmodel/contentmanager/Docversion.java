/*
 * Builds SQL text fragments for one table: TABLE gives the table reference followed by an alias,
 * and each column method gives the alias, a dot and the column name. Each fragment comes in two
 * forms: a constant built once at class initialization with the default alias "d", and a method
 * that takes any alias. A query that needs this table under another alias, or twice, calls the
 * methods and must pass the same alias to TABLE and to every column it uses.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.contentmanager;

public class Docversion {
    public static final String defaultChar = "d";
    /**
     * TABLE(defaultChar) yields ".DOCVERSION d": the text starts with a dot and holds no schema
     * name, so it forms a table reference only when written directly after a qualifier such as a
     * schema name.
     */
    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(final String char_) {
        return ".DOCVERSION " + char_;
    }

        public static final String MODIFY_USER = MODIFY_USER(defaultChar);
        /**
         * Plain concatenation with no check: MODIFY_USER("v") gives "v.MODIFY_USER", and a null
         * alias gives "null.MODIFY_USER" because Java string concatenation renders null as the
         * word null.
         */
        public static String MODIFY_USER(final String char_) {
            return char_ + ".MODIFY_USER";
        }

        public static final String U1708_DOCUMENTTITLE = U1708_DOCUMENTTITLE(defaultChar);
        public static String U1708_DOCUMENTTITLE(final String char_) {
            return char_ + ".U1708_DOCUMENTTITLE";
        }

        public static final String IS_CURRENT = IS_CURRENT(defaultChar);
        public static String IS_CURRENT(final String char_) {
            return char_ + ".IS_CURRENT";
        }

        public static final String MAJOR_VERSION_NUMBER = MAJOR_VERSION_NUMBER(defaultChar);
        public static String MAJOR_VERSION_NUMBER(final String char_) {
            return char_ + ".MAJOR_VERSION_NUMBER";
        }

        public static final String CONTENT_SIZE = CONTENT_SIZE(defaultChar);
        public static String CONTENT_SIZE(final String char_) {
            return char_ + ".CONTENT_SIZE";
        }

        public static final String VERSION_STATUS = VERSION_STATUS(defaultChar);
        public static String VERSION_STATUS(final String char_) {
            return char_ + ".VERSION_STATUS";
        }

        public static final String MINOR_VERSION_NUMBER = MINOR_VERSION_NUMBER(defaultChar);
        public static String MINOR_VERSION_NUMBER(final String char_) {
            return char_ + ".MINOR_VERSION_NUMBER";
        }

        public static final String UF7F8_QKDESCRIPTION = UF7F8_QKDESCRIPTION(defaultChar);
        public static String UF7F8_QKDESCRIPTION(final String char_) {
            return char_ + ".UF7F8_QKDESCRIPTION";
        }

        public static final String OBJECT_ID = OBJECT_ID(defaultChar);
        public static String OBJECT_ID(final String char_) {
            return char_ + ".OBJECT_ID";
        }

        public static final String VERSION_SERIES_ID = VERSION_SERIES_ID(defaultChar);
        public static String VERSION_SERIES_ID(final String char_) {
            return char_ + ".VERSION_SERIES_ID";
        }

        public static final String CREATOR = CREATOR(defaultChar);
        public static String CREATOR(final String char_) {
            return char_ + ".CREATOR";
        }

        public static final String RECOVERY_ITEM_ID = RECOVERY_ITEM_ID(defaultChar);
        public static String RECOVERY_ITEM_ID(final String char_) {
            return char_ + ".RECOVERY_ITEM_ID";
        }


}
