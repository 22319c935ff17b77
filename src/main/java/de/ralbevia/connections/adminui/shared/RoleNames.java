/*
 * Defines role names as string constants, grouped into general, manager, configurator, delete and
 * standard roles. Each value is spelled exactly like its constant's name, so a role string maps
 * back to exactly one field. The class holds only static constants and no logic.
 */
package de.ralbevia.connections.adminui.shared;

/**
 * Definition of all available roles for the cat
 *
 *
 */
public class RoleNames {

	// everything about proper cat naming
	public static final String ROLE_CAT = "ROLE_CAT";
	/**
	 * General roles; as with every group, the ROLE_ prefix is part of the stored value, so
	 * comparisons against these strings must include it.
	 */
	public static final String ROLE_READ_ONLY = "ROLE_READ_ONLY";
	public static final String ROLE_EXTERNAL_ACCESS = "ROLE_EXTERNAL_ACCESS";
	public static final String ROLE_CAT_ADMINISTRATOR = "ROLE_CAT_ADMINISTRATOR";
	public static final String ROLE_CONTENT = "ROLE_CONTENT";
	public static final String ROLE_MODERATION_CONFIGURATOR = "ROLE_MODERATION_CONFIGURATOR";

	// the manager roles
	public static final String ROLE_MANAGER = "ROLE_MANAGER";
	/**
	 * Per-application manager roles for eleven applications, from activities through wikis,
	 * following the group-wide ROLE_MANAGER declared just above.
	 */
	public static final String ROLE_ACTIVITIES_MANAGER = "ROLE_ACTIVITIES_MANAGER";
	public static final String ROLE_BLOGS_MANAGER = "ROLE_BLOGS_MANAGER";
	public static final String ROLE_BOOKMARKS_MANAGER = "ROLE_BOOKMARKS_MANAGER";
	public static final String ROLE_COMMUNITIES_MANAGER = "ROLE_COMMUNITIES_MANAGER";
	public static final String ROLE_FILES_MANAGER = "ROLE_FILES_MANAGER";
	public static final String ROLE_FORUMS_MANAGER = "ROLE_FORUMS_MANAGER";
	public static final String ROLE_HOMEPAGE_MANAGER = "ROLE_HOMEPAGE_MANAGER";
	public static final String ROLE_NEWS_MANAGER = "ROLE_NEWS_MANAGER";
	public static final String ROLE_PROFILES_MANAGER = "ROLE_PROFILES_MANAGER";
	public static final String ROLE_SEARCH_MANAGER = "ROLE_SEARCH_MANAGER";
	public static final String ROLE_WIKIS_MANAGER = "ROLE_WIKIS_MANAGER";

	// the configurator roles
	public static final String ROLE_CONFIGURATOR = "ROLE_CONFIGURATOR";
	/**
	 * Per-application configurator roles cover the same applications as the manager roles, plus
	 * metrics, which has a configurator role but no manager role.
	 */
	public static final String ROLE_ACTIVITIES_CONFIGURATOR = "ROLE_ACTIVITIES_CONFIGURATOR";
	public static final String ROLE_BLOGS_CONFIGURATOR = "ROLE_BLOGS_CONFIGURATOR";
	public static final String ROLE_BOOKMARKS_CONFIGURATOR = "ROLE_BOOKMARKS_CONFIGURATOR";
	public static final String ROLE_COMMUNITIES_CONFIGURATOR = "ROLE_COMMUNITIES_CONFIGURATOR";
	public static final String ROLE_FILES_CONFIGURATOR = "ROLE_FILES_CONFIGURATOR";
	public static final String ROLE_FORUMS_CONFIGURATOR = "ROLE_FORUMS_CONFIGURATOR";
	public static final String ROLE_HOMEPAGE_CONFIGURATOR = "ROLE_HOMEPAGE_CONFIGURATOR";
	public static final String ROLE_METRICS_CONFIGURATOR = "ROLE_METRICS_CONFIGURATOR";
	public static final String ROLE_NEWS_CONFIGURATOR = "ROLE_NEWS_CONFIGURATOR";
	public static final String ROLE_PROFILES_CONFIGURATOR = "ROLE_PROFILES_CONFIGURATOR";
	public static final String ROLE_SEARCH_CONFIGURATOR = "ROLE_SEARCH_CONFIGURATOR";
	public static final String ROLE_WIKIS_CONFIGURATOR = "ROLE_WIKIS_CONFIGURATOR";

	// the delete roles
	public static final String ROLE_CONTENT_DELETE = "ROLE_CONTENT_DELETE";
	/**
	 * Delete roles exist only for some applications: homepage, news and profiles have manager and
	 * configurator roles but no delete role here.
	 */
	public static final String ROLE_ACTIVITIES_DELETE = "ROLE_ACTIVITIES_DELETE";
	public static final String ROLE_COMMUNITIES_DELETE = "ROLE_COMMUNITIES_DELETE";
	public static final String ROLE_BLOGS_DELETE = "ROLE_BLOGS_DELETE";
	public static final String ROLE_FILES_DELETE = "ROLE_FILES_DELETE";
	public static final String ROLE_SEARCH_DELETE = "ROLE_SEARCH_DELETE";
	public static final String ROLE_FORUMS_DELETE = "ROLE_FORUMS_DELETE";
	public static final String ROLE_WIKIS_DELETE = "ROLE_WIKIS_DELETE";
	public static final String ROLE_USER_MANAGEMENT_DELETE = "ROLE_USER_MANAGEMENT_DELETE";
	public static final String ROLE_USER_MANAGER = "ROLE_USER_MANAGER";
	public static final String ROLE_BOOKMARKS_DELETE = "ROLE_BOOKMARKS_DELETE";

	// standard roles
	public static final String ROLE_CLOUD = "ROLE_CLOUD";
}
