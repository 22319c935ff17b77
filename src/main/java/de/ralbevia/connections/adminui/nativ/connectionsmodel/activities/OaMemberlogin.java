/*
 * Gives SQL strings for ACTIVITIES.OA_MEMBERLOGIN, whose two columns can be qualified with the
 * default alias or with one passed in.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.activities;

/**
 * Class for Database Connection-Database "ACTIVITIES": Table "OA_MEMBERLOGIN"
 */
public class OaMemberlogin {
	// default alias for this table
	public static final String defaultChar = "o";
	
	public static final String TABLE = TABLE(defaultChar);
	public static String TABLE(String c) { return "ACTIVITIES.OA_MEMBERLOGIN "+c; }
	
	/**
	 * The constant equals MEMBERID(defaultChar) and is fixed once, when the class is initialized.
	 */
	public static final String MEMBERID = MEMBERID(defaultChar);
	public static String MEMBERID(String c) { return c+".MEMBERID"; }
	
	public static final String LLOGINNAME = LLOGINNAME(defaultChar);
	public static String LLOGINNAME(String c) { return c+".LLOGINNAME"; }
	
}
