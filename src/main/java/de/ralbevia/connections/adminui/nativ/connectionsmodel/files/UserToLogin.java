/*
 * Supplies SQL text for FILES."USER_TO_LOGIN". TABLE gives the aliased table reference, and
 * LOGIN_ID and USER_ID give column names prefixed with that alias; the constants use the default
 * alias u.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

/**
 * Metadata for table UserToLogin <br/><blockquote><pre>
 * <strong>Table name:</strong>USER_TO_LOGIN
 * <strong>Alias char:</strong> u
 * </pre></blockquote>
 * 
 *   
 * 
 **/
public class UserToLogin  {

   public static final String defaultChar = "u";

   /**
    * The quoted table name is emitted exactly as written. Its default alias u matches User's, so a
    * join of the two needs another alias for one side.
    */
   public static String TABLE(String char_) {
      return "FILES.\"USER_TO_LOGIN\" " + char_;
   }
   public static final String TABLE = TABLE(defaultChar);

   public static String LOGIN_ID(String char_) {
      return char_ + ".LOGIN_ID";
   }
   public static final String LOGIN_ID = LOGIN_ID(defaultChar);
   public static String USER_ID(String char_) {
      return char_ + ".USER_ID";
   }
   public static final String USER_ID = USER_ID(defaultChar);

}// UserToLogin{}

// Table [USER_TO_LOGIN]
