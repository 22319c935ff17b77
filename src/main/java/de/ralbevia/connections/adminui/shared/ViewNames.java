/*
 * Holds public string constants, each a fixed key; most are dot-separated paths rooted at
 * MainWindow, with a second segment of Features, General or Help, and the rest are single-segment
 * names without dots. Every field is a static final String set from a literal, so each is a
 * compile-time constant that javac copies into any class that references it. A changed value
 * therefore takes effect in those classes only after they are recompiled. The class has no methods
 * and holds no state beyond these constants.
 */
package de.ralbevia.connections.adminui.shared;

public class ViewNames
{

    /**
     * The configure and metrics keys follow the pattern MainWindow.Features.<Feature>.<Area>, and
     * a metrics key repeats the feature name as its last segment, so ACTIVITIES_METRICS ends in
     * Metrics.Activities rather than stopping at Metrics.
     */
    public static final String ACTIVITIES_CONFIGURE                 = "MainWindow.Features.Activities.Configure";

    /**
     * Written as a full literal rather than built from ACTIVITIES_CONFIGURE, so editing the parent
     * key leaves this child unchanged; every nested key in this class is written this way, and
     * renaming a parent means editing each child by hand.
     */
    public static final String ACTIVITIES_CONFIGURE_RESTRICTED_FILETYPES = "MainWindow.Features.Activities.Configure.RestrictedFileTypes";

    public static final String ACTIVITIES_CONFIGURE_SCHEDULEDTASKS = "MainWindow.Features.Activities.Configure.ScheduledTasks";

    public static final String ACTIVITIES_METRICS                   = "MainWindow.Features.Activities.Metrics.Activities";

    public static final String BLOGS_CONFIGURE                      = "MainWindow.Features.Blogs.Configure";

    public static final String BLOGS_METRICS                        = "MainWindow.Features.Blogs.Metrics.Blogs";

    public static final String BOOKMARKS_CONFIGURE                  = "MainWindow.Features.Bookmarks.Configure";

    public static final String BOOKMARKS_CONFIGURE_SCHEDULEDTASKS   = "MainWindow.Features.Bookmarks.Configure.ScheduledTasks";

    public static final String BOOKMARKS_METRICS                    = "MainWindow.Features.Bookmarks.Metrics.Bookmarks";

    /**
     * One of the single-segment keys without the MainWindow prefix, along with START,
     * SUB_NAVIGATION and the NO_NAVIGATION_ constants.
     */
    public static final String COMMON                               = "common";

    public static final String COMMUNITIES_CONFIGURE                = "MainWindow.Features.Communities.Configure";

    public static final String COMMUNITIES_CONFIGURE_MEDIA          = "MainWindow.Features.Communities.Configure.MediaGallery";

    public static final String COMMUNITIES_CONFIGURE_SCHEDULEDTASKS = "MainWindow.Features.Communities.Configure.ScheduledTasks";

    public static final String COMMUNITIES_METRICS                  = "MainWindow.Features.Communities.Metrics.Communities";

    /**
     * The value sits under the Blogs branch and ends in FixBrokenURL rather than following the
     * constant name, so search by value when tracing this key.
     */
    public static final String CONTENT_MANAGE_BLOGS                 = "MainWindow.Features.Blogs.FixBrokenURL";

    public static final String FILES_CONFIGURE                      = "MainWindow.Features.Files.Configure";

    public static final String FILES_CONFIGURE_MIMETYPES            = "MainWindow.Features.Files.Configure.MimeTypes";

    public static final String FILES_CONFIGURE_OBJECTTYPES          = "MainWindow.Features.Files.Configure.ObjectTypes";

    public static final String FILES_CONFIGURE_RESTRICTEDFILETYPES  = "MainWindow.Features.Files.Configure.RestrictedFileTypes";

    public static final String FILES_CONFIGURE_SCHEDULEDTASKS       = "MainWindow.Features.Files.Configure.ScheduledTasks";

    public static final String FILES_MANAGE_POLICIES                = "MainWindow.Features.Files.ManagePolicies";

    public static final String FILES_METRICS                        = "MainWindow.Features.Files.Metrics.Files";

    public static final String FORUMS_CONFIGURE                     = "MainWindow.Features.Forums.Configure";

