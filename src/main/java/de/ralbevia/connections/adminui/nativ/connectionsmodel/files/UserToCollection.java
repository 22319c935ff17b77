/*
 * Supplies SQL text for FILES.USER_TO_COLLECTION_ROLE. TABLE gives the aliased table reference,
 * and ROLE, COLLECTION_ID and USER_ID give column names prefixed with that alias; the constants
 * use the default alias.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

/**
 * Metadata for table UserToCollection <br/><blockquote><pre>
 * <strong>Table name:</strong>USER_TO_COLLECTION_ROLE
 * <strong>Alias char:</strong> utc
 * </pre></blockquote>
 * 
 *   
 * 
 **/
public class UserToCollection  {

   /**
    * The default alias is three characters long: TABLE("utc") returns
    * "FILES.USER_TO_COLLECTION_ROLE utc" and USER_ID("utc") gives "utc.USER_ID".
    */
   public static final String defaultChar = "utc";

   public static String TABLE(String char_) {
      return "FILES.USER_TO_COLLECTION_ROLE " + char_;
   }
   public static final String TABLE = TABLE(defaultChar);

   public static String ROLE(String char_) {
      return char_ + ".ROLE";
   }
   public static final String ROLE = ROLE(defaultChar);
   public static String COLLECTION_ID(String char_) {
      return char_ + ".COLLECTION_ID";
   }
   public static final String COLLECTION_ID = COLLECTION_ID(defaultChar);
   public static String USER_ID(String char_) {
      return char_ + ".USER_ID";
   }
   public static final String USER_ID = USER_ID(defaultChar);

}// UserToCollection{}

// Table [USER_TO_COLLECTION_ROLE]
