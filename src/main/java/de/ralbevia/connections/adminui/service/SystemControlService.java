/*
 * Declares the contract for reading and writing system-wide settings and external system
 * configurations, together with the exact key strings and key groups that callers use with it.
 * Each String constant is the literal key text, and the List constants group these keys (control
 * settings, the LDAP subset, module versions, context roots, community widgets, content
 * directories and general info) so callers can loop over a whole group. Arrays.asList makes every
 * list fixed-size: set works, but add or remove throws UnsupportedOperationException. As interface
 * fields, the lists are single shared instances.
 */
package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.ExternalSystemConfigTO;

import java.io.InvalidObjectException;
import java.util.Arrays;
import java.util.List;

/**
 * This service should be used to control data that will have an influence on
 * the system
 *
 */
public interface SystemControlService {

	/**
	 * Key of the user the MBeans run as (DMGR)
	 * the variable is lower case m at the beginning followed by uppercase B
	 */
	public static final String SYSTEM_CONTROL_KEY_MBEANUSER = "mBeanRunAsUser";
	/**
	 * Pairs with the run-as user key above, and both appear in SYSTEM_CONTROL_KEYS. The Java name
	 * is only an alias: callers pass the string, so renaming the constant is harmless, but
	 * changing its text changes which key is used.
	 */
	public static final String SYSTEM_CONTROL_KEY_MBEANUSERPASS = "mBeanRunAsUserPass";
	/**
	 * The three dmgr keys (SOAP port, URL, bootstrap port) are separate entries.
	 * getSystemControlValue returns a String, so a port value such as "8879" must be parsed by the
	 * caller before numeric use.
	 */
	public static final String SYSTEM_CONTROL_KEY_DMGR_SOAPPORT = "dmgrSoapPort";
	public static final String SYSTEM_CONTROL_KEY_DMGR_URL = "dmgrUrl";
	public static final String SYSTEM_CONTROL_KEY_DMGR_BOOTSTRAPPORT = "dmgrBootstrapPort";
	public static final String SYSTEM_CONTROL_KEY_CATVERSION = "catVersion";
	public static final String SYSTEM_CONTROL_KEY_CONTENT_DIR = "contentTransferDirectory";
	/**
	 * The constant name and its string differ, so search the code by the constant. The three
	 * warning keys below extend the same "sysdata" text with a suffix.
	 */
	public static final String SYSTEM_CONTROL_KEY_LICENSEKEY = "sysdata";
	public static final String SYSTEM_CONTROL_KEY_LICENSEKEY_END_WARNING = "sysdataEndWarning";
	public static final String SYSTEM_CONTROL_KEY_LICENSEKEY_SWM_WARNING = "sysdataSWMWarning";
	public static final String SYSTEM_CONTROL_KEY_LICENSEKEY_USER_WARNING = "sysdataUSerWarning";
	public static final String SYSTEM_CONTROL_KEY_CATSUPPORTMAIL = "catSupportEmail";
	public static final String SYSTEM_CONTROL_KEY_BUGREPORT_SENDER = "senderEmail";
	public static final String SYSTEM_CONTROL_KEY_BUGREPORT_SERVER = "mailServer";
	public static final String SYSTEM_CONTROL_KEY_AUTHREQ = "authReq";
	public static final String SYSTEM_CONTROL_KEY_RESTUSER = "restRunAsUser";
	public static final String SYSTEM_CONTROL_KEY_RESTUSERPASS = "restRunAsUserPass";
	public static final String SYSTEM_CONTROL_KEY_REST_SSL_PROTOCOL = "restSslProtocol";
	public static final String SYSTEM_CONTROL_KEY_REST_HOSTNAME = "restHostnameAndProtocol";
	public static final String SYSTEM_CONTROL_KEY_RESTAUTHENTICATIONTYPE = "restAuthenticationType";
	/**
	 * Like every control value, the timeout comes back as text, for example "30", and the caller
	 * must parse it into a number.
	 */
	public static final String SYSTEM_CONTROL_KEY_RESTTIMEOUT = "rest_timeout_seconds";
	public static final String SYSTEM_CONTROL_KEY_MAILUSER = "mailUser";
	public static final String SYSTEM_CONTROL_KEY_MAILUSERPASS = "mailUserPass";
	public static final String SYSTEM_CONTROL_KEY_DEPRECATED_TABLES = "deprecated_tables";
	/**
	 * This key and WRITE_DB read like switches, but the interface exposes them only as String, so
	 * each caller decides how the text maps to true or false.
	 */
	public static final String SYSTEM_CONTROL_KEY_LOCK_PLUGIN_INSTALL = "lockPluginInstall";
	public static final String SYSTEM_CONTROL_KEY_WRITE_DB = "allowWriteDB";
	public static final String SYSTEM_CONTROL_KEY_POSTEDBY_INACTIVE = "originallyPostedByInactive";
	/**
	 * The three LDAP keys are also collected in SYSTEM_CONTROL_KEY_LDAP, so adding another LDAP
	 * key means adding it to both lists.
	 */
	public static final String SYSTEM_CONTROL_KEY_LDAP_MAIL = "ldapEmail";
	public static final String SYSTEM_CONTROL_KEY_LDAP_LOGINID = "ldapLoginId";
	public static final String SYSTEM_CONTROL_KEY_LDAP_UID = "LdapUid";
	public static final String SYSTEM_CONTROL_KEY_CATTITLE = "cat_title";