    public static final String FORUMS_CONFIGURE_SCHEDULEDTASKS      = "MainWindow.Features.Forums.Configure.ScheduledTasks";

    public static final String FORUMS_METRICS                       = "MainWindow.Features.Forums.Metrics.Forums";

    public static final String FORUMS_RESTRICTED_FILETYPES          = "MainWindow.Features.Forums.Configure.RestrictedFileTypes";

    /**
     * General keys use MainWindow.General followed by either Administration or Configuration; this
     * one resolves to MainWindow.General.Administration.OAuthApplications.
     */
    public static final String GENERAL_ADMINISTRATION_OAUTH_MANAGE_APPLICATIONS = "MainWindow.General.Administration.OAuthApplications";

    public static final String GENERAL_ADMINISTRATION_OAUTH_MANAGE_GADGETS = "MainWindow.General.Administration.OAuthGadgets";

    public static final String GENERAL_ADMINISTRATION_SCHEDULERS    = "MainWindow.General.Administration.GeneralSchedulers";

    public static final String GENERAL_ADMINISTRATION_WIDGETS_MANAGE = "MainWindow.General.Administration.Widgets";

    public static final String GENERAL_CONFIGURATION_GLOBALSETTINGS = "MainWindow.General.Configuration.GlobalSettings";

    /**
     * Although the name says CONFIGURE, the value uses the Configuration segment, matching
     * GENERAL_CONFIGURATION_GLOBALSETTINGS.
     */
    public static final String GENERAL_CONFIGURE_SERVICES           = "MainWindow.General.Configuration.Services";

    public static final String HOMEPAGE_MANAGE                      = "MainWindow.Features.Homepage.Manage";

    public static final String HOMEPAGE_METRICS                     = "MainWindow.Features.Homepage.Metrics.Homepage";

    public static final String LANGUAGE_SELECTOR                    = "MainWindow.General.Configuration.LanguageSelector";

    public static final String METRICS_CONFIGURE                    = "MainWindow.Features.Metrics.Configure";

    /**
     * Its value is the text of METRICS_CONFIGURE plus .ScheduledTasks, the same suffix the other
     * features' scheduled-task keys use.
     */
    public static final String METRICS_ST                           = "MainWindow.Features.Metrics.Configure.ScheduledTasks";

    public static final String MOBILE_CONFIGURE                     = "MainWindow.Features.Mobile.Configure";

    public static final String MOBILE_NAVIGATIONGROUPS              = "MainWindow.Features.Mobile.NavigationGroups";

    /**
     * Moderation keys put Moderation in the feature position and the moderated feature last,
     * reversing the Feature.Area order of the keys above.
     */
    public static final String MODERATION_BLOGS                     = "MainWindow.Features.Moderation.Blogs";

    public static final String MODERATION_COMMUNITIES               = "MainWindow.Features.Moderation.Communities";

    public static final String MODERATION_FILES                     = "MainWindow.Features.Moderation.Files";

    public static final String MODERATION_FLAGCATEGORIES            = "MainWindow.Features.Moderation.FlagCategories";

    public static final String MODERATION_FORUMS                    = "MainWindow.Features.Moderation.Forums";

    public static final String NEWS_CONFIGURE                       = "MainWindow.Features.News.Configure";

    public static final String NEWS_CONFIGURE_SCHEDULEDTASKS        = "MainWindow.Features.News.Configure.ScheduledTasks";

    /**
     * The NO_NAVIGATION_ values are flat names with no dots, and none of them begins with
     * MainWindow, so none falls inside any hierarchical branch.
     */
    public static final String NO_NAVIGATION_CAT_UI_LOG             = "CatUiLog";

    public static final String NO_NAVIGATION_CREATE_CONTENT         = "CreateDummyContent";

    public static final String NO_NAVIGATION_TEST_MODELSERVICE      = "testModelService";

    public static final String NO_NAVIGATION_TEST_JPA_QUERY         = "testJpaQuery";

    public static final String NO_NAVIGATION_TEST_LDAP              = "testLdap";

    public static final String NO_NAVIGATION_SET_FORMBASED_LOGIN_SPECIFICS = "setFormbasedLoginSpecifics";

