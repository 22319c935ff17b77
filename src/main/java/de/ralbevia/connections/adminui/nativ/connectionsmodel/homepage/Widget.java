/*
 * Produces SQL text for the HOMEPAGE.WIDGET table: builders that take an alias, and constants that
 * use the default alias w.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class Widget {
    
    public static final String defaultChar = "w";
    
    public static String TABLE(String c) {
        return "HOMEPAGE.WIDGET " + c;
    }
     /**
      * Evaluated at class initialization; defaultChar is a literal constant, so it already holds w
      * when TABLE(defaultChar) runs.
      */
     public static final String TABLE = TABLE(defaultChar);
     
    public static String IS_GADGET(String c) {
        return c + ".IS_GADGET";
    }
     public static final String IS_GADGET = IS_GADGET(defaultChar);
     
    public static String WIDGET_ID(String c) {
        return c + ".WIDGET_ID";
    }
     public static final String WIDGET_ID = WIDGET_ID(defaultChar);
     
    public static String WIDGET_TITLE(String c) {
        return c + ".WIDGET_TITLE";
    }
     public static final String WIDGET_TITLE = WIDGET_TITLE(defaultChar);
     
}
