/*
 * Holds native schema, table and column names for the member and login tables of eight application
 * databases, which are used when building native SQL. Each group of constants names one
 * application's login table (id and login-name columns) and its member table (directory guid,
 * internal id, state and email columns). The lists at the end put the same kind of name for every
 * application in one fixed order. A single index therefore selects a consistent set across
 * SCHEMAS, MEMBERTABLES, MEMBER_GUIDS, MEMBER_STATES and MEMBER_EMAILS. SQLHelper takes that index
 * from a feature's position in UserManagementCommand.FEATURES, so the two orders have to agree.
 * Arrays.asList lists are fixed-size: add and remove throw, but set would change the shared entry.
 */
package de.ralbevia.connections.adminui.connectionsmodel;

import java.util.Arrays;
import java.util.List;

public class ConnectionsTablesNativeNames {

	public static final String ACTIVITIES_SCHEMA = "ACTIVITIES";
	public static final String ACTIVITIES_LOGINTABLE = "OA_MEMBERLOGIN";
	public static final String ACTIVITIES_LOGIN_UUID = "MEMBERID";
	public static final String ACTIVITIES_LOGIN_NAME = "LLOGINNAME";
	public static final String ACTIVITIES_MEMBERTABLE = "OA_MEMBERPROFILE";
	public static final String ACTIVITIES_MEMBER_GUID = "EXID";
	public static final String ACTIVITIES_MEMBER_UUID = "MEMBERID";
	public static final String ACTIVITIES_MEMBER_STATE = "STATE";
	public static final String ACTIVITIES_MEMBER_EMAIL = "EMAIL";

	/**
	 * These names are lowercase. SQLHelper inserts table and column names unquoted, so the
	 * database applies its usual identifier case folding; only the schema gets double quotes.
	 */
	public static final String BLOGS_SCHEMA = "BLOGS";
	public static final String BLOGS_LOGINTABLE = "rollerloginname";
	public static final String BLOGS_LOGIN_UUID = "userid";
	public static final String BLOGS_LOGIN_NAME = "username";
	public static final String BLOGS_MEMBERTABLE = "rolleruser";
	public static final String BLOGS_MEMBER_GUID = "extid";
	public static final String BLOGS_MEMBER_UUID = "id";
	public static final String BLOGS_MEMBER_STATE = "state";
	public static final String BLOGS_MEMBER_EMAIL = "emailaddress";

	public static final String BOOKMARKS_SCHEMA = "DOGEAR";
	public static final String BOOKMARKS_LOGINTABLE = "PERSONLOGIN";
	public static final String BOOKMARKS_LOGIN_UUID = "PERSON_ID";
	public static final String BOOKMARKS_LOGIN_NAME = "LOGINNAME";
	public static final String BOOKMARKS_MEMBERTABLE = "PERSON";
	public static final String BOOKMARKS_MEMBER_GUID = "MEMBER_ID";
	public static final String BOOKMARKS_MEMBER_UUID = "PERSON_ID";
	public static final String BOOKMARKS_MEMBER_STATE = "STATE";
	public static final String BOOKMARKS_MEMBER_EMAIL = "EMAIL";

	public static final String COMMUNITIES_SCHEMA = "SNCOMM";
	public static final String COMMUNITIES_LOGINTABLE = "MEMBERLOGIN";
	public static final String COMMUNITIES_LOGIN_UUID = "MEMBER_UUID";
	public static final String COMMUNITIES_LOGIN_NAME = "LOGINNAME";
	public static final String COMMUNITIES_MEMBERTABLE = "MEMBERPROFILE";
	public static final String COMMUNITIES_MEMBER_GUID = "DIRECTORY_UUID";
	public static final String COMMUNITIES_MEMBER_UUID = "MEMBER_UUID";
	public static final String COMMUNITIES_MEMBER_STATE = "STATE";
	public static final String COMMUNITIES_MEMBER_EMAIL = "EMAIL";

