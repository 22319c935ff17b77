/*
 * Supplies SQL fragments for FILES.GROUP_TO_COLLECTION_ROLE: TABLE(alias) gives the table and
 * alias, and each column method gives alias + "." + column, with constants built from the default
 * alias.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

public class GroupToCollection {
    /**
     * The alias is the whole string, not one character: ROLE yields "gtc.ROLE".
     */
    public static final String defaultChar = "gtc";
    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(final String char_) {
        return "FILES.GROUP_TO_COLLECTION_ROLE " + char_;
    }

        public static final String ROLE = ROLE(defaultChar);
        public static String ROLE(final String char_) {
            return char_ + ".ROLE";
        }

        public static final String GROUP_ID = GROUP_ID(defaultChar);
        public static String GROUP_ID(final String char_) {
            return char_ + ".GROUP_ID";
        }

        public static final String COLLECTION_ID = COLLECTION_ID(defaultChar);
        public static String COLLECTION_ID(final String char_) {
            return char_ + ".COLLECTION_ID";
        }


}
