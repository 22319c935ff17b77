/*
 * Supplies SQL text for FILES.MEDIA_TO_TAG. TABLE gives the table reference followed by an alias,
 * and TAG_ID and MEDIA_ID prefix their column with the same alias; the constants use the default
 * alias m.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

/**
 * Metadata for table MediaToTag <br/><blockquote><pre>
 * <strong>Table name:</strong>MEDIA_TO_TAG
 * <strong>Alias char:</strong> m
 * </pre></blockquote>
 * 
 *   
 * 
 **/
public class MediaToTag  {

   /**
    * MediaRevisions has the same default, so a query joining the two must pass a different alias
    * to one side.
    */
   public static final String defaultChar = "m";

   public static String TABLE(String char_) {
      return "FILES.MEDIA_TO_TAG " + char_;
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

}// MediaToTag{}

// Table [MEDIA_TO_TAG]
