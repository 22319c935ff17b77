/*
 * Provides alias-qualified SQL strings for ACTIVITIES.OA_TAG and its five columns, following the
 * same constant-plus-method pattern as the other table classes in this package.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.activities;

/**
 * Class for Database Connection-Database "ACTIVITIES": Table "OA_TAG"
 */
public class OaTag {
	// default alias for this table
	public static final String defaultChar = "o";
	
	/**
	 * TABLE("t") gives "ACTIVITIES.OA_TAG t", and columns built with the same alias, such as
	 * NAME("t"), then read "t.NAME".
	 */
	public static final String TABLE = TABLE(defaultChar);
	public static String TABLE(String c) { return "ACTIVITIES.OA_TAG "+c; }
	
	public static final String OWNER = OWNER(defaultChar);
	public static String OWNER(String c) { return c+".OWNER"; }
	
	public static final String TAGTYPE = TAGTYPE(defaultChar);
	public static String TAGTYPE(String c) { return c+".TAGTYPE"; }
	
	public static final String TAGUUID = TAGUUID(defaultChar);
	public static String TAGUUID(String c) { return c+".TAGUUID"; }
	
	public static final String NAME = NAME(defaultChar);
	public static String NAME(String c) { return c+".NAME"; }
	
	public static final String NODEUUID = NODEUUID(defaultChar);
	public static String NODEUUID(String c) { return c+".NODEUUID"; }
	
}