	/**
	 * Holds each of the 31 control key constants declared above, but not in declaration order
	 * (RESTTIMEOUT, for example, follows LOCK_PLUGIN_INSTALL). Code must not assume a list index
	 * matches the declaration order, and a new key reaches list-driven code only once it is added
	 * here.
	 */
	public static final List<String> SYSTEM_CONTROL_KEYS = Arrays.asList(
			SYSTEM_CONTROL_KEY_MBEANUSER,
			SYSTEM_CONTROL_KEY_MBEANUSERPASS,
			SYSTEM_CONTROL_KEY_DMGR_SOAPPORT,
			SYSTEM_CONTROL_KEY_DMGR_URL,
			SYSTEM_CONTROL_KEY_DMGR_BOOTSTRAPPORT,
			SYSTEM_CONTROL_KEY_CATVERSION,
			SYSTEM_CONTROL_KEY_CONTENT_DIR,
			SYSTEM_CONTROL_KEY_LICENSEKEY,
			SYSTEM_CONTROL_KEY_LICENSEKEY_END_WARNING,
			SYSTEM_CONTROL_KEY_LICENSEKEY_SWM_WARNING,
			SYSTEM_CONTROL_KEY_LICENSEKEY_USER_WARNING,
			SYSTEM_CONTROL_KEY_CATSUPPORTMAIL,
			SYSTEM_CONTROL_KEY_BUGREPORT_SENDER,
			SYSTEM_CONTROL_KEY_BUGREPORT_SERVER,
			SYSTEM_CONTROL_KEY_AUTHREQ,
			SYSTEM_CONTROL_KEY_RESTUSER,
			SYSTEM_CONTROL_KEY_RESTUSERPASS,
			SYSTEM_CONTROL_KEY_RESTAUTHENTICATIONTYPE,
			SYSTEM_CONTROL_KEY_MAILUSER,
			SYSTEM_CONTROL_KEY_MAILUSERPASS,
			SYSTEM_CONTROL_KEY_DEPRECATED_TABLES,
			SYSTEM_CONTROL_KEY_LOCK_PLUGIN_INSTALL,
			SYSTEM_CONTROL_KEY_RESTTIMEOUT,
			SYSTEM_CONTROL_KEY_WRITE_DB,
			SYSTEM_CONTROL_KEY_POSTEDBY_INACTIVE,
			SYSTEM_CONTROL_KEY_REST_HOSTNAME,
			SYSTEM_CONTROL_KEY_LDAP_MAIL,
			SYSTEM_CONTROL_KEY_LDAP_UID,
			SYSTEM_CONTROL_KEY_LDAP_LOGINID,
			SYSTEM_CONTROL_KEY_REST_SSL_PROTOCOL,
			SYSTEM_CONTROL_KEY_CATTITLE
	);
	
	/**
	 * Subset of SYSTEM_CONTROL_KEYS with only the three LDAP keys, so they can be handled as a
	 * group. Its order is mail, login id, uid, while the main list has mail, uid, login id.
	 */
	public static final List<String> SYSTEM_CONTROL_KEY_LDAP = Arrays.asList(
			SYSTEM_CONTROL_KEY_LDAP_MAIL,
			SYSTEM_CONTROL_KEY_LDAP_LOGINID,
			SYSTEM_CONTROL_KEY_LDAP_UID
	);

