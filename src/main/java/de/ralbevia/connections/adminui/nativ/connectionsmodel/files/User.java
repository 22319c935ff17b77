/*
 * Supplies SQL text for the FILES."USER" table. TABLE gives the quoted table reference with an
 * alias, and each column method gives that alias, a dot and a column name. The constants hold the
 * same strings for the default alias u and are computed once when the class is initialized. A
 * caller joining this table with another that also uses u must pass a different alias to TABLE and
 * to every column method in that query.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

/**
 * Metadata for table User <br/><blockquote><pre>
 * <strong>Table name:</strong>"USER"
 * <strong>Alias char:</strong> u
 * </pre></blockquote>
 * 
 *   
 * 
 **/
public class User  {

   /**
    * UserToLogin also defaults to u, so joining the two using only the constants would give both
    * tables the same alias.
    */
   public static final String defaultChar = "u";

   /**
    * Only the table name is wrapped in double quotes, which makes it a delimited identifier as
    * standard SQL requires for the reserved word USER; TABLE("us") returns FILES."USER" us.
    */
   public static String TABLE(String char_) {
      return "FILES.\"USER\" " + char_;
   }
   public static final String TABLE = TABLE(defaultChar);

   public static String DIRECTORY_LAST_UPDATE(String char_) {
      return char_ + ".DIRECTORY_LAST_UPDATE";
   }
   public static final String DIRECTORY_LAST_UPDATE = DIRECTORY_LAST_UPDATE(defaultChar);
   public static String DIRECTORY_GROUP_LAST_UPDATE(String char_) {
      return char_ + ".DIRECTORY_GROUP_LAST_UPDATE";
   }
   public static final String DIRECTORY_GROUP_LAST_UPDATE = DIRECTORY_GROUP_LAST_UPDATE(defaultChar);
   public static String LAST_VISIT(String char_) {
      return char_ + ".LAST_VISIT";
   }
   public static final String LAST_VISIT = LAST_VISIT(defaultChar);
   public static String PREFERRED_VIEW(String char_) {
      return char_ + ".PREFERRED_VIEW";
   }
   public static final String PREFERRED_VIEW = PREFERRED_VIEW(defaultChar);
   public static String TRANSLATION_LOCALE(String char_) {
      return char_ + ".TRANSLATION_LOCALE";
   }
   public static final String TRANSLATION_LOCALE = TRANSLATION_LOCALE(defaultChar);
   public static String NAME(String char_) {
      return char_ + ".NAME";
   }
   public static final String NAME = NAME(defaultChar);
   public static String DIRECTORY_ID(String char_) {
      return char_ + ".DIRECTORY_ID";
   }
   public static final String DIRECTORY_ID = DIRECTORY_ID(defaultChar);
   /**
    * Only the column name is produced and nothing here lowercases values, so LOWERCASE_EMAIL("u")
    * is just "u.LOWERCASE_EMAIL", separate from the EMAIL column.
    */
   public static String LOWERCASE_EMAIL(String char_) {
      return char_ + ".LOWERCASE_EMAIL";
   }
   public static final String LOWERCASE_EMAIL = LOWERCASE_EMAIL(defaultChar);
   public static String CREATE_DATE(String char_) {
      return char_ + ".CREATE_DATE";
   }
   public static final String CREATE_DATE = CREATE_DATE(defaultChar);
   public static String STATE(String char_) {
      return char_ + ".STATE";
   }
   public static final String STATE = STATE(defaultChar);
   public static String PREFERRED_PAGE_SIZE(String char_) {
      return char_ + ".PREFERRED_PAGE_SIZE";
   }
   public static final String PREFERRED_PAGE_SIZE = PREFERRED_PAGE_SIZE(defaultChar);
   public static String FORMATTING_LOCALE(String char_) {
      return char_ + ".FORMATTING_LOCALE";
   }
   public static final String FORMATTING_LOCALE = FORMATTING_LOCALE(defaultChar);
   public static String ORG_ID(String char_) {
      return char_ + ".ORG_ID";
   }
   public static final String ORG_ID = ORG_ID(defaultChar);
   public static String LOWERCASE_NAME(String char_) {
      return char_ + ".LOWERCASE_NAME";
   }
   public static final String LOWERCASE_NAME = LOWERCASE_NAME(defaultChar);
   public static String TYPE(String char_) {
      return char_ + ".TYPE";
   }
   public static final String TYPE = TYPE(defaultChar);
   /**
    * Column names are not quoted, unlike the table name, so ID("u") returns u.ID unchanged.
    */
   public static String ID(String char_) {
      return char_ + ".ID";
   }
   public static final String ID = ID(defaultChar);
   public static String EMAIL(String char_) {
      return char_ + ".EMAIL";
   }
   public static final String EMAIL = EMAIL(defaultChar);
   public static String COMMUNITY_GROUP_LAST_UPDATE(String char_) {
      return char_ + ".COMMUNITY_GROUP_LAST_UPDATE";
   }
   public static final String COMMUNITY_GROUP_LAST_UPDATE = COMMUNITY_GROUP_LAST_UPDATE(defaultChar);
   public static String ROLES(String char_) {
      return char_ + ".ROLES";
   }
   public static final String ROLES = ROLES(defaultChar);
   /**
    * There is no argument check: through Java string concatenation, a null alias gives
    * "null.PREFERRED_COLUMNS" rather than an exception.
    */
   public static String PREFERRED_COLUMNS(String char_) {
      return char_ + ".PREFERRED_COLUMNS";
   }
   public static final String PREFERRED_COLUMNS = PREFERRED_COLUMNS(defaultChar);

}// User{}

// Table [USER]
