/*
 * Builds and answers per-user permission checks for the admin UI from the user's roles, the
 * available views and the licence key information. For one user, init fills a static map with
 * three kinds of keys. Each view gets a ".show" key, granted only when one of its roles matches
 * and the licence allows it. A few buttons get keys granted by role alone, and a fixed list of
 * commands gets keys granted unless the licence is a demo key. isAuthorizedTo then reads these
 * keys, so init must run for a user before any check for that user can return anything but false.
 * The map entry stays until removeAuthorization, while the demo flag is shared and is overwritten
 * by every init.
 */
package de.ralbevia.connections.adminui;

import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds only static state and static methods; the "demokey" and "modules" entries it reads match
 * the keys that CATLicenseKeyController.getLicenseKeyInformation produces.
 */
public class CATAuthorityGranter {
	private static final Log log = LogFactory
			.getLog(CATAuthorityGranter.class);

	/**
	 * Maps a user name to that user's permission keys, each with its grant flag. Keys take the
	 * forms "<viewID>.show", "<view>.<action>.executeCommand" and "<view>.<button>.show". One
	 * inner map is created per init call and replaced on the next init for the same user.
	 */
	private static final HashMap<String, HashMap<String, Boolean>>authorities = new HashMap<String, HashMap<String, Boolean>>();
	
	/**
	 * Shared by all users and set by each init, so the value from the last init applies to every
	 * user's later command keys. It is false until the first init.
	 */
	private static boolean isDemoKey;
	
	/**
	 * Resolves a full permission key for a user. Lookup happens in two stages, and the two kinds
	 * of miss give opposite answers.
	 */
	public static final boolean isAuthorizedTo(String userName,String actionKey) {


        HashMap<String, Boolean> userPermissions = CATAuthorityGranter.authorities.get(userName);
        // An unknown user, one never initialised or already removed, is denied every key.
        if (userPermissions == null) {
            log.trace("No permissions found for user '" + userName + "'.");
            return false;
        }

        Boolean authority = userPermissions.get(actionKey);
        // A key that init never wrote counts as granted, so only keys stored explicitly can deny
        // an action to an initialised user.
        if (authority == null) {
            log.trace("No authority found for key '" + actionKey + "'.");
            return true;
        } else {

            // Returns the stored flag as written by init; a stored false denies.
            return authority;
        }

    }
	
	/**
	 * Reports the flag from the most recent init for any user, not for a particular one.
	 */
	public static final boolean isDemoKey(){
		return isDemoKey;
	}

	/**
	 * Convenience form that joins view and action with a dot. For example
	 * ("MainWindow.Features.Files.ManagePolicies", "deletePolicy.show") looks up
	 * "MainWindow.Features.Files.ManagePolicies.deletePolicy.show", one of the button keys.
	 */
	public static final boolean isAuthorizedTo(String userName,String viewName,String action){
		
		
		return isAuthorizedTo(userName,viewName+"."+action);
		
	}
	
	/**
	 * Returns the user's stored map itself, or null for an unknown user, so changes a caller makes
	 * to it alter later isAuthorizedTo results.
	 */
	public static HashMap<String, Boolean> getAuthorities(String userName){
		return authorities.get(userName);
	}
	
	/**
	 * Used to initialize the authorities.
	 * @param userName The userName for which the authorities will be tested
	 * @param userRoles A list with all userRoles for this user
	 * @param views A HashMap with all views that are available
	 * @param licenceKeyInformation The licence key information used to grant views and commands
	 */
	public static void init(final String userName,final List<String> userRoles,final HashMap<String, ApplicationViewTO> views, final HashMap<String, String> licenceKeyInformation){
        // views is dereferenced here, so a null map fails before any state changes.
        log.trace("entering("+userName+", " + userRoles + ", " + views.size( ) + ")" );

        // check whether current key is a demo key
        String demoKey = licenceKeyInformation.get("demokey");
        // A missing "demokey" entry counts as demo; the comparison ignores case, so "TRUE" also
        // sets the flag and anything else, such as "false", clears it. This must run before
        // createCommandKeyPermissions, which reads the flag.
        isDemoKey = (demoKey == null) || demoKey.equalsIgnoreCase("true");
        log.info("LicenceKey is demoKey: " + isDemoKey);

        // set keys for all views (if they will be shown)
        HashMap<String, Boolean> userAuthorities = new HashMap<String, Boolean>();
        // The new map is registered before it is filled, because the helper methods below fetch it
        // from authorities by user name rather than receiving it.
        authorities.put(userName, userAuthorities);
        for (ApplicationViewTO view: views.values( )) {

            // Any single role shared between the view and the user grants the role part; a view
            // with no roles never passes it.
            boolean permissionRole = false;
            for(String role : view.getRoles()) {
                // contains on the user's role list is an exact, case-sensitive match.
                if (userRoles.contains(role)) {
                    // if permission is already given we don't have to check the other roles
                    permissionRole = true;
                    break;
                }
            }

            // Computed even when no role matched; the stored ".show" key is the AND of both
            // checks, so either check failing hides the view.
            boolean permissionLicenceKey = CATAuthorityGranter.getPermissionForViewFromLicenceKey (licenceKeyInformation, view.getViewID(), view.getConnectionsVersion());

            // store key and given permission
            userAuthorities.put(view.getViewID() + ".show", permissionRole && permissionLicenceKey);

        }

        // custom keys
        CATAuthorityGranter.createButtonKeyPermissions(userName, userRoles, licenceKeyInformation);

        // commandbutton keys
        CATAuthorityGranter.createCommandKeyPermissions(userName, userRoles, licenceKeyInformation);

	}

