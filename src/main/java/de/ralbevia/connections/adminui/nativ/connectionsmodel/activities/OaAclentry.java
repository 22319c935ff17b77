/*
 * Supplies SQL text fragments for the ACTIVITIES.OA_ACLENTRY table. Each column has a constant
 * built with the default alias and a method that builds the same reference with any alias. The
 * table string joins schema, table and alias, so column references made with the same alias match
 * it in one query.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.activities;

/**
 * Class for Database Connection-Database "ACTIVITIES": Table "OA_ACLENTRY"
 */
public class OaAclentry {
	// default alias for this table
	public static final String defaultChar = "o";
	
	/**
	 * With alias "a", TABLE("a") gives "ACTIVITIES.OA_ACLENTRY a", ready for a FROM clause. A null
	 * alias would become the text "null" through string concatenation.
	 */
	public static final String TABLE = TABLE(defaultChar);
	public static String TABLE(String c) { return "ACTIVITIES.OA_ACLENTRY "+c; }
	
	public static final String ROLEID = ROLEID(defaultChar);
	/**
	 * Each column method only prefixes the alias and a dot, so ROLEID("a") is "a.ROLEID".
	 */
	public static String ROLEID(String c) { return c+".ROLEID"; }
	
	public static final String ACLENTRYUUID = ACLENTRYUUID(defaultChar);
	public static String ACLENTRYUUID(String c) { return c+".ACLENTRYUUID"; }
	
	public static final String MEMBERTYPE = MEMBERTYPE(defaultChar);
	public static String MEMBERTYPE(String c) { return c+".MEMBERTYPE"; }
	
	public static final String MEMBERID = MEMBERID(defaultChar);
	public static String MEMBERID(String c) { return c+".MEMBERID"; }
	
	public static final String CREATED = CREATED(defaultChar);
	public static String CREATED(String c) { return c+".CREATED"; }
	
	public static final String OBJECTUUID = OBJECTUUID(defaultChar);
	public static String OBJECTUUID(String c) { return c+".OBJECTUUID"; }
	
	public static final String MASK = MASK(defaultChar);
	public static String MASK(String c) { return c+".MASK"; }
	
	public static final String ISBUSOWNER = ISBUSOWNER(defaultChar);
	public static String ISBUSOWNER(String c) { return c+".ISBUSOWNER"; }
	
}
