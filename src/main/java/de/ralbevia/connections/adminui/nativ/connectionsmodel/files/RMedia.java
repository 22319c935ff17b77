/*
 * Supplies SQL text for the FILES.R_MEDIA table, so queries can be built by string concatenation.
 * TABLE yields the table reference followed by an alias. Every column method yields that alias, a
 * dot and one fixed column name. Callers that need their own alias pass the same value to TABLE
 * and to each column method. The static constants hold the same strings for the default alias r.
 * No state is kept beyond these constants, and the methods can be called in any order.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

/**
 * Metadata for table RMedia <br/><blockquote><pre>
 * <strong>Table name:</strong>R_MEDIA
 * <strong>Alias char:</strong> r
 * </pre></blockquote>
 * 
 *   
 * 
 **/
public class RMedia  {

   /**
    * RMediaToTag also uses r as its default, so a query joining both tables must give one of them
    * a different alias through the String-taking methods, or the column prefixes cannot tell the
    * tables apart.
    */
   public static final String defaultChar = "r";

   /**
    * The space before the alias makes the result a complete FROM or JOIN item: TABLE("rm") returns
    * "FILES.R_MEDIA rm", not a bare table name.
    */
   public static String TABLE(String char_) {
      return "FILES.R_MEDIA " + char_;
   }
   /**
    * This is set by a method call during class initialization, so unlike defaultChar it is not a
    * compile-time constant and cannot serve as a switch case label or an annotation value.
    */
   public static final String TABLE = TABLE(defaultChar);