	/**
	 * Create the command key permissions
	 */
	private static void createCommandKeyPermissions(String userName, List<String> userRoles, HashMap<String, String> licenceKeyInformation) {

        // Configuration general:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Configuration.Services","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Configuration.NotificationConfiguration","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Configuration.NotificationGeneral","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Configuration.LanguageSelector","submit");

        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Administration.GeneralSchedulers","clearAllTasks");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Configuration.GlobalSettings","submit");

        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Administration.OAuthApplications","add");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Administration.OAuthApplications","edit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Administration.OAuthApplications","delete");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Administration.OAuthGadgets","add");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Administration.OAuthGadgets","delete");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Administration.OAuthGadgets","purgeTokens");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Administration.Widgets","add");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Administration.Widgets","delete");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.General.Administration.Widgets","edit");


        // ---

        // Configuration activities:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Activities.Configure","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Activities.Configure.ScheduledTasks","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Activities.Configure.RestrictedFileTypes","submit");

        // ---

        // Configuration blogs:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Blogs.Configure","submit");

        // ---

        // Configuration bookmarks:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Bookmarks.Configure","submit");

        // ---

        // Configuration communities:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Communities.Configure","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Communities.Configure.ScheduledTasks","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Communities.Configure.MediaGallery","submit");

        // ---

        // Configuration files:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Files.Configure","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Files.Configure.MimeTypes","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Files.Configure.RestrictedFileTypes","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Files.Configure.ObjectTypes","export");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Files.Configure.ObjectTypes","import");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Files.Configure.ObjectTypes","importDefaults");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Files.Configure.ObjectTypes","delete");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Files.Configure.ScheduledTasks","submit");

        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Files.ManagePolicies","newPolicy");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Files.ManagePolicies","deletePolicy");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Files.ManagePolicies","edit");

        // ---

        // Configuration forums:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Forums.Configure","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Forums.Configure.ScheduledTasks","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Forums.Configure.RestrictedFileTypes","submit");

        // ---

        // Configuration homepage:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Homepage.Manage","resetWelcomeFlag");

        // ---

        // Configuration metrics:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Metrics.Configure","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Metrics.Configure.ScheduledTasks","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Metrics.Configure.ScheduledTasks","reloadUserAttributes");

        // ---

        // Configuration mobile:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Mobile.Configure","submit");

        // ---

        // Configuration moderation:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Moderation.FlagCategories","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Moderation.Communities","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Moderation.Files","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Moderation.Forums","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Moderation.Blogs","submit");

        // ---

        // Configuration news:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.News.Configure","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.News.Configure.ScheduledTasks","submit");

        // ---

        // Configuration profiles:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Profiles.Configure","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Profiles.Configure.ScheduledTasks","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Profiles.Configure.TypeSettings","submit");

        // ---

        // Configuration search:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Search.Configure","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Search.Configure.Dictionaries","submit");

        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Search.Manage","addTask");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Search.Manage","runTask");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Search.Manage","runBackgroundTask");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Search.Manage","resetTasks");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Search.Manage","updateSANDUser");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Search.Manage","editTask");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Search.Manage","purgeIndex");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Search.Manage","deleteTask");

        // ---

        // Configuration wikis:
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Wikis.Configure","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Wikis.Configure.ScheduledTasks","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Wikis.Configure.MimeTypes","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Wikis.Configure.RestrictedFileTypes","submit");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Wikis.ManagePolicies","newPolicy");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Wikis.ManagePolicies","deletePolicy");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Wikis.ManagePolicies","editTitle");
        CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Wikis.ManagePolicies","editSize");

        // ---

        // Blogs: fix broken URLs
		CATAuthorityGranter.singleCommandPermission(userName,"MainWindow.Features.Blogs.FixBrokenURL","fixBrokenUrls");

	}

	/**
	 * Store a single permission for a command key
	 */
	private static void singleCommandPermission(String userName, String viewName, String actionKey) {
        // Depends only on the demo flag, not on roles or licensed modules. For example, under a
        // demo key "MainWindow.Features.Search.Manage.purgeIndex" yields
        // "MainWindow.Features.Search.Manage.purgeIndex.executeCommand" set to false.
        authorities.get(userName).put(viewName + "." + actionKey + ".executeCommand", !isDemoKey);
	}

	/**
	 * Create the custom button key permissions.
	 */
	private static void createButtonKeyPermissions(String userName, List<String> roles, HashMap<String, String> licenceKeyInformation) {

        // Wikis: delete policies
        CATAuthorityGranter.singleButtonPermission(userName, "MainWindow.Features.Wikis.ManagePolicies", "deletePolicy.show", "ROLE_WIKIS_DELETE", roles);

        // Search: delete tasks
        CATAuthorityGranter.singleButtonPermission(userName, "MainWindow.Features.Search.Manage", "deleteTask.show", "ROLE_SEARCH_DELETE", roles);

        // Files: delete policies
        CATAuthorityGranter.singleButtonPermission(userName, "MainWindow.Features.Files.ManagePolicies", "deletePolicy.show", "ROLE_FILES_DELETE", roles);
	}

	/**
	 * Store a single button permission
	 */
	private static void singleButtonPermission(String userName, String viewName, String actionKey, String role, List<String> roles) {
        // Depends only on the role list. For example,
        // "MainWindow.Features.Wikis.ManagePolicies.deletePolicy.show" is true only if roles
        // contains "ROLE_WIKIS_DELETE", regardless of licence or demo state.
        authorities.get(userName).put(viewName + "." + actionKey, roles.contains(role));
	}


	/**
     * Test granting Access for certain Views.

     * @param viewID String with viewID
     * @param connectionsVersion String with the Connections version the view requires
     * @return boolean true = may show, false = don't show its View
     */
    private static boolean getPermissionForViewFromLicenceKey (HashMap<String, String> licenceKeyInformation, String viewID, String connectionsVersion) {
        // if modules are not defined no view will be granted
        String modules = licenceKeyInformation.get("modules");
        // With no modules entry, every view is hidden, including Log and Preferences.
        if (modules == null || modules.isEmpty()) {
            return false;
        }

        // test this view's required version number with the version of this server
        boolean currentVersionIsYounger = SystemInfo.ConnectionsVersion.isYoungerOrEqualTo(connectionsVersion);
        // The version test runs before any module test, so even an "all" licence cannot show a
        // view whose version check fails.
        if (!currentVersionIsYounger) {
            // do not permit if required version is younger than the current server
            return false;
        }

        // get the licensed modules
        Set<String> split = new java.util.HashSet<String>();
        // Splits on bare commas with no trimming, so "content,features" yields
        // {"content","features"}, but "content, features" yields " features", which matches no
        // module constant.
        for (String mod : modules.split(",")){
            split.add(mod);
        }

        // test 2-1: grant access because *all modules* have been purchased
        if (split.contains(CATLicenseKeyController.LICENSEKEY_MODULE_ALL)) {
            // "all" grants every view that passed the version check, including views outside the
            // tabs tested below.
            return true;
        }

        // test 2-2: always grant access to log and preferences
        if (viewID.contains("MainWindow.Log") || viewID.contains("MainWindow.Preferences")) {
            // Granted for any non-empty module list. The match is by substring anywhere in the
            // viewID, so any view ID containing these texts qualifies.
            return true;
        }

        // test 2-3: grant access to "Content Tab" if licensed
        if (split.contains(CATLicenseKeyController.LICENSEKEY_MODULE_CONTENT)) {
            // Example: modules "content" and viewID "MainWindow.Content.X" return true here. A
            // "MainWindow.Features..." view falls through to the later tests instead.
            if (viewID.contains("MainWindow.Content")) {
                return true;
            }
        }

        // test 2-4: grant access to "Features Tab" if licensed
        if (split.contains(CATLicenseKeyController.LICENSEKEY_MODULE_FEATURES)) {
            // Example: modules "administration,features" and viewID
            // "MainWindow.Features.Files.Configure" skip the content test and return true here.
            if (viewID.contains("MainWindow.Features")) {
                return true;
            }
        }

        // test 2-5: grant access to "Administration Tab" if licensed
        if (split.contains(CATLicenseKeyController.LICENSEKEY_MODULE_ADMINISTRATION)) {
            // One module covers two view prefixes: both General and UserManagement views are
            // granted by "administration".
            if (viewID.contains("MainWindow.General") || viewID.contains("MainWindow.UserManagement")) {
                return true;
            }
        }

        // no licensed module covers this view
        return false;
    }

    /**
     * Drops the user's whole permission map, so afterwards every isAuthorizedTo call for that user
     * returns false until init runs again. The shared demo flag is left unchanged.
     */
    public static void removeAuthorization(String userName) {

        // Removing a user that has no entry has no effect.
        CATAuthorityGranter.authorities.remove(userName);

    }

}