	/**
	 * Unlike the control keys, the system info keys are not gathered in one list. They are split
	 * across SYSTEM_INFO_KEYS, the module list, the content directory list and the context root
	 * list.
	 */
	public static final String SYSTEM_INFO_KEY_LAST_CHECK = "lastSystemInfoCheck";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_VERSION = "connectionsVersion";
	public static final String SYSTEM_INFO_KEY_DATABASE_VERSION = "databaseType";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_ACTIVITIES = "activitiesModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_BLOGS = "blogsModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_BOOKMARKS = "bookmarksModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_COMMON = "commonModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_COMMUNITIES = "communitiesModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_FILES = "filesModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_FORUMS = "forumsModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_HELP = "helpModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_HOMEPAGE = "homepageModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_METRICS = "metricsModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_MOBILE = "mobileModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_MOBILE_ADMIN = "mobileAdminModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_MODERATION = "moderationModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_NEWS = "newsModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_OEMBED = "oembedModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_PROFILES = "profilesModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_PROXY = "proxyModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_SEARCH = "searchModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_WIDGETS_CONTAINER = "widgetsContainerModuleVersion";
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_WIKIS = "wikisModuleVersion";
	/**
	 * The five content directory strings equal the VARIABLE_*_CONTENT_DIR constants of
	 * WebsphereService; both forum constants, for example, hold "FORUM_CONTENT_DIR". One string
	 * therefore names the same variable on both sides, so keep them in step when changing either.
	 */
	public static final String SYSTEM_INFO_KEY_CONTENT_DIR_BLOGS = "BLOGS_CONTENT_DIR";
	public static final String SYSTEM_INFO_KEY_CONTENT_DIR_ACTIVITIES = "ACTIVITIES_CONTENT_DIR";
	public static final String SYSTEM_INFO_KEY_CONTENT_DIR_FILES = "FILES_CONTENT_DIR";
	public static final String SYSTEM_INFO_KEY_CONTENT_DIR_FORUMS = "FORUM_CONTENT_DIR";
	public static final String SYSTEM_INFO_KEY_CONTENT_DIR_WIKIS = "WIKIS_CONTENT_DIR";
	/**
	 * Declared after the content directory keys, yet still included in
	 * SYSTEM_INFO_KEY_CONNECTIONS_MODULES.
	 */
	public static final String SYSTEM_INFO_KEY_CONNECTIONS_MODULE_PUSH = "pushModuleVersion";

	/**
	 * Contains all 21 module version keys, ordered alphabetically by module, so PUSH sits between
	 * PROXY and SEARCH rather than at its declaration position.
	 */
	public static final List<String> SYSTEM_INFO_KEY_CONNECTIONS_MODULES = Arrays.asList(
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_ACTIVITIES,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_BLOGS,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_BOOKMARKS,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_COMMON,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_COMMUNITIES,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_FILES,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_FORUMS,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_HELP,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_HOMEPAGE,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_METRICS,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_MOBILE,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_MOBILE_ADMIN,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_MODERATION,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_NEWS,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_OEMBED,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_PROFILES,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_PROXY,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_PUSH,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_SEARCH,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_WIDGETS_CONTAINER,
			SYSTEM_INFO_KEY_CONNECTIONS_MODULE_WIKIS
	);

	/**
	 * Nine context root keys, all gathered in SYSTEM_INFO_CONTEXT_ROOTS. Fewer modules have a
	 * context root key than a version key; common and search, for example, have none.
	 */
	public static final String SYSTEM_INFO_KEY_CONTEXT_ROOT_ACTIVITIES = "activitiesContextRoot";
	public static final String SYSTEM_INFO_KEY_CONTEXT_ROOT_BLOGS = "blogsContextRoot";
	public static final String SYSTEM_INFO_KEY_CONTEXT_ROOT_BOOKMARKS = "bookmarksContextRoot";
	public static final String SYSTEM_INFO_KEY_CONTEXT_ROOT_COMMUNITIES = "communitiesContextRoot";
	public static final String SYSTEM_INFO_KEY_CONTEXT_ROOT_FILES = "filesContextRoot";
	public static final String SYSTEM_INFO_KEY_CONTEXT_ROOT_FORUMS = "forumsContextRoot";
	public static final String SYSTEM_INFO_KEY_CONTEXT_ROOT_HOMEPAGE = "homepageContextRoot";
	public static final String SYSTEM_INFO_KEY_CONTEXT_ROOT_PROFIELS = "profilesContextRoot";
	public static final String SYSTEM_INFO_KEY_CONTEXT_ROOT_WIKIS = "wikisContextRoot";

