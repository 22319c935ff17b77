/*
 * Supplies SQL fragments for FILES."COLLECTION_TO_MEDIA": TABLE(alias) gives the quoted table
 * name, a space and the alias, and each column method prefixes the alias and a dot. The constants
 * use the default alias "c", also used by Collection.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

public class CollectionToMedia {
    public static final String defaultChar = "c";
    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(final String char_) {
        return "FILES.\"COLLECTION_TO_MEDIA\" " + char_;
    }

        public static final String CREATE_DATE = CREATE_DATE(defaultChar);
        public static String CREATE_DATE(final String char_) {
            return char_ + ".CREATE_DATE";
        }

        public static final String MEDIA_ID = MEDIA_ID(defaultChar);
        public static String MEDIA_ID(final String char_) {
            return char_ + ".MEDIA_ID";
        }

        public static final String ACCESS_LEVEL = ACCESS_LEVEL(defaultChar);
        public static String ACCESS_LEVEL(final String char_) {
            return char_ + ".ACCESS_LEVEL";
        }

        public static final String COLLECTION_ID = COLLECTION_ID(defaultChar);
        /**
         * COLLECTION_ID("ctm") gives "ctm.COLLECTION_ID"; passing the same alias given to TABLE
         * keeps the column tied to this table.
         */
        public static String COLLECTION_ID(final String char_) {
            return char_ + ".COLLECTION_ID";
        }


}
