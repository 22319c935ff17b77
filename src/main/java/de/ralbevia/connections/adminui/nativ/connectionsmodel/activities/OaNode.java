/*
 * Supplies SQL fragments for ACTIVITIES.OA_NODE and its 29 columns. The table string and every
 * column string share one alias: the default "o" through the constants, or any alias through the
 * methods. A query stays consistent by building all of its pieces from the same alias. Nothing is
 * cached or validated; each method call concatenates a new string.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.activities;

/**
 * Class for Database Connection-Database "ACTIVITIES": Table "OA_NODE"
 */
public class OaNode {
	// default alias for this table
	public static final String defaultChar = "o";
	
	/**
	 * Referring to this table twice in one query needs two aliases, for example TABLE("n") and
	 * TABLE("p"), with the columns built as NODEUUID("n") and NODEUUID("p").
	 */
	public static final String TABLE = TABLE(defaultChar);
	public static String TABLE(String c) { return "ACTIVITIES.OA_NODE "+c; }
	
	public static final String PATTERNALIAS = PATTERNALIAS(defaultChar);
	public static String PATTERNALIAS(String c) { return c+".PATTERNALIAS"; }
	
	public static final String DUEDATE = DUEDATE(defaultChar);
	public static String DUEDATE(String c) { return c+".DUEDATE"; }
	
	public static final String ISPATTERN = ISPATTERN(defaultChar);
	public static String ISPATTERN(String c) { return c+".ISPATTERN"; }
	
	public static final String CREATED = CREATED(defaultChar);
	public static String CREATED(String c) { return c+".CREATED"; }
	
	public static final String ASSIGNEDTO = ASSIGNEDTO(defaultChar);
	public static String ASSIGNEDTO(String c) { return c+".ASSIGNEDTO"; }
	
	/**
	 * OaAssignee also has ACTIVITYUUID, so ACTIVITYUUID("n") and OaAssignee.ACTIVITYUUID("a") stay
	 * distinct references when both tables are joined.
	 */
	public static final String ACTIVITYUUID = ACTIVITYUUID(defaultChar);
	public static String ACTIVITYUUID(String c) { return c+".ACTIVITYUUID"; }
	
	public static final String NAME = NAME(defaultChar);
	public static String NAME(String c) { return c+".NAME"; }
	
	public static final String LASTMOD = LASTMOD(defaultChar);
	public static String LASTMOD(String c) { return c+".LASTMOD"; }
	
	public static final String COMPLETESTAT = COMPLETESTAT(defaultChar);
	public static String COMPLETESTAT(String c) { return c+".COMPLETESTAT"; }
	
	/**
	 * Only the alias varies here, so CCREFUUID("n") is always "n.CCREFUUID", and a null alias
	 * yields "null.CCREFUUID".
	 */
	public static final String CCREFUUID = CCREFUUID(defaultChar);
	public static String CCREFUUID(String c) { return c+".CCREFUUID"; }
	
	public static final String ISDELETED = ISDELETED(defaultChar);
	public static String ISDELETED(String c) { return c+".ISDELETED"; }
	
	public static final String ISHIDDEN = ISHIDDEN(defaultChar);
	public static String ISHIDDEN(String c) { return c+".ISHIDDEN"; }
	
	public static final String LASTACCESSED = LASTACCESSED(defaultChar);
	public static String LASTACCESSED(String c) { return c+".LASTACCESSED"; }
	
	public static final String DESCCREFUUID = DESCCREFUUID(defaultChar);
	public static String DESCCREFUUID(String c) { return c+".DESCCREFUUID"; }
	
	public static final String DESCRIPTION = DESCRIPTION(defaultChar);
	public static String DESCRIPTION(String c) { return c+".DESCRIPTION"; }
	
	/**
	 * OaMemberprofile.ORGID builds the same column name, so in a combined query only the alias
	 * tells the two apart.
	 */
	public static final String ORGID = ORGID(defaultChar);
	public static String ORGID(String c) { return c+".ORGID"; }
	
	public static final String CREATEDBY = CREATEDBY(defaultChar);
	public static String CREATEDBY(String c) { return c+".CREATEDBY"; }
	
	public static final String LASTMODBY = LASTMODBY(defaultChar);
	public static String LASTMODBY(String c) { return c+".LASTMODBY"; }
	
	public static final String PARENTUUID = PARENTUUID(defaultChar);
	public static String PARENTUUID(String c) { return c+".PARENTUUID"; }
	
	public static final String NODEFAMILY = NODEFAMILY(defaultChar);
	public static String NODEFAMILY(String c) { return c+".NODEFAMILY"; }
	
	public static final String ISINTERNAL = ISINTERNAL(defaultChar);
	public static String ISINTERNAL(String c) { return c+".ISINTERNAL"; }
	
	public static final String CURI = CURI(defaultChar);
	public static String CURI(String c) { return c+".CURI"; }
	
	public static final String NODEALIAS = NODEALIAS(defaultChar);
	public static String NODEALIAS(String c) { return c+".NODEALIAS"; }
	
	public static final String STARTDATE = STARTDATE(defaultChar);
	public static String STARTDATE(String c) { return c+".STARTDATE"; }
	
	/**
	 * Renaming a column in its method changes both the constant and every method result, because
	 * the constant is derived from the method.
	 */
	public static final String NPOSITION = NPOSITION(defaultChar);
	public static String NPOSITION(String c) { return c+".NPOSITION"; }
	
	public static final String HASCHILDREN = HASCHILDREN(defaultChar);
	public static String HASCHILDREN(String c) { return c+".HASCHILDREN"; }
	
	public static final String ISPRIVATE = ISPRIVATE(defaultChar);
	public static String ISPRIVATE(String c) { return c+".ISPRIVATE"; }
	
	public static final String NODETYPE = NODETYPE(defaultChar);
	public static String NODETYPE(String c) { return c+".NODETYPE"; }
	
	/**
	 * OaTag and OaAssignee expose NODEUUID too. Giving each table its own alias keeps references
	 * such as "n.NODEUUID" and "t.NODEUUID" separate.
	 */
	public static final String NODEUUID = NODEUUID(defaultChar);
	public static String NODEUUID(String c) { return c+".NODEUUID"; }
	
}