	/**
	 * All widget strings share the prefix "communityWidget.". The Java name and the suffix can
	 * differ: EVENTS holds "communityWidget.calendar" and FORUMS holds "communityWidget.forum".
	 */
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_ACTIVITIES = "communityWidget.activities";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_BLOGS = "communityWidget.blogs";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_IDEATION = "communityWidget.ideation";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_BOOKMARKS = "communityWidget.bookmarks";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_EVENTS = "communityWidget.calendar";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_FEEDS = "communityWidget.feeds";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_FILES = "communityWidget.files";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_FORUMS = "communityWidget.forum";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_GALLERY = "communityWidget.gallery";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_LIBRARY = "communityWidget.library";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_MEDIA_GALLERY = "communityWidget.mediaGallery";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_RECENT_UPDATES = "communityWidget.recentUpdates";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_RELATED_COMMUNITIES = "communityWidget.relatedCommunities";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_STATUS_UPDATES = "communityWidget.statusUpdates";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_SUBCOMMUNITIES = "communityWidget.subcommunities";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_WIKIS = "communityWidget.wikis";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_MEMBERSSUMMARY = "communityWidget.membersummary";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_DESCRIPTION = "communityWidget.description";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_TAGS = "communityWidget.tags";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_RICHCONTENT = "communityWidget.richcontent";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_IMPORTANT_BOOKMARKS = "communityWidget.importantbookmarks";
	public static final String SYSTEM_INFO_CONNECTIONS_WIDGET_HIGHLIGHTS = "communityWidget.highlights";

	/**
	 * Lists all 22 widget keys in declaration order. A new widget constant has no effect on
	 * list-driven code until it is added here too.
	 */
	public static final List<String> SYSTEM_INFO_CONNECTIONS_WIDGETS = Arrays.asList(
			SYSTEM_INFO_CONNECTIONS_WIDGET_ACTIVITIES,
			SYSTEM_INFO_CONNECTIONS_WIDGET_BLOGS,
			SYSTEM_INFO_CONNECTIONS_WIDGET_IDEATION,
			SYSTEM_INFO_CONNECTIONS_WIDGET_BOOKMARKS,
			SYSTEM_INFO_CONNECTIONS_WIDGET_EVENTS,
			SYSTEM_INFO_CONNECTIONS_WIDGET_FEEDS,
			SYSTEM_INFO_CONNECTIONS_WIDGET_FILES,
			SYSTEM_INFO_CONNECTIONS_WIDGET_FORUMS,
			SYSTEM_INFO_CONNECTIONS_WIDGET_GALLERY,
			SYSTEM_INFO_CONNECTIONS_WIDGET_LIBRARY,
			SYSTEM_INFO_CONNECTIONS_WIDGET_MEDIA_GALLERY,
			SYSTEM_INFO_CONNECTIONS_WIDGET_RECENT_UPDATES,
			SYSTEM_INFO_CONNECTIONS_WIDGET_RELATED_COMMUNITIES,
			SYSTEM_INFO_CONNECTIONS_WIDGET_STATUS_UPDATES,
			SYSTEM_INFO_CONNECTIONS_WIDGET_SUBCOMMUNITIES,
			SYSTEM_INFO_CONNECTIONS_WIDGET_WIKIS,
			SYSTEM_INFO_CONNECTIONS_WIDGET_MEMBERSSUMMARY,
			SYSTEM_INFO_CONNECTIONS_WIDGET_DESCRIPTION,
			SYSTEM_INFO_CONNECTIONS_WIDGET_TAGS,
			SYSTEM_INFO_CONNECTIONS_WIDGET_RICHCONTENT,
			SYSTEM_INFO_CONNECTIONS_WIDGET_IMPORTANT_BOOKMARKS,
			SYSTEM_INFO_CONNECTIONS_WIDGET_HIGHLIGHTS
	);

