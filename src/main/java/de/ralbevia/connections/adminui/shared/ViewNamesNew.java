/*
 * Builds a second set of hierarchical string keys, each starting with MainWindow., where every
 * child key is its parent constant plus a dot and one more segment. The concatenations are
 * constant expressions, so the child values are still compile-time constants copied into
 * referencing code. Renaming a root such as CONTENT changes all of its children together once the
 * code using them is recompiled. The three cloud keys are also collected into an array.
 */
package de.ralbevia.connections.adminui.shared;

public class ViewNamesNew
{

    public static final String CONTENT                = "MainWindow.ContentAndAccess";

    /**
     * Resolves to MainWindow.ContentAndAccess.Orphans.
     */
    public static final String CONTENT_ORPHANS        = CONTENT + ".Orphans";

    public static final String CONTENT_USERDATA       = CONTENT + ".UserData";

    public static final String CONTENT_BACKUP         = CONTENT + ".Backups";

    public static final String CONTENT_ACTIVITIES     = CONTENT + ".Activities";

    public static final String CONTENT_BLOGS          = CONTENT + ".Blogs";

    public static final String CONTENT_BOOKMARKS      = CONTENT + ".Bookmarks";

    public static final String CONTENT_COMMUNITIES    = CONTENT + ".Communities";

    public static final String CONTENT_FILES          = CONTENT + ".Files";

    /**
     * Nests one level deeper: CONTENT_FILES gives MainWindow.ContentAndAccess.Files, so this key
     * is MainWindow.ContentAndAccess.Files.Folder.
     */
    public static final String CONTENT_FILES_FOLDER   = CONTENT_FILES + ".Folder";

    public static final String CONTENT_FILES_LIBS     = CONTENT_FILES + ".Libraries";

    public static final String CONTENT_FORUMS         = CONTENT + ".Forums";

    public static final String CONTENT_WIKIS          = CONTENT + ".Wikis";

    public static final String ADMIN                  = "MainWindow.Administration";

    public static final String ADMIN_GENERAL          = ADMIN + ".General";

    public static final String ADMIN_ACTIVITIES       = ADMIN + ".Activities";

    public static final String ADMIN_BLOGS            = ADMIN + ".Blogs";

    public static final String ADMIN_BOOKMARKS        = ADMIN + ".Bookmarks";

    public static final String ADMIN_COMMUNITIES      = ADMIN + ".Communities";

    public static final String ADMIN_FILES            = ADMIN + ".Files";

    public static final String ADMIN_FORUMS           = ADMIN + ".Forums";

    public static final String ADMIN_METRICS          = ADMIN + ".Metrics";

    public static final String ADMIN_MOBILE           = ADMIN + ".Mobile";

    public static final String ADMIN_MODERATION       = ADMIN + ".Moderation";

    public static final String ADMIN_NEWS             = ADMIN + ".News";

    public static final String ADMIN_OAUTH            = ADMIN + ".OAuth";

    public static final String ADMIN_PROFILES         = ADMIN + ".Profiles";

    public static final String ADMIN_SEARCH           = ADMIN + ".Search";

    public static final String ADMIN_WIKIS            = ADMIN + ".Wikis";

    public static final String USERMANAGEMENT         = "MainWindow.UserManagement";

    /**
     * Shares the UserData last segment with CONTENT_USERDATA but differs by root,
     * MainWindow.UserManagement versus MainWindow.ContentAndAccess.
     */
    public static final String USER_USERDATA          = USERMANAGEMENT + ".UserData";

    public static final String USER_BYUSER            = USERMANAGEMENT + ".ByUser";

    public static final String USER_BROKEN_PROFILES   = USERMANAGEMENT + ".BrokenProfiles";

    public static final String USER_BYFEATURE         = USERMANAGEMENT + ".ByFeature";

    public static final String PLUGINS                = "MainWindow.Plugins";

    public static final String PREFERENCES            = "MainWindow.Preferences";

    /**
     * Resolves to MainWindow.Preferences.Cloud, a different key from the CLOUD root
     * MainWindow.Cloud declared below.
     */
    public static final String PREFERENCES_CLOUDINSTANCES = PREFERENCES + ".Cloud";

    public static final String PREFERENCES_INSTALLATION = PREFERENCES + ".InstallationType";

    public static final String PREFERENCES_LICENSEKEY = PREFERENCES + ".LicenseKey";

    public static final String PREFERENCES_PLUGINS    = PREFERENCES + ".Plugins";

    /**
     * A standalone literal under MainWindow.Help rather than a child of any root declared here.
     */
    public static final String SYSTEM_CONNECTIONSVERSION = "MainWindow.Help.ConnectionsVersion";

    public static final String LOG      = "MainWindow.Log.All";

    public static final String CLOUD                  = "MainWindow.Cloud";

    public static final String CLOUD_FILES            = CLOUD + ".Files";

    public static final String CLOUD_COMMUNITIES      = CLOUD + ".Communities";

    /**
     * Spelled Userdata with a lowercase d, so a case-sensitive comparison with the UserData keys
     * above never matches it.
     */
    public static final String CLOUD_USERDATA         = CLOUD + ".Userdata";

    public static final String BACKGROUND             = "MainWindow.Background";

    public static final String BACKGROUND_BACKUP      = BACKGROUND + ".Backups";

    public static final String BACKGROUND_PROCESSES   = BACKGROUND + ".Processes";

    /**
     * Holds the three CLOUD children in the order Files, Communities, Userdata; the elements are
     * compile-time constants, so their values are already set when this array is built during
     * class initialization.
     */
    public static final String[] CLOUD_VIEWS = new String[] {
                                                             CLOUD_FILES,
                                                             CLOUD_COMMUNITIES,
                                                             CLOUD_USERDATA
    };

}
