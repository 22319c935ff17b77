/*
 * Supplies SQL text for FILES.POLICY. TABLE gives the table reference followed by an alias, and
 * MAXIMUM_SIZE, TITLE and ID prefix their column with the same alias; the constants use the
 * default alias p.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.files;

/**
 * Metadata for table Policy <br/><blockquote><pre>
 * <strong>Table name:</strong>POLICY
 * <strong>Alias char:</strong> p
 * </pre></blockquote>
 * 
 *   
 * 
 **/
public class Policy  {

   public static final String defaultChar = "p";

   public static String TABLE(String char_) {
      return "FILES.POLICY " + char_;
   }
   public static final String TABLE = TABLE(defaultChar);

   /**
    * The alias passed here must equal the one given to TABLE: with TABLE("pol"),
    * MAXIMUM_SIZE("pol") gives "pol.MAXIMUM_SIZE".
    */
   public static String MAXIMUM_SIZE(String char_) {
      return char_ + ".MAXIMUM_SIZE";
   }
   public static final String MAXIMUM_SIZE = MAXIMUM_SIZE(defaultChar);
   public static String TITLE(String char_) {
      return char_ + ".TITLE";
   }
   public static final String TITLE = TITLE(defaultChar);
   public static String ID(String char_) {
      return char_ + ".ID";
   }
   public static final String ID = ID(defaultChar);

}// Policy{}

// Table [POLICY]
