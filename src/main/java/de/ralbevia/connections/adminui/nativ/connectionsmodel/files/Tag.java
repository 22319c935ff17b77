package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

/**
 * Metadata for table Tag <br/><blockquote><pre>
 * <strong>Table name:</strong>TAG
 * <strong>Alias char:</strong> t
 * </pre></blockquote>
 * 
 *   
 * 
 **/
public class Tag  {

   public static final String defaultChar = "t";

   /**
    * With the default alias this gives "FILES.TAG t", and the columns below assume that same "t".
    */
   public static String TABLE(String char_) {
      return "FILES.TAG " + char_;
   }
   public static final String TABLE = TABLE(defaultChar);

   public static String TAG(String char_) {
      return char_ + ".TAG";
   }
   public static final String TAG = TAG(defaultChar);
   public static String ID(String char_) {
      return char_ + ".ID";
   }
   public static final String ID = ID(defaultChar);

}// Tag{}

// Table [TAG]