	public static final String FILES_SCHEMA = "FILES";
	/**
	 * The quotes are part of the string, so the table name is emitted as a quoted identifier and
	 * keeps its exact case.
	 */
	public static final String FILES_LOGINTABLE = "\"USER_TO_LOGIN\"";
	public static final String FILES_LOGIN_UUID = "USER_ID";
	public static final String FILES_LOGIN_NAME = "LOGIN_ID";
	public static final String FILES_MEMBERTABLE = "\"USER\"";
	public static final String FILES_MEMBER_GUID = "DIRECTORY_ID";
	public static final String FILES_MEMBER_UUID = "ID";
	public static final String FILES_MEMBER_STATE = "STATE";
	public static final String FILES_MEMBER_EMAIL = "EMAIL";
	/**
	 * Has no counterpart in the other groups and appears in none of the lists below.
	 */
	public static final String FILES_MEMBER_NAME = "NAME";

	public static final String FORUMS_SCHEMA = "FORUM";
	public static final String FORUMS_LOGINTABLE = "DF_MEMBERLOGIN";
	public static final String FORUMS_LOGIN_UUID = "MEMBERID";
	public static final String FORUMS_LOGIN_NAME = "LOGINNAME";
	public static final String FORUMS_MEMBERTABLE = "DF_MEMBERPROFILE";
	public static final String FORUMS_MEMBER_GUID = "EXID";
	public static final String FORUMS_MEMBER_UUID = "MEMBERID";
	public static final String FORUMS_MEMBER_STATE = "STATE";
	public static final String FORUMS_MEMBER_EMAIL = "EMAIL";

	public static final String HOMEPAGE_SCHEMA = "HOMEPAGE";
	public static final String HOMEPAGE_LOGINTABLE = "LOGINNAME";
	public static final String HOMEPAGE_LOGIN_UUID = "PERSON_ID";
	public static final String HOMEPAGE_LOGIN_NAME = "LOGINNAME";
	public static final String HOMEPAGE_MEMBERTABLE = "PERSON";
	public static final String HOMEPAGE_MEMBER_GUID = "EXID";
	public static final String HOMEPAGE_MEMBER_UUID = "PERSON_ID";
	public static final String HOMEPAGE_MEMBER_STATE = "STATE";
	/**
	 * The email column name differs here from the other groups, which is why lookups go through
	 * MEMBER_EMAILS instead of a fixed column.
	 */
	public static final String HOMEPAGE_MEMBER_EMAIL = "USER_MAIL";

	public static final String WIKIS_SCHEMA = "WIKIS";
	public static final String WIKIS_LOGINTABLE = "\"USER_TO_LOGIN\"";
	public static final String WIKIS_LOGIN_UUID = "USER_ID";
	public static final String WIKIS_LOGIN_NAME= "LOGIN_ID";
	public static final String WIKIS_MEMBERTABLE = "\"USER\"";
	public static final String WIKIS_MEMBER_GUID = "DIRECTORY_ID";
	public static final String WIKIS_MEMBER_UUID = "ID";
	public static final String WIKIS_MEMBER_STATE = "STATE";
	public static final String WIKIS_MEMBER_EMAIL = "EMAIL";

