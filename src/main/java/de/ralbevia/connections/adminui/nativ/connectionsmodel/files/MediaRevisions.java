/*
 * Supplies SQL text for FILES.MEDIA. TABLE gives the table reference followed by an alias, and
 * MEDIA_ID and ID prefix their column with the same alias; the constants use the default alias m.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

/**
 * Metadata for table MediaRevisions <br/><blockquote><pre>
 * <strong>Table name:</strong>MEDIA
 * <strong>Alias char:</strong> m
 * </pre></blockquote>
 * 
 *   
 * 
 **/
public class MediaRevisions  {

   public static final String defaultChar = "m";

   public static String TABLE(String char_) {
      return "FILES.MEDIA " + char_;
   }
   /**
    * For example, TABLE("x") returns "FILES.MEDIA x" and MEDIA_ID("x") returns "x.MEDIA_ID".
    */
   public static final String TABLE = TABLE(defaultChar);

   public static String MEDIA_ID(String char_) {
      return char_ + ".MEDIA_ID";
   }
   public static final String MEDIA_ID = MEDIA_ID(defaultChar);
   public static String ID(String char_) {
      return char_ + ".ID";
   }
   public static final String ID = ID(defaultChar);

}// MediaRevisions{}

// Table [MEDIA]
