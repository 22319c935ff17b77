/*
 * Supplies SQL text for FILES.R_MEDIA_TO_TAG. TABLE gives the table reference followed by an
 * alias, and TAG_ID and MEDIA_ID prefix their column with the same alias; the constants use the
 * default alias r.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

/**
 * Metadata for table RMediaToTag <br/><blockquote><pre>
 * <strong>Table name:</strong>R_MEDIA_TO_TAG
 * <strong>Alias char:</strong> r
 * </pre></blockquote>
 * 
 *   
 * 
 **/
public class RMediaToTag  {

   /**
    * RMedia has the same default, so joining the two needs another alias for one of them.
    */
   public static final String defaultChar = "r";

   public static String TABLE(String char_) {
      return "FILES.R_MEDIA_TO_TAG " + char_;
   }
   public static final String TABLE = TABLE(defaultChar);

   public static String TAG_ID(String char_) {
      return char_ + ".TAG_ID";
   }
   public static final String TAG_ID = TAG_ID(defaultChar);
   public static String MEDIA_ID(String char_) {
      return char_ + ".MEDIA_ID";
   }
   public static final String MEDIA_ID = MEDIA_ID(defaultChar);

}// RMediaToTag{}

// Table [R_MEDIA_TO_TAG]