   /**
    * Every column method is plain concatenation with no check of its argument:
    * SYS_LAST_UPDATE("rm") returns "rm.SYS_LAST_UPDATE", and a null alias yields
    * "null.SYS_LAST_UPDATE".
    */
   public static String SYS_LAST_UPDATE(String char_) {
      return char_ + ".SYS_LAST_UPDATE";
   }
   public static final String SYS_LAST_UPDATE = SYS_LAST_UPDATE(defaultChar);
   /**
    * The alias passed here must be the one given to TABLE in the same query; nothing ties the two
    * calls together, so this class does not catch a mismatch.
    */
   public static String SHARE_PRIVATE_COLLECTION_CNT(String char_) {
      return char_ + ".SHARE_PRIVATE_COLLECTION_CNT";
   }
   public static final String SHARE_PRIVATE_COLLECTION_CNT = SHARE_PRIVATE_COLLECTION_CNT(defaultChar);
   public static String SUMMARY(String char_) {
      return char_ + ".SUMMARY";
   }
   public static final String SUMMARY = SUMMARY(defaultChar);
   public static String CURRENT_REVISION_NUMBER(String char_) {
      return char_ + ".CURRENT_REVISION_NUMBER";
   }
   public static final String CURRENT_REVISION_NUMBER = CURRENT_REVISION_NUMBER(defaultChar);
   public static String LOCKED_AT(String char_) {
      return char_ + ".LOCKED_AT";
   }
   public static final String LOCKED_AT = LOCKED_AT(defaultChar);
   public static String COMMENT_CNT(String char_) {
      return char_ + ".COMMENT_CNT";
   }
   public static final String COMMENT_CNT = COMMENT_CNT(defaultChar);
   public static String LOCK_TYPE(String char_) {
      return char_ + ".LOCK_TYPE";
   }
   public static final String LOCK_TYPE = LOCK_TYPE(defaultChar);
   public static String SHARED_VIRAL(String char_) {
      return char_ + ".SHARED_VIRAL";
   }
   public static final String SHARED_VIRAL = SHARED_VIRAL(defaultChar);
   public static String LAST_DOWNLOAD(String char_) {
      return char_ + ".LAST_DOWNLOAD";
   }
   public static final String LAST_DOWNLOAD = LAST_DOWNLOAD(defaultChar);
   public static String CREATE_DATE(String char_) {
      return char_ + ".CREATE_DATE";
   }
   public static final String CREATE_DATE = CREATE_DATE(defaultChar);
   /**
    * VISIBILITY and VISIBILITY_COMPUTED are separate columns, and each method returns only its own
    * name; for example, VISIBILITY_COMPUTED("r") gives "r.VISIBILITY_COMPUTED".
    */
   public static String VISIBILITY(String char_) {
      return char_ + ".VISIBILITY";
   }
   public static final String VISIBILITY = VISIBILITY(defaultChar);
   public static String DOWNLOAD_CNT(String char_) {
      return char_ + ".DOWNLOAD_CNT";
   }
   public static final String DOWNLOAD_CNT = DOWNLOAD_CNT(defaultChar);
   public static String LAST_UPDATE(String char_) {
      return char_ + ".LAST_UPDATE";
   }
   public static final String LAST_UPDATE = LAST_UPDATE(defaultChar);
   public static String LABEL(String char_) {
      return char_ + ".LABEL";
   }
   public static final String LABEL = LABEL(defaultChar);
   public static String SHARE_USER_CNT(String char_) {
      return char_ + ".SHARE_USER_CNT";
   }
   public static final String SHARE_USER_CNT = SHARE_USER_CNT(defaultChar);
   public static String LANGUAGE(String char_) {
      return char_ + ".LANGUAGE";
   }
   public static final String LANGUAGE = LANGUAGE(defaultChar);
   public static String VISIBILITY_COMPUTED(String char_) {
      return char_ + ".VISIBILITY_COMPUTED";
   }
   public static final String VISIBILITY_COMPUTED = VISIBILITY_COMPUTED(defaultChar);
   /**
    * ID, FILE_ID, LIBRARY_ID, ORG_ID, OWNER_USER_ID and LAST_UPDATE_USER_ID are distinct columns.
    * The class only formats names, so choosing the right one for a join condition is up to the
    * caller.
    */
   public static String ID(String char_) {
      return char_ + ".ID";
   }
   public static final String ID = ID(defaultChar);
   public static String FILE_EXTENSION(String char_) {
      return char_ + ".FILE_EXTENSION";
   }
   public static final String FILE_EXTENSION = FILE_EXTENSION(defaultChar);
   public static String LIBRARY_TYPE(String char_) {
      return char_ + ".LIBRARY_TYPE";
   }
   public static final String LIBRARY_TYPE = LIBRARY_TYPE(defaultChar);
   public static String ADDITIONAL_FILE_CNT(String char_) {
      return char_ + ".ADDITIONAL_FILE_CNT";
   }
   public static final String ADDITIONAL_FILE_CNT = ADDITIONAL_FILE_CNT(defaultChar);
   public static String LAST_UPDATE_USER_ID(String char_) {
      return char_ + ".LAST_UPDATE_USER_ID";
   }
   public static final String LAST_UPDATE_USER_ID = LAST_UPDATE_USER_ID(defaultChar);
   public static String OWNER_USER_ID(String char_) {
      return char_ + ".OWNER_USER_ID";
   }
   public static final String OWNER_USER_ID = OWNER_USER_ID(defaultChar);
   public static String ORIGINAL_CREATE_DATE(String char_) {
      return char_ + ".ORIGINAL_CREATE_DATE";
   }
   public static final String ORIGINAL_CREATE_DATE = ORIGINAL_CREATE_DATE(defaultChar);
   public static String ORIGINAL_LAST_UPDATE(String char_) {
      return char_ + ".ORIGINAL_LAST_UPDATE";
   }
   public static final String ORIGINAL_LAST_UPDATE = ORIGINAL_LAST_UPDATE(defaultChar);
   public static String FILE_SIZE(String char_) {
      return char_ + ".FILE_SIZE";
   }
   public static final String FILE_SIZE = FILE_SIZE(defaultChar);
   public static String REVISION_CNT(String char_) {
      return char_ + ".REVISION_CNT";
   }
   public static final String REVISION_CNT = REVISION_CNT(defaultChar);
   public static String MIME_TYPE(String char_) {
      return char_ + ".MIME_TYPE";
   }
   public static final String MIME_TYPE = MIME_TYPE(defaultChar);
   public static String RECOMMEND_CNT(String char_) {
      return char_ + ".RECOMMEND_CNT";
   }
   public static final String RECOMMEND_CNT = RECOMMEND_CNT(defaultChar);
   public static String SHARE_COLLECTION_CNT(String char_) {
      return char_ + ".SHARE_COLLECTION_CNT";
   }
   public static final String SHARE_COLLECTION_CNT = SHARE_COLLECTION_CNT(defaultChar);
   public static String RESTRICTION_TYPE(String char_) {
      return char_ + ".RESTRICTION_TYPE";
   }
   public static final String RESTRICTION_TYPE = RESTRICTION_TYPE(defaultChar);
   public static String ORG_ID(String char_) {
      return char_ + ".ORG_ID";
   }
   public static final String ORG_ID = ORG_ID(defaultChar);
   public static String TITLE(String char_) {
      return char_ + ".TITLE";
   }
   public static final String TITLE = TITLE(defaultChar);
   /**
    * The column string is emitted exactly as written, so changing its spelling changes the SQL
    * identifier that both this method and its constant produce.
    */
   public static String VSBLITY_COMPUTED_LAST_UPDATE(String char_) {
      return char_ + ".VSBLITY_COMPUTED_LAST_UPDATE";
   }
   public static final String VSBLITY_COMPUTED_LAST_UPDATE = VSBLITY_COMPUTED_LAST_UPDATE(defaultChar);
   public static String TYPE(String char_) {
      return char_ + ".TYPE";
   }
   public static final String TYPE = TYPE(defaultChar);
   public static String TOTAL_SIZE(String char_) {
      return char_ + ".TOTAL_SIZE";
   }
   public static final String TOTAL_SIZE = TOTAL_SIZE(defaultChar);
   /**
    * Like every constant here, DOWNLOAD_CNT_UNKNOWN is fixed to alias r. A query that aliases
    * R_MEDIA differently must call the method instead, because the constant would still say
    * r.DOWNLOAD_CNT_UNKNOWN.
    */
   public static String DOWNLOAD_CNT_UNKNOWN(String char_) {
      return char_ + ".DOWNLOAD_CNT_UNKNOWN";
   }
   public static final String DOWNLOAD_CNT_UNKNOWN = DOWNLOAD_CNT_UNKNOWN(defaultChar);
   public static String FILE_ID(String char_) {
      return char_ + ".FILE_ID";
   }
   public static final String FILE_ID = FILE_ID(defaultChar);
   public static String SHARING_INTENT(String char_) {
      return char_ + ".SHARING_INTENT";
   }
   public static final String SHARING_INTENT = SHARING_INTENT(defaultChar);
   public static String LIBRARY_ID(String char_) {
      return char_ + ".LIBRARY_ID";
   }
   public static final String LIBRARY_ID = LIBRARY_ID(defaultChar);
   /**
    * This is the last column pair. A further column would follow the same two-line pattern: a
    * method that joins alias and name, and a constant that calls it with defaultChar.
    */
   public static String SYS_CREATE_DATE(String char_) {
      return char_ + ".SYS_CREATE_DATE";
   }
   public static final String SYS_CREATE_DATE = SYS_CREATE_DATE(defaultChar);

}// RMedia{}

// Table [R_MEDIA]