	/**
	 * Position order is Activities, Blogs, Bookmarks, Communities, Files, Forums, Homepage, Wikis.
	 * Every list below must keep it, and an entry added to one list needs a matching entry at the
	 * same position in all of them.
	 */
	public static final List<String> SCHEMAS = Arrays.asList(
			ACTIVITIES_SCHEMA,
			BLOGS_SCHEMA,
			BOOKMARKS_SCHEMA,
			COMMUNITIES_SCHEMA,
			FILES_SCHEMA,
			FORUMS_SCHEMA,
			HOMEPAGE_SCHEMA,
			WIKIS_SCHEMA
	);
	public static final List<String> MEMBERTABLES = Arrays.asList(
			ACTIVITIES_MEMBERTABLE,
			BLOGS_MEMBERTABLE,
			BOOKMARKS_MEMBERTABLE,
			COMMUNITIES_MEMBERTABLE,
			FILES_MEMBERTABLE,
			FORUMS_MEMBERTABLE,
			HOMEPAGE_MEMBERTABLE,
			WIKIS_MEMBERTABLE
	);
	public static final List<String> LOGINTABLES = Arrays.asList(
			ACTIVITIES_LOGINTABLE,
			BLOGS_LOGINTABLE,
			BOOKMARKS_LOGINTABLE,
			COMMUNITIES_LOGINTABLE,
			FILES_LOGINTABLE,
			FORUMS_LOGINTABLE,
			HOMEPAGE_LOGINTABLE,
			WIKIS_LOGINTABLE
	);
	/**
	 * The first column selected by getFeatureNativeSQLBrokenFeatures and the one guidCompare is
	 * applied to.
	 */
	public static final List<String> MEMBER_GUIDS = Arrays.asList(
			ACTIVITIES_MEMBER_GUID,
			BLOGS_MEMBER_GUID,
			BOOKMARKS_MEMBER_GUID,
			COMMUNITIES_MEMBER_GUID,
			FILES_MEMBER_GUID,
			FORUMS_MEMBER_GUID,
			HOMEPAGE_MEMBER_GUID,
			WIKIS_MEMBER_GUID
	);
	public static final List<String> MEMBER_UUIDS = Arrays.asList(
			ACTIVITIES_MEMBER_UUID,
			BLOGS_MEMBER_UUID,
			BOOKMARKS_MEMBER_UUID,
			COMMUNITIES_MEMBER_UUID,
			FILES_MEMBER_UUID,
			FORUMS_MEMBER_UUID,
			HOMEPAGE_MEMBER_UUID,
			WIKIS_MEMBER_UUID
	);
	public static final List<String> LOGIN_UUIDS = Arrays.asList(
			ACTIVITIES_LOGIN_UUID,
			BLOGS_LOGIN_UUID,
			BOOKMARKS_LOGIN_UUID,
			COMMUNITIES_LOGIN_UUID,
			FILES_LOGIN_UUID,
			FORUMS_LOGIN_UUID,
			HOMEPAGE_LOGIN_UUID,
			WIKIS_LOGIN_UUID
	);
	public static final List<String> LOGIN_NAMES = Arrays.asList(
			ACTIVITIES_LOGIN_NAME,
			BLOGS_LOGIN_NAME,
			BOOKMARKS_LOGIN_NAME,
			COMMUNITIES_LOGIN_NAME,
			FILES_LOGIN_NAME,
			FORUMS_LOGIN_NAME,
			HOMEPAGE_LOGIN_NAME,
			WIKIS_LOGIN_NAME
	);
	/**
	 * Read back as row[2]; parseFeatureNativeSQLBrokenFeatures treats the value 1 as inactive and
	 * deleted.
	 */
	public static final List<String> MEMBER_STATES = Arrays.asList(
			ACTIVITIES_MEMBER_STATE,
			BLOGS_MEMBER_STATE,
			BOOKMARKS_MEMBER_STATE,
			COMMUNITIES_MEMBER_STATE,
			FILES_MEMBER_STATE,
			FORUMS_MEMBER_STATE,
			HOMEPAGE_MEMBER_STATE,
			WIKIS_MEMBER_STATE
	);
	public static final List<String> MEMBER_EMAILS = Arrays.asList(
			ACTIVITIES_MEMBER_EMAIL,
			BLOGS_MEMBER_EMAIL,
			BOOKMARKS_MEMBER_EMAIL,
			COMMUNITIES_MEMBER_EMAIL,
			FILES_MEMBER_EMAIL,
			FORUMS_MEMBER_EMAIL,
			HOMEPAGE_MEMBER_EMAIL,
			WIKIS_MEMBER_EMAIL
	);

}