	/**
	 * Fixed-size list of the nine context root keys in declaration order.
	 */
	public static final List<String> SYSTEM_INFO_CONTEXT_ROOTS = Arrays.asList(
			SYSTEM_INFO_KEY_CONTEXT_ROOT_ACTIVITIES,
			SYSTEM_INFO_KEY_CONTEXT_ROOT_BLOGS,
			SYSTEM_INFO_KEY_CONTEXT_ROOT_BOOKMARKS,
			SYSTEM_INFO_KEY_CONTEXT_ROOT_COMMUNITIES,
			SYSTEM_INFO_KEY_CONTEXT_ROOT_FILES,
			SYSTEM_INFO_KEY_CONTEXT_ROOT_FORUMS,
			SYSTEM_INFO_KEY_CONTEXT_ROOT_HOMEPAGE,
			SYSTEM_INFO_KEY_CONTEXT_ROOT_PROFIELS,
			SYSTEM_INFO_KEY_CONTEXT_ROOT_WIKIS
	);

	/**
	 * Content directory keys in the order activities, blogs, files, forums, wikis, which differs
	 * from their declaration order, where blogs comes first.
	 */
	public static final List<String> SYSTEM_INFO_CONTENTDIR = Arrays.asList(
			SYSTEM_INFO_KEY_CONTENT_DIR_ACTIVITIES, SYSTEM_INFO_KEY_CONTENT_DIR_BLOGS,
			SYSTEM_INFO_KEY_CONTENT_DIR_FILES, SYSTEM_INFO_KEY_CONTENT_DIR_FORUMS,
			SYSTEM_INFO_KEY_CONTENT_DIR_WIKIS
	);

	/**
	 * Keys that belong to none of the module, context root or content directory groups: the
	 * overall version key, the databaseType key and the last-check key.
	 */
	public static final List<String> SYSTEM_INFO_KEYS = Arrays.asList(
			SYSTEM_INFO_KEY_CONNECTIONS_VERSION,
			SYSTEM_INFO_KEY_DATABASE_VERSION,
			SYSTEM_INFO_KEY_LAST_CHECK
	);

	/**
	 * Takes one of the key strings above; passing SYSTEM_CONTROL_KEY_RESTTIMEOUT, for example,
	 * sends "rest_timeout_seconds". The result is a String, so numeric or boolean settings need
	 * parsing. The public abstract modifiers are implied for interface methods and add nothing.
	 */
	public abstract String getSystemControlValue(String key);

	/**
	 * Write counterpart to getSystemControlValue, using the same key strings. It declares
	 * PermissionDeniedException, so callers must be ready for a write to be refused.
	 */
	public abstract void setSystemControlValue(String key, String value) throws PermissionDeniedException;

	/**
	 * Returns all external system configurations as transfer objects. A single configuration is
	 * fetched by id through getExternalSystemConfiguration.
	 */
	public abstract List<ExternalSystemConfigTO> getExternalSystemConfigurations();

	/**
	 * The boolean del is passed alongside the transfer object. Because Exception is also declared,
	 * one catch of Exception covers InvalidObjectException too, but catching
	 * InvalidObjectException first lets a caller handle it separately.
	 */
	public abstract void setExternalSystemConfiguration(
			ExternalSystemConfigTO systemConfigTO, boolean del
	) throws InvalidObjectException, Exception;

	/**
	 * Looks up one configuration by its int id. It declares plain Exception, so callers must catch
	 * or propagate it.
	 */
	public abstract ExternalSystemConfigTO getExternalSystemConfiguration(int id) throws Exception;

	/**
	 * Returns the credentials as a String array rather than a typed object, so callers depend on
	 * the element positions the implementation fills.
	 */
	public abstract String[] getRestRunAsCredentialsFromDB() throws Exception;

	/**
	 * Its String result has the same type as the parameter of getCloudInstance, so the two calls
	 * can be chained.
	 */
	public abstract String getUrlBase() throws Exception;

	public abstract String getHomeblogHandle() throws Exception;

	/**
	 * Takes a URL base, such as the one getUrlBase returns, and yields a CloudInstanceTO. Like the
	 * other lookups, it declares Exception.
	 */
	public abstract CloudInstanceTO getCloudInstance(String urlBase) throws Exception;

	/**
	 * Takes a host name and returns the protocol as text. Along with getSystemControlValue and
	 * getExternalSystemConfigurations, it is one of the three methods that declare no checked
	 * exception, so callers need no try block.
	 */
	public abstract String getSslProtocol(String hostName);
}
