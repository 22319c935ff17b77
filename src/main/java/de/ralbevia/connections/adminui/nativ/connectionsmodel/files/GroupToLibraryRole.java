/*
 * Supplies SQL fragments for FILES.GROUP_TO_LIBRARY_ROLE: TABLE(alias) gives the table and alias,
 * and column methods give alias + "." + column.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

public class GroupToLibraryRole {
    /**
     * Group also defaults to "g", so queries using both pass another alias here.
     */
    public static final String defaultChar = "g";
    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(final String char_) {
        return "FILES.GROUP_TO_LIBRARY_ROLE " + char_;
    }

        public static final String ROLE = ROLE(defaultChar);
        public static String ROLE(final String char_) {
            return char_ + ".ROLE";
        }

        public static final String GROUP_ID = GROUP_ID(defaultChar);
        public static String GROUP_ID(final String char_) {
            return char_ + ".GROUP_ID";
        }

        public static final String LIBRARY_ID = LIBRARY_ID(defaultChar);
        public static String LIBRARY_ID(final String char_) {
            return char_ + ".LIBRARY_ID";
        }


}
