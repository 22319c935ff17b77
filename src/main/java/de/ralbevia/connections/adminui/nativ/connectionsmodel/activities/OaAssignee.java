/*
 * Builds table and column strings for ACTIVITIES.OA_ASSIGNEE, so queries can refer to it under the
 * default alias or one the caller chooses. No database access happens here.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.activities;

/**
 * Class for Database Connection-Database "ACTIVITIES": Table "OA_ASSIGNEE"
 */
public class OaAssignee {
	// default alias for this table
	public static final String defaultChar = "o";
	
	/**
	 * Pass a different alias when joining with another table class in this package, since each of
	 * them defaults to "o" and two tables under one alias would clash.
	 */
	public static final String TABLE = TABLE(defaultChar);
	public static String TABLE(String c) { return "ACTIVITIES.OA_ASSIGNEE "+c; }
	
	public static final String MEMBERID = MEMBERID(defaultChar);
	public static String MEMBERID(String c) { return c+".MEMBERID"; }
	
	public static final String ACTIVITYUUID = ACTIVITYUUID(defaultChar);
	public static String ACTIVITYUUID(String c) { return c+".ACTIVITYUUID"; }
	
	public static final String ASSIGNEEUUID = ASSIGNEEUUID(defaultChar);
	public static String ASSIGNEEUUID(String c) { return c+".ASSIGNEEUUID"; }
	
	public static final String NODEUUID = NODEUUID(defaultChar);
	public static String NODEUUID(String c) { return c+".NODEUUID"; }
	
}
