/*
 * Holds the database and schema names, full-table SELECT strings and column-name lists for each
 * feature area, plus a builder for the paged activities query. Each SELECT constant is
 * concatenated once, when the class is initialized, from the schema field declared above it. The
 * schema fields are not final, but assigning them later leaves those SELECT strings unchanged. The
 * class also supplies a newline string and a loader for the persistence descriptor.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class Constants {
	public static String DB_ACTVITIES_NAME = "OPNACT";
	public static String DB_ACTVITIES_SCHEMA_NAME = "ACTIVITIES";
	/**
	 * Built from DB_ACTVITIES_SCHEMA_NAME when the class is initialized, so it reads
	 * ACTIVITIES.OA_NODE even if the schema field is reassigned later.
	 */
	public static final String GET_ACTVITIES_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_ACTVITIES_SCHEMA_NAME + ".OA_NODE";
	public static final String OA_MEMBERPROFILE_SQL_STATEMENT = "SELECT * FROM " + DB_ACTVITIES_SCHEMA_NAME + ".OA_MEMBERPROFILE";
	public static final String[] OA_MEMBERPROFILE_COL_NAMES = {"EXID","MEMBERID","EMAIL","MEMBERDISP"};
	public static final String OA_ACLENTRY_SQL_STATEMENT = "SELECT * FROM " + DB_ACTVITIES_SCHEMA_NAME + ".OA_ACLENTRY";
	public static final String[] OA_ACLENTRY_COL_NAMES = {"EMAIL","ACTIVITYUUID","ISHIDDEN"};
	public static final String[] OA_ACTIVITIES_ATTRIBUTES_COL = {"ACTIVITYUUID","NAME","DESCRIPTION","ISDELETED","CREATED","CREATEDBY","LASTMODBY", "LASTMOD", "ISPATTERN", "COMPLETESTAT"};
	/**
	 * Starts with " FROM" so it can be appended after a column list such as
	 * OA_ACTIVITIES_ATTRIBUTES_QUERY. It joins each node to its ACL entries by activity id and to
	 * the profile of its creator, and it names the ACTIVITIES schema directly instead of using the
	 * schema field.
	 */
	public static String SQL_STATEMENT  = " FROM  ACTIVITIES.OA_NODE, ACTIVITIES.OA_ACLENTRY, ACTIVITIES.OA_MEMBERPROFILE " +
		 "WHERE ACTIVITIES.OA_NODE.ACTIVITYUUID = ACTIVITIES.OA_ACLENTRY.OBJECTUUID " +
		 "AND ACTIVITIES.OA_NODE.CREATEDBY = ACTIVITIES.OA_MEMBERPROFILE.MEMBERID";
	/**
	 * Column list for SQL_STATEMENT. The trailing space keeps the name apart from whatever text is
	 * appended next.
	 */
	public static final String OA_ACTIVITIES_ATTRIBUTES_QUERY = "ACTIVITIES.OA_NODE.ACTIVITYUUID, ACTIVITIES.OA_NODE.NAME ";
	public static final String[] ACTVITIES_COL_NAMES = {"NAME", "NODETYPE"};
	
	
	public static String DB_BLOGS_NAME = "BLOGS";
	public static String DB_BLOGS_SCHEMA_NAME = "BLOGS";
	public static final String GET_BLOGS_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_BLOGS_SCHEMA_NAME + ".WEBLOGENTRY";
	public static final String[] BLOGS_COL_NAMES = {"TITLE", "PUBTIME", "UPDATETIME", "ID"};
	
	
	public static String DB_BOOKMARKS_NAME = "DOGEAR";
	public static String DB_BOOKMARKS_SCHEMA_NAME = "DOGEAR";
	public static final String GET_BOOKMARKS_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_BOOKMARKS_SCHEMA_NAME + ".LINK";
	public static final String[] BOOKMARKS_COL_NAMES = {"TITLE", "LINK_ID", "TAGTEXT"};
	
	
	public static String DB_COMMUNITIES_NAME = "SNCOMM";
	public static String DB_COMMUNITIES_SCHEMA_NAME = "SNCOMM";
	public static final String GET_COMMUNITIES_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_COMMUNITIES_SCHEMA_NAME + ".COMMUNITY";
	public static final String[] COMMUNITIES_COL_NAMES = {"NAME", "PLAIN_DESCR", "MEMBER_COUNT", "COMMUNITY_UUID"};
	
	
	public static String DB_FILES_NAME = "FILES";
	public static String DB_FILES_SCHEMA_NAME = "FILES";
	public static final String GET_FILES_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_FILES_SCHEMA_NAME + ".MEDIA";
	public static final String GET_POLICIES_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_FILES_SCHEMA_NAME + ".POLICY";
	/**
	 * Reads the WIKIS schema by literal name with an alias, unlike the other file queries that use
	 * DB_FILES_SCHEMA_NAME.
	 */
	public static final String GET_WIKI_POLICIES_ALL_SQL_STATEMENT = "SELECT * FROM WIKIS.POLICY AS POLICY";
	public static final String GET_LIBRARIES_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_FILES_SCHEMA_NAME + ".LIBRARY";
	public static final String[] FILES_COL_NAMES = {"TITLE", "FILE_EXTENSION", "FILE_SIZE"};
	public static final String[] LIBRARIES_COL_NAMES= {"SIZE", "TITLE", "CREATE_DATE", "LAST_UPDATE", "POLICY_ID", "ID"};
	public static final String[] POLICIES_COL_NAMES= {"ID","TITLE","MAXIMUM_SIZE"};
	
	
	public static String DB_FORUM_NAME = "FORUM";
	public static String DB_FORUM_SCHEMA_NAME = "FORUM";
	public static final String GET_FORUM_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_FORUM_SCHEMA_NAME + ".DF_NODE";
	public static final String[] FORUM_COL_NAMES = {"NAME", "NODEALIAS", "FORUMUUID", "NODEUUID"};
	
	public static String DB_HOMEPAGE_NAME = "HOMEPAGE";
	public static String DB_HOMEPAGE_SCHEMA_NAME = "HOMEPAGE";
	public static final String GET_HOMEPAGE_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_HOMEPAGE_SCHEMA_NAME + ".WIDGET";
	public static final String[] HOMEPAGE_COL_NAMES = {"WIDGET_TITLE", "WIDGET_CATEGORY", "WIDGET_ID"};
	
	
	/**
	 * News and search use the same database and schema names as the homepage area and differ only
	 * by table.
	 */
	public static String DB_NEWS_NAME = "HOMEPAGE";
	public static String DB_NEWS_SCHEMA_NAME = "HOMEPAGE";
	public static final String GET_NEWS_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_NEWS_SCHEMA_NAME + ".NR_NEWS_STATUS_NETWORK";
	public static final String[] NEWS_COL_NAMES = {"BRIEF_DESC", "CREATION_DATE", "UPDATE_DATE"};
	
	
	public static String DB_PROFILES_NAME = "PEOPLEDB";
	/**
	 * Here the database name and the schema name differ, so the query must use the schema field.
	 */
	public static String DB_PROFILES_SCHEMA_NAME = "EMPINST";
	public static final String GET_PROFILES_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_PROFILES_SCHEMA_NAME + ".EMPLOYEE";
	public static final String[] PROFILES_COL_NAMES = {"PROF_SURNAME", "PROF_GIVEN_NAME", "PROF_MAIL", "PROF_GUID"};
	
	public static String DB_SEARCH_NAME = "HOMEPAGE";
	public static String DB_SEARCH_SCHEMA_NAME = "HOMEPAGE";
	/**
	 * Unlike the other feature queries, this one does not read the whole table. It keeps only task
	 * definitions whose name contains the given task text.
	 */
	public static final String GET_SEARCH_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_SEARCH_SCHEMA_NAME + ".SR_TASKDEF WHERE TASK_NAME LIKE '%nightly-optimize-task%'";
	public static final String[] SEARCH_COL_NAMES = {"TASK_NAME", "STARTBY", "INTERVAL"};
	
	public static String DB_WIKIS_NAME = "WIKIS";
	public static String DB_WIKIS_SCHEMA_NAME = "WIKIS";
	public static final String GET_WIKIS_ALL_SQL_STATEMENT = "SELECT * FROM " + DB_WIKIS_SCHEMA_NAME + ".LIBRARY";
	public static final String[] WIKIS_COL_NAMES = {"TITLE"};
	
	
	public final static int TYPEAHEAD_MAX = 31;
	
	
	 public String getJNDIName(String feature) {
		return "";
	}
	/**
	 * Builds three nested selects. The innermost numbers matching activity nodes by name with
	 * ROW_NUMBER. Its result is left-joined to the owner ACL entries, and the outermost select
	 * orders by that number. The filter text is appended straight after the node-type condition,
	 * so it must be empty or start with a connector such as AND. The pagination text follows the
	 * ON condition of the owner join, so it must be empty or SQL that is valid at that point. The
	 * caller turns the returned buffer into a string.
	 */
	public static StringBuffer getFilteredActivitiesSQLStatement(String filter,String pagination,String username, String email, String role) {
		StringBuffer start = new StringBuffer();
		start.append("SELECT act.row1, act.NODETYPE1, ");
		start.append("act.UID1, act.Name1, act.CreatorID1, act.CreatorName1, act.CreatorEmail1, ");
		start.append("act.ISDELETED1, act.COMPLETESTAT1, act.ISPATTERN1, act.LASTMOD1, act.CREATED1, ");
		start.append("act.OwnerID1, act.OwnerName1, act.OwnerEmail1, act.Role1 FROM ( ");
		// DISTINCT removes only identical rows. An activity with two owner entries still yields
		// two rows that share one row1 value.
		start.append("SELECT DISTINCT ");
		start.append("activities.NODETYPE1, ");
		start.append("activities.row1, ");
		start.append("activities.UID1, ");
		start.append("activities.Name1, ");
		start.append("activities.CreatorID1, ");
		start.append("activities.CreatorName1, ");
		start.append("activities.CreatorEmail1, ");		
		start.append("activities.ISDELETED1, ");
		start.append("activities.COMPLETESTAT1, ");
		start.append("activities.ISPATTERN1, ");
		start.append("activities.LASTMOD1, ");
		start.append("activities.CREATED1, ");
		start.append("owners.OwnerID1, ");
		start.append("owners.OwnerName1, ");
		start.append("owners.OwnerEmail1, ");
		start.append("owners.Role1 FROM ( SELECT ");
		// ROW_NUMBER is evaluated after the WHERE conditions of this select. Only activities that
		// pass the member and node-type filters are numbered, for example 1..n in name order,
		// which is what the pagination text can refer to.
		start.append("ROW_NUMBER() OVER(ORDER BY node.NAME) as row1, ");
		start.append("node.NODETYPE as NODETYPE1, ");
		start.append("node.ACTIVITYUUID as UID1, ");
		start.append("node.NAME as Name1, ");
		start.append("node.ISDELETED as ISDELETED1, ");
		start.append("node.COMPLETESTAT as COMPLETESTAT1, ");
		start.append("node.ISPATTERN as ISPATTERN1, ");
		start.append("node.LASTMOD as LASTMOD1, ");
		start.append("node.CREATED as CREATED1, ");
		start.append("creator.MEMBERID as CreatorID1, ");
		start.append("creator.MEMBERDISP as CreatorName1, ");
		start.append("creator.EMAIL as CreatorEmail1 ");
		start.append("FROM ");
		start.append("ACTIVITIES.OA_NODE node, ");
		start.append("ACTIVITIES.OA_MEMBERPROFILE creator " );
		start.append("WHERE ");
		start.append("node.CREATEDBY = creator.MEMBERID ");
		
		// The member subquery is added only when a non-empty email, a non-empty username, or a
		// role other than "All Roles" is given. With none of these, all activities of the listed
		// node types are returned.
		if( ( email != null && !email.equals("") ) || ( role != null && !role.equals("") && !role.equals("All Roles") ) || ( username != null && !username.equals("") ) ) {			
			start.append("AND node.ACTIVITYUUID IN (");	
			start.append("SELECT OBJECTUUID FROM ACTIVITIES.OA_ACLENTRY a, ACTIVITIES.OA_MEMBERPROFILE m ");				
			start.append("WHERE a.MEMBERID = m.MEMBERID ");
			// single quotes are doubled so the values stay inside their SQL literals
			if( ( email != null && email.contains("@") )) {			
				// The email is used only if it contains "@". If the email is "bob" and the
				// username is empty, the subquery is still added but with no name condition, so it
				// keeps any activity that has at least one ACL entry with a matching profile.
				start.append("AND LOWER(m.EMAIL) LIKE '%"+email.trim().toLowerCase().replace("'", "''")+"%'");						
			}
			else if( username != null && !username.equals("") ) {
				start.append("AND LOWER(m.MEMBERDISP) LIKE '%"+username.trim().toLowerCase().replace("'", "''")+"%' ");			
			}
			if( ( role != null && !role.equals("") && !role.equals("All Roles") ) ) {
				// Roles are compared in lower case against ROLEID. "Creator" is handled instead by
				// requiring the ACL entry's CREATEDBY to be the matched member.
				if( !role.equals("Creator") )
					start.append("AND LOWER(a.ROLEID) ='"+role.trim().toLowerCase().replace("'", "''")+"' ");
				else				
					start.append("AND a.CREATEDBY = m.MEMBERID ");
			}
			start.append(") ");
		}
		// This node-type restriction applies whether or not the member subquery was added.
		start.append("AND node.NODETYPE IN ('application/activity', 'application/community_activity', 'application/explicit_membership_community_activity') ");		
		start.append(filter);
		start.append(" ) activities ");
		// Yields one row per owner entry. The LEFT JOIN keeps activities with no owner entry, and
		// their Owner and Role columns are null.
		start.append("LEFT JOIN ( SELECT ");
		start.append("node2.ACTIVITYUUID as UID2, ");
		start.append("node2.NAME as Name2, ");
		start.append("owner.MEMBERID as OwnerID1, ");
		start.append("owner.MEMBERDISP as OwnerName1, ");
		start.append("owner.EMAIL as OwnerEmail1, ");
		start.append("entry2.ROLEID as Role1 ");
		start.append("FROM ");
		start.append("ACTIVITIES.OA_NODE node2, ");
		start.append("ACTIVITIES.OA_MEMBERPROFILE owner, ");
		start.append("ACTIVITIES.OA_ACLENTRY entry2 ");
		start.append("WHERE ");
		start.append("node2.ACTIVITYUUID = entry2.OBJECTUUID ");
		start.append("AND ");
		start.append("entry2.MEMBERID = owner.MEMBERID ");
		start.append("AND ");
		start.append("entry2.ROLEID = 'owner' ");
		start.append(") owners ");
		start.append("ON ");
		start.append("activities.UID1 = owners.UID2 ");	
		start.append(pagination);
		start.append(") act ");
		// Sorting on row1 restores name order after the join and pagination, which do not
		// guarantee any order themselves.
		start.append("ORDER BY act.row1");

		return start;
	}

	/**
	 * Strips carriage returns from the platform separator, so "\r\n" becomes "\n" and every
	 * platform yields the same text.
	 */
	public static String newline = System.getProperty("line.separator").replace("\r", "");
	
	public static InputStream getPersistenceXmlInputStream() throws FileNotFoundException {
		// getResourceAsStream returns null instead of throwing when the resource is absent. The
		// caller must close the stream it receives.
		return Constants.class.getClassLoader().getResourceAsStream("META-INF/persistence.xml");
	}	
	
}
