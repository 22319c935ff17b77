/*
 * Holds string builders for the ACTIVITIES.OA_MEMBERPROFILE table and its thirteen columns, used
 * to compose SQL. Each constant is the result of its same-named method called with defaultChar, so
 * the constant and the method always agree. Callers who need a second alias, as in a self-join,
 * use the methods instead of the constants.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.activities;

/**
 * Class for Database Connection-Database "ACTIVITIES": Table "OA_MEMBERPROFILE"
 */
public class OaMemberprofile {
	// default alias for this table
	public static final String defaultChar = "o";
	
	/**
	 * defaultChar is a constant string, so it already holds "o" when this field and the ones below
	 * are initialized.
	 */
	public static final String TABLE = TABLE(defaultChar);
	public static String TABLE(String c) { return "ACTIVITIES.OA_MEMBERPROFILE "+c; }
	
	public static final String THEMEID = THEMEID(defaultChar);
	public static String THEMEID(String c) { return c+".THEMEID"; }
	
	public static final String CREATED = CREATED(defaultChar);
	public static String CREATED(String c) { return c+".CREATED"; }
	
	public static final String EXID = EXID(defaultChar);
	public static String EXID(String c) { return c+".EXID"; }
	
	public static final String STATE = STATE(defaultChar);
	public static String STATE(String c) { return c+".STATE"; }
	
	public static final String LASTLOGIN = LASTLOGIN(defaultChar);
	public static String LASTLOGIN(String c) { return c+".LASTLOGIN"; }
	
	public static final String MEMBERTYPE = MEMBERTYPE(defaultChar);
	public static String MEMBERTYPE(String c) { return c+".MEMBERTYPE"; }
	
	/**
	 * OaMemberlogin, OaAssignee and OaAclentry also expose MEMBERID. With distinct aliases, for
	 * example MEMBERID("p") and OaMemberlogin.MEMBERID("l"), the two can appear side by side in a
	 * join condition.
	 */
	public static final String MEMBERID = MEMBERID(defaultChar);
	public static String MEMBERID(String c) { return c+".MEMBERID"; }
	
	public static final String ISEXTERNAL = ISEXTERNAL(defaultChar);
	public static String ISEXTERNAL(String c) { return c+".ISEXTERNAL"; }
	
	public static final String LOCALE = LOCALE(defaultChar);
	public static String LOCALE(String c) { return c+".LOCALE"; }
	
	public static final String EMAIL = EMAIL(defaultChar);
	public static String EMAIL(String c) { return c+".EMAIL"; }
	
	public static final String MEMBERDISP = MEMBERDISP(defaultChar);
	public static String MEMBERDISP(String c) { return c+".MEMBERDISP"; }
	
	public static final String DYNAMIC = DYNAMIC(defaultChar);
	public static String DYNAMIC(String c) { return c+".DYNAMIC"; }
	
	/**
	 * The column text is fixed and only the alias varies, so ORGID("p") is always "p.ORGID".
	 */
	public static final String ORGID = ORGID(defaultChar);
	public static String ORGID(String c) { return c+".ORGID"; }
	
}