    /**
     * The value ends in NotificationConfiguration, while NOTIFICATIONS_GENERAL ends in
     * NotificationGeneral; both sit under General.Configuration.
     */
    public static final String NOTIFICATIONALLFEATURES              = "MainWindow.General.Configuration.NotificationConfiguration";

    public static final String NOTIFICATIONS_GENERAL                = "MainWindow.General.Configuration.NotificationGeneral";

    public static final String PROFILES_CONFIGURE                   = "MainWindow.Features.Profiles.Configure";

    public static final String PROFILES_CONFIGURE_TYPES             = "MainWindow.Features.Profiles.Configure.TypeSettings";

    /**
     * Unlike the other profile keys, this value has no Configure segment:
     * MainWindow.Features.Profiles.Properties.
     */
    public static final String PROFILES_PROPERTIES                  = "MainWindow.Features.Profiles.Properties";

    public static final String PROFILES_METRICS                     = "MainWindow.Features.Profiles.Metrics.Profiles";

    /**
     * The value lives under Profiles.Configure like the other features' ScheduledTasks keys,
     * though the constant name has no CONFIGURE part.
     */
    public static final String PROFILES_SCHEDULED_TASKS             = "MainWindow.Features.Profiles.Configure.ScheduledTasks";

    public static final String SEARCH_CONFIGURE                     = "MainWindow.Features.Search.Configure";

    public static final String SEARCH_CONFIGURE_DICTIONARY          = "MainWindow.Features.Search.Configure.Dictionaries";

    public static final String SEARCH_MANAGE                        = "MainWindow.Features.Search.Manage";

    public static final String SEARCH_METRICS                       = "MainWindow.Features.Search.Metrics.Search";

    /**
     * Help keys have only three segments, MainWindow.Help.<Page>, with no Features or General
     * level.
     */
    public static final String HELP_ABOUT                           = "MainWindow.Help.About";

    public static final String HELP_PRODUCT_DOCUMENTATION           = "MainWindow.Help.ProductDocumentation";

    public static final String HELP_LINKS                           = "MainWindow.Help.Links";

    public static final String START                                = "start";

    public static final String SUB_NAVIGATION                       = "subNavigation";

    /**
     * The name lacks the underscore the other metrics constants use, but the value follows the
     * same Features.<Feature>.Metrics.<Feature> pattern.
     */
    public static final String WIKIMETRICS                          = "MainWindow.Features.Wikis.Metrics.Wikis";

    public static final String WIKIS_CONFIGURE                      = "MainWindow.Features.Wikis.Configure";

    public static final String WIKIS_CONFIGURE_MIMETYPES            = "MainWindow.Features.Wikis.Configure.MimeTypes";

    public static final String WIKIS_CONFIGURE_SCHEDULEDTASKS       = "MainWindow.Features.Wikis.Configure.ScheduledTasks";

    public static final String WIKIS_MANAGE_POLICIES                = "MainWindow.Features.Wikis.ManagePolicies";

    public static final String WIKIS_RESTRICTED_FILETYPES           = "MainWindow.Features.Wikis.Configure.RestrictedFileTypes";

    public static final String NO_NAVIGATION_TEST_MBEANS            = "testMBeans";

    public static final String NO_NAVIGATION_TEST_XML               = "testXml";

    public static final String NO_NAVIGATION_TEST_REST              = "testREST";

    /**
     * The value is testPersistenceXml, without the JPA part of the constant name; likewise the
     * native SQL and JSON constants below map to testSqlQuery and testJson.
     */
    public static final String NO_NAVIGATION_TEST_JPA_PERSISTENCE_XML = "testPersistenceXml";

    public static final String GENERAL_CONFIGURE_EVENTHANDLER       = "MainWindow.General.Configuration.EventHandlers";

    public static final String NO_NAVIGATION_TEST_NATIVE_SQL_QUERY  = "testSqlQuery";

    /**
     * Although the name has no ADMINISTRATION part, the value sits under General.Administration.
     */
    public static final String GENERAL_DATABASEFILESYSTEM           = "MainWindow.General.Administration.DatabaseFilesystem";

    public static final String NO_NAVIGATION_TEST_COMMANDS          = "testCommands";

    public static final String NO_NAVIGATION_TEST_JSON_SERIALIZATION    = "testJson";

}
