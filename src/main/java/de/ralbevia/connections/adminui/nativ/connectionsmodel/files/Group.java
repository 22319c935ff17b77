/*
 * Supplies SQL fragments for FILES."GROUP": TABLE(alias) gives the table and its alias, and each
 * column method gives alias + "." + column. The constants are built once at class initialization
 * with the default alias "g".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

public class Group {
    public static final String defaultChar = "g";
    public static final String TABLE = TABLE(defaultChar);
    public static String TABLE(final String char_) {
        // GROUP is an SQL keyword, so the table name is quoted to be read as an identifier;
        // TABLE("g2") gives FILES."GROUP" g2.
        return "FILES.\"GROUP\" " + char_;
    }

        public static final String VISIBILITY = VISIBILITY(defaultChar);
        public static String VISIBILITY(final String char_) {
            return char_ + ".VISIBILITY";
        }

        public static final String TYPE = TYPE(defaultChar);
        public static String TYPE(final String char_) {
            // Emitted without quotes, so TYPE("x") gives x.TYPE.
            return char_ + ".TYPE";
        }

        public static final String NAME = NAME(defaultChar);
        public static String NAME(final String char_) {
            return char_ + ".NAME";
        }

        public static final String ID = ID(defaultChar);
        public static String ID(final String char_) {
            return char_ + ".ID";
        }

        public static final String DIRECTORY_ID = DIRECTORY_ID(defaultChar);
        public static String DIRECTORY_ID(final String char_) {
            return char_ + ".DIRECTORY_ID";
        }


}
