/*
 * Provides the ACTIVITIES.OA_CONTENTREF table reference and its column references as strings for
 * building SQL. Each is available both as a default-alias constant and as a method that takes an
 * alias.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.activities;

/**
 * Class for Database Connection-Database "ACTIVITIES": Table "OA_CONTENTREF"
 */
public class OaContentref {
	// default alias for this table
	public static final String defaultChar = "o";
	
	public static final String TABLE = TABLE(defaultChar);
	public static String TABLE(String c) { return "ACTIVITIES.OA_CONTENTREF "+c; }
	
	public static final String LASTMODBY = LASTMODBY(defaultChar);
	public static String LASTMODBY(String c) { return c+".LASTMODBY"; }
	
	/**
	 * CSIZE("c") returns "c.CSIZE". The alias must match the one passed to TABLE in the same
	 * query.
	 */
	public static final String CSIZE = CSIZE(defaultChar);
	public static String CSIZE(String c) { return c+".CSIZE"; }
	
	public static final String STOREURI = STOREURI(defaultChar);
	public static String STOREURI(String c) { return c+".STOREURI"; }
	
	public static final String CREFUUID = CREFUUID(defaultChar);
	public static String CREFUUID(String c) { return c+".CREFUUID"; }
	
	public static final String MIMETYPE = MIMETYPE(defaultChar);
	public static String MIMETYPE(String c) { return c+".MIMETYPE"; }
	
}
