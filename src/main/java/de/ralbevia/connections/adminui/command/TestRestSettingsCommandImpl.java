/*
 * Tests whether the REST settings work for each application area by creating, changing and then
 * removing throwaway content in each one, and returns a table of results. execute checks the
 * requesting user and copies the run's credentials into instance fields, which every private test
 * method reads. If a cloud instance is given, execute configures the cloud factories with it. It
 * then calls the test methods one after another, and each returns a three-cell row of area name,
 * HTML status and HTML details. Every test method picks its REST service the same way: the cloud
 * factory if it has been initialized, otherwise the default factory when the database user is
 * used, otherwise the credential-taking overloads of RestServiceFactoryImpl. After the tests,
 * execute writes one change-log entry and returns the table.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.activities.ActivityServiceMBeanService;
import de.ralbevia.connections.adminui.service.activities.TrashCollectionServiceMBeanService;
import de.ralbevia.connections.adminui.service.blogs.BlogsAdminMBeanService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesAdminServiceMBeanService;
import de.ralbevia.connections.adminui.service.rest.ActivitiesRestService;
import de.ralbevia.connections.adminui.service.rest.BlogsRestService;
import de.ralbevia.connections.adminui.service.rest.CommunitiesRestService;
import de.ralbevia.connections.adminui.service.rest.FilesRestService;
import de.ralbevia.connections.adminui.service.rest.ForumsRestService;
import de.ralbevia.connections.adminui.service.rest.ProfilesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactoryImpl;
import de.ralbevia.connections.adminui.service.rest.WikisRestService;
import de.ralbevia.connections.adminui.service.wikis.WikisLibrariesMBeanService;
import de.ralbevia.connections.adminui.shared.command.DeletePurgeRestoreCommand;
import de.ralbevia.connections.adminui.shared.command.DeletePurgeRestoreCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.preferences.TestRestSettingsCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.TestRestSettingsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEntryTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;
import de.ralbevia.connections.adminui.shared.utils.Utils;
import de.ralbevia.connections.adminui.utils.impersonation.ActivitiesImpersonationHelper;
import de.ralbevia.connections.adminui.utils.impersonation.BlogsImpersonationHelper;
import de.ralbevia.connections.adminui.utils.impersonation.WikisImpersonationHelper;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each lookup. execute writes the per-run
 * fields username, password, logUser and useDatabaseUser, and the test methods read them, so one
 * instance should serve one run at a time.
 */
@Service
@Scope("prototype")
public class TestRestSettingsCommandImpl implements Procedure<TestRestSettingsCommand, TestRestSettingsCommandReturnValue> {

	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	@Autowired
	private SystemControlService applicationModelService;
	@Autowired
	private ConfigurationService configurationService;
	/**
	 * testBlogsREST removes the test blog through this MBean service, after blogsModelService has
	 * looked up the blog's org id.
	 */
	@Autowired
	private BlogsAdminMBeanService blogsAdminMBeanService;
	@Autowired
	private BlogsModelService blogsModelService;
	@Autowired
	private ActivitiesModelService activitiesModelService;
	@Autowired
	private ProfilesModelService profilesModelService;
	@Autowired
	private CommunitiesModelService communitiesModelService;
	/**
	 * testCommunityREST uses this MBean service to create the community only when creating it over
	 * REST returned null.
	 */
	@Autowired   
	private CommunitiesAdminServiceMBeanService communitiesAdminServiceMBeanService;
	/**
	 * testFilesREST looks up the REST user's file library here and needs exactly one match.
	 */
	@Autowired
	private FilesModelService filesModelService;
	/**
	 * Both the Communities and Forums tests reuse this delete/purge/restore procedure in
	 * clear-trash mode to remove test forums, and treat a non-empty error message as failure.
	 */
	@Autowired
	private DeletePurgeRestoreCommandImpl<ForumTO> fetchForumsCommandImpl;
	/**
	 * Lists the forums attached to the test community so they can be purged after the community is
	 * deleted.
	 */
	@Autowired
	private ForumModelService forumsModelService;
	/**
	 * testWikisREST deletes the test wiki through this MBean service, not over REST.
	 */
	@Autowired
	private WikisLibrariesMBeanService wikisLibraryMBeanService;

	/**
	 * When useDatabaseUser is false, the test methods cast this bean to RestServiceFactoryImpl to
	 * reach the overloads that take a username and password. If the bean is another class, the
	 * ClassCastException lands in each method's creation catch and is reported as a failed
	 * creation.
	 */
	@Autowired
	@Qualifier("restServiceFactory")
    private RestServiceFactory restServiceFactory;
   
	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * username and password are used only when useDatabaseUser is false, and are set from the
	 * command at the start of execute.
	 */
	private String username;
	private String password;
	/**
	 * Passed as the log user on the forum-removal commands in the Communities and Forums tests.
	 */
	private String logUser = "";
	/**
	 * Defaults to true and is overwritten from the command before any test runs. If execute fails
	 * before that point, the audit text still reads this value, so a first run that fails early
	 * logs "database user".
	 */
	private boolean useDatabaseUser = true;

	/**
	 * activityServiceMBeanService and actTrashService delete and purge the test activity when the
	 * cloud factory is not initialized.
	 */
	@Autowired
    private ActivityServiceMBeanService activityServiceMBeanService;
	@Autowired
	
    private TrashCollectionServiceMBeanService actTrashService;

	/**
	 * hasBeenInitialized() on this factory decides the cloud path in every test method. execute
	 * initializes it only when the command carries a cloud instance.
	 */
	@Autowired
	protected CloudRestServiceFactory cloudRestServiceFactory;
	
	/**
	 * execute casts this bean to CloudService so it can receive the cloud instance, and the
	 * Communities test passes it to the cloud communities REST service.
	 */
	@Autowired
	@Qualifier("cloudCommunitiesModelService")
	private CommunitiesModelService cloudCommunitiesModelService;


	/**
	 * Runs the whole test run and never throws for a failing test. Every failure is turned into a
	 * row, so the caller always gets the header row plus at least one result row.
	 */
	@Override
	public TestRestSettingsCommandReturnValue execute(TestRestSettingsCommand command) throws SharedException {
		TestRestSettingsCommandReturnValue result = new TestRestSettingsCommandReturnValue();
		List<String[]> testResults = new ArrayList<String[]>();
		// The header row fixes the three-column layout, and every row added later is a String[3]
		// in the same order.
		testResults.add(new String[]{"Test","Status","Details"});
		
		CloudInstanceTO cloudInstance = command.getCloudInstance();
		// Records whether ProgressState messages have begun, so the outer catch calls finish only
		// for a run that actually started progress.
		boolean progressStarted = false;
		
		try {

			// An empty logged-in user aborts before any progress message is sent. The outer catch
			// then adds an "Initializing" row and skips finish, because progressStarted is still
			// false. A null user throws NullPointerException here and takes the same path.
			if (command.getLoggedInUser().isEmpty()) {
				throw new java.lang.Exception("Please set a log-user for testing!");
			}
			ProgressState.setProgressMessage(command.getLoggedInUser(), "Start testing REST settings...");
			progressStarted = true;
			
			// These fields must be set before the first test runs, because every test method reads
			// them to choose and authenticate its REST service.
			useDatabaseUser = command.isUseDatabaseUser();
			username = command.getUsername();
			password = command.getPassword();		
			logUser = command.getLogUser();			
	
			// With a cloud instance, both the REST factory and the cloud communities model service
			// get it. From then on hasBeenInitialized() makes the test methods take the cloud
			// path.
			if (cloudInstance != null) {
				cloudRestServiceFactory.setCloudInstanceTO(cloudInstance);
				((CloudService)cloudCommunitiesModelService).setCloudInstanceTO(cloudInstance);
			}

			if (useDatabaseUser) {
				log.info("Testing REST interface with database user.");
			} else {
				log.info("Testing REST interface with user "+username);
			}
	
			
			// The handler is built with fixed host and target names, and only the Activities test
			// uses it, passing it to postActivityNode.
			CopyProcessOldToNewHandler oldToNewHandler = new CopyProcessOldToNewHandler("invalid_hostname", "invalid_targetname");
			
			// Each area runs in its own try, so an unexpected exception in one area becomes a red
			// "failed" row for that area and the later areas still run.
			try {
				ProgressState.addProgressMessage(command.getLoggedInUser(), "Testing Activities...");
				String[] r = testActivitiesREST(oldToNewHandler);
				testResults.add(r);
				ProgressState.addProgressMessage(command.getLoggedInUser(), "Done testing Activities");
	
			} catch (Exception e) {
				String[] ret = new String[3];
				ret[0] = "Activities";
				ret[1] = "<div style='color:red'>failed</div>";
				ret[2] = "Unexpected exception while testing: " + e.getMessage(); //$NON-NLS-1$
				testResults.add(ret);
	
				log.error(e.getMessage(), e);
			}
			
			// Blogs, Files, Forums, Profiles and Wikis run only without a cloud instance. A cloud
			// run therefore returns three rows: the header, Activities and Communities.
			if (cloudInstance==null) {
				try {
					ProgressState.addProgressMessage(command.getLoggedInUser(), "Testing Blogs...");
					String[] r = testBlogsREST();
					testResults.add(r);
					ProgressState.addProgressMessage(command.getLoggedInUser(), "Done testing Blogs");
				} catch (Exception e) {
					String[] ret = new String[3];
					ret[0] = "Blogs";
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] = "Unexpected exception while testing: " + e.getMessage(); //$NON-NLS-1$
					testResults.add(ret);
		
					log.error(e.getMessage(), e);
				}
	
			}

			try {
				ProgressState.addProgressMessage(command.getLoggedInUser(), "Testing Communities...");
				String[] r = testCommunityREST();
				testResults.add(r);
				ProgressState.addProgressMessage(command.getLoggedInUser(), "Done testing Communities");
			} catch (Exception e) {
				String[] ret = new String[3];
				ret[0] = "Communities";
				ret[1] = "<div style='color:red'>failed</div>";
				ret[2] = "Unexpected exception while testing: " + e.getMessage(); //$NON-NLS-1$
				testResults.add(ret);
	
				log.error(e.getMessage(), e);
			}
	
			// testFilesREST declares throws Exception and leaves most of its steps outside a try.
			// An exception from those steps reaches this catch and is reported as "Unexpected
			// exception while testing".
			if (cloudInstance==null) {
				try {
					ProgressState.addProgressMessage(command.getLoggedInUser(), "Testing Files...");
					String[] r = testFilesREST();
					testResults.add(r);
					ProgressState.addProgressMessage(command.getLoggedInUser(), "Done testing Files");
				} catch (Exception e) {
					String[] ret = new String[3];
					ret[0] = "Files";
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] = "Unexpected exception while testing: " + e.getMessage(); //$NON-NLS-1$
					testResults.add(ret);
		
					log.error(e.getMessage(), e);
				}
			}
			
			if (cloudInstance==null) {				
				try {
					ProgressState.addProgressMessage(command.getLoggedInUser(), "Testing Forums...");
					String[] r = testForumsREST();
					testResults.add(r);
					ProgressState.addProgressMessage(command.getLoggedInUser(), "Done testing Forums.");
				} catch (Exception e) {
					String[] ret = new String[3];
					ret[0] = "Forums";
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] = "Unexpected exception while testing: " + e.getMessage(); //$NON-NLS-1$
					testResults.add(ret);
		
					log.error(e.getMessage(), e);
				}
			}
			
			if (cloudInstance==null) {				
				try {
					ProgressState.addProgressMessage(command.getLoggedInUser(), "Testing Profiles...");
					String[] r = testProfilesREST();
					testResults.add(r);
					ProgressState.addProgressMessage(command.getLoggedInUser(), "Done testing Profiles");
				} catch (Exception e) {
					String[] ret = new String[3];
					ret[0] = "Profiles";
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] = "Unexpected exception while testing: " + e.getMessage(); //$NON-NLS-1$
					testResults.add(ret);
		
					log.error(e.getMessage(), e);
				}
			}
			
			
			if (cloudInstance==null) {
				try {
					ProgressState.addProgressMessage(command.getLoggedInUser(), "Testing Wikis...");
					String[] r = testWikisREST();
					testResults.add(r);
					ProgressState.addProgressMessage(command.getLoggedInUser(), "Done testing Wikis");
				} catch (Exception e) {
					String[] ret = new String[3];
					ret[0] = "Wikis";
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] = "Unexpected exception while testing: " + e.getMessage(); //$NON-NLS-1$
					testResults.add(ret);
		
					log.error(e.getMessage(), e);
				}
			}
			
			// finish runs here only on the normal path. If an exception escapes to the outer
			// catch, finish is called there instead.
			ProgressState.addProgressMessage(command.getLoggedInUser(), "Finished testing REST settings.");
			// This is reached only when no exception escaped to the outer catch. On the
			// "Initializing" path, finish is called there once progress messages have started.
			ProgressState.finish(command.getLoggedInUser());
		} catch (Exception e) {
			// Only errors before the first test can reach this catch, because each test has its
			// own catch. These are the empty-user check, the progress call, the credential copy
			// and the cloud setup.
			if (progressStarted) {
				ProgressState.finish(command.getLoggedInUser());
			}
			String[] ret = new String[3];
			ret[0] = "Initializing";
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] = "Unexpected exception while initializing the testing procedure: " + e.getMessage(); //$NON-NLS-1$
			testResults.add(ret);

			log.error(e.getMessage(), e);
		}
		
		
		// Without a cloud instance this gives "Preferences - Installation - Test REST Settings";
		// with one, "Preferences - Cloud - Test REST Settings".
		String desc = "Preferences - " + (cloudInstance==null ? "Installation" : "Cloud") + " - Test REST Settings";
		// For an installation run the info names either "database user" or the username. For a
		// cloud run it reads "Tested TEST settings for  Cloud <host> - <admin>", with two spaces
		// after "for" because the literal starts with a space.
		String info = "Tested TEST settings for " + (cloudInstance==null ? (useDatabaseUser ? "database user" : username) : " Cloud " + cloudInstance.getHostName() + " - "+cloudInstance.getAdministratorUsername());

		// The change-log entry is written even when initialization failed, using the command's log
		// user, the current time and an empty string for the fourth argument.
		applicationLoggingService.logChanges(desc, command.getLogUser(), new Date(), "", info);

		result.setTestResult(testResults);
		return result;
	}



	/**
	 * Builds the Activities row in four steps: create the service and impersonation helper, post a
	 * timestamped activity, post one entry into it, then delete it. Each failing step returns at
	 * once with the details gathered so far.
	 */
	private String[] testActivitiesREST(CopyProcessOldToNewHandler oldToNewHandler) {
		log.trace("entering");
		String[] ret = new String[3];
		ret[0] = "Activities";
		
		ActivitiesRestService activitiesRestService = null;
		ActivitiesImpersonationHelper helper = null;
		
		
		
		try {
			try {
				// The factory is chosen in a fixed order: cloud first, then the default factory
				// for the database user, then the credential overload. Every other test method
				// repeats this order.
				if (cloudRestServiceFactory.hasBeenInitialized()) {
					activitiesRestService = cloudRestServiceFactory.createActivitiesRestService();
				} else if (useDatabaseUser) {
					activitiesRestService = restServiceFactory.createActivitiesRestService();
				} else {
					activitiesRestService = ((RestServiceFactoryImpl)restServiceFactory).createActivitiesRestService(username, password);
				}
				// A null service is reported as failed before getRESTUser is called on it.
				if (activitiesRestService == null) {
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] = "ActivitiesRestService is null.";
					return ret;				
				}
				
				helper = new ActivitiesImpersonationHelper(activitiesRestService.getRESTUser());
			}

			catch (Exception e) {
				log.error(e.getMessage(), e);
				ret[1] = "<div style='color:red'>failed</div>";
				ret[2] = "Could not create ActivitiesRestService: " + e.getMessage(); //$NON-NLS-1$
				return ret;
			}
			// The details cell is assigned here, not appended to, and later steps append their
			// progress with "<br>" separators.
			ret[2] = "Initialized RestService...<br>"; //$NON-NLS-1$

			ActivityTO testActivity = new ActivityTO();
			// The millisecond timestamp gives each run a distinct activity name, so earlier
			// leftovers do not clash with this one.
			String blogName = "CAT interface Test - REST - " + System.currentTimeMillis();; 
			testActivity.setName(blogName);

			ActivityTO postedBlog = null;
			try {
				postedBlog = activitiesRestService.postActivity(testActivity, helper);
				if (postedBlog == null) {
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] += "An error happened while posting Activity '" + blogName + "'. Check the serverlogs on TRACE for more information.";
					return ret;
				}
			} catch (Exception e) {
				log.error(e);
				ret[1] = "<div style='color:red'>failed</div>";
				ret[2] += "Could not post Activity '" + blogName + "' because of " + e.getMessage(); //$NON-NLS-1$
				return ret;
			}
			
			ret[2] += "Posted Activity " + blogName +"...<br>"; //$NON-NLS-1$

			
			ActivityEntryTO entry = new ActivityEntryTO();
			entry.setName("First entry to REST-Activity");
			entry.setContent("<p>This is test-content for a test-blog.</p>");
			
			ActivityNodeTO postedEntry = null;
			try {
				// The entry is posted under the uid of the activity the server returned, not the
				// locally built TO.
				postedEntry = activitiesRestService.postActivityNode(postedBlog.getUid(), entry, oldToNewHandler, helper);				
				if (postedEntry == null) {
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] += "An error happened while posting the test-Activityentry. Check the serverlogs on TRACE for more information.";
					return ret;
				}
			} catch (Exception e) {
				ret[1] = "<div style='color:red'>failed</div>";
				ret[2] += "Could not post entry 'First entry to REST-Activity' because of " + e.getMessage(); //$NON-NLS-1$
				log.error(e);
				return ret;
			}
			
			ret[2] += "Posted activity entry '" + entry.getName() + "'...<br>"; //$NON-NLS-1$

			
			// Delete Activity
			try {
				// On the cloud path the activity is deleted over REST, and an empty returned
				// string means success. Any other text is shown as the reason and marks the test
				// failed.
				if (cloudRestServiceFactory.hasBeenInitialized()) {
					String result = activitiesRestService.deleteActivity(postedBlog.getUid());
					if (result.isEmpty()) {
						ret[1] = "<div style='color:green'>succeeded</div>";
						ret[2] += "<br>Successfully deleted Test-Activity.";
					} else {
						ret[1] = "<div style='color:red'>failed</div>";
						ret[2] += "<br>Could not delete Test-Activity: " + result;
					}
				} else {
					// On the installation path the activity is fetched by uid and deleted through
					// the MBean. A non-empty result vector counts as failure and is thrown into
					// the catch below.
					Vector<Object> activities = new Vector<>();
					activities.add(activityServiceMBeanService.fetchActivityById(postedBlog.getUid()));
					
					Vector<Object> deleteActivitiesResult = activityServiceMBeanService.deleteActivities(activities);
					if (!deleteActivitiesResult.isEmpty()) {
						throw new Exception("MBean could not delete activity.");
					}
					String result = "Successfully deleted Test-Activity.";
					
					// The purge note is added only when purgeTrash returns an empty vector. A
					// non-empty result leaves out the note but still reports succeeded.
					Vector purged = actTrashService.purgeTrash(activities);
					if (purged.isEmpty()) {
						result+= "<br>Successfully purged Test-Activity.";
					}

					ret[1] = "<div style='color:green'>succeeded</div>";
					ret[2] += result;
				}
			} catch (Exception e) {
				// A failed delete still reports green, because creating the activity and its entry
				// already worked. The details ask the user to delete the leftover activity by
				// hand.
				ret[1] = "<div style='color:green'>succeeded</div>";
				ret[2] += "Could not delete Test-Activity '" + blogName + "' because of " + e.getMessage() + ". The activity delete operation is performed via an MBean-Command, not via REST. Please delete the test-activity manually.";
				log.error(e);
				return ret;
			}			
			
		} catch (Exception e) {
			// Catches anything the step-level catches missed and appends its message to the
			// details gathered so far.
			log.error(e);
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += e.getMessage(); //$NON-NLS-1$
		}
		
		log.trace("leaving");
		
		return ret;
	}	
	
	

	
	/**
	 * Same flow as the Activities test, for Blogs: create the service and helper, post a
	 * timestamped blog, post one entry, then delete it. Posting is over REST, and deletion goes
	 * through the Blogs admin MBean.
	 */
	private String[] testBlogsREST() {
		log.trace("entering");
		String[] ret = new String[3];
		ret[0] = "Blogs";
		try {
			
			BlogsRestService blogsRestService = null;
			BlogsImpersonationHelper helper = null;
			
			try {
				if (cloudRestServiceFactory.hasBeenInitialized()) {
					blogsRestService = cloudRestServiceFactory.createBlogsRestService();
				} else if (useDatabaseUser) {
					blogsRestService = restServiceFactory.createBlogsRestService();
				} else {
					blogsRestService = ((RestServiceFactoryImpl)restServiceFactory).createBlogsRestService(username, password);
				}
				if (blogsRestService == null) {
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] = "BlogsRestService is null.";
					return ret;				
				}
				
				// The impersonation helper is built from the REST user and is needed only for
				// posting the entry, not for posting the blog itself.
				helper = new BlogsImpersonationHelper(blogsRestService.getRESTUser());
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				ret[1] = "<div style='color:red'>failed</div>";
				ret[2] = "Could not create BlogsRestService because of " + e.getMessage();
				return ret;
			}
			ret[2] = "Initialized RestService...<br>"; //$NON-NLS-1$

			BlogTO testBlog = new BlogTO();
			String blogName = "CAT interface Test - REST - " + System.currentTimeMillis();; 
			testBlog.setName(blogName);

			BlogTO postedBlog = null;
			try {
				postedBlog = blogsRestService.postBlog(testBlog);
				if (postedBlog == null) {
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] += "An error happened while posting Blog '" + blogName + "'. Check the serverlogs on TRACE for more information.";
					return ret;
				}
			} catch (Exception e) {
				log.error(e);
				ret[1] = "<div style='color:red'>failed</div>";
				ret[2] += "Could not post Blog '" + blogName + "' because of " + e.getMessage();
				return ret;
			}
			
			ret[2] += "Posted blog " + blogName +"...<br>"; //$NON-NLS-1$

			
			BlogEntryTO entry = new BlogEntryTO();
			entry.setName("First entry to REST-Blog");
			entry.setText("<p>This is test-content for a test-blog.</p>");
			
			BlogEntryTO postedEntry = null;
			try {
				// The entry is addressed by the posted blog's handle, while the delete below uses
				// its uid.
				postedEntry = blogsRestService.postBlogEntry(postedBlog.getHandle(), entry, helper);				
				if (postedEntry == null) {
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] += "An error happened while posting the test-Blogentry. Check the serverlogs on TRACE for more information.";
					return ret;
				}
			} catch (Exception e) {
				ret[1] = "<div style='color:red'>failed</div>";
				ret[2] += "Could not post entry 'First entry to REST-Blog' because of " + e.getMessage(); //$NON-NLS-1$
				log.error(e);
				return ret;
			}
			
			ret[2] += "Posted blogentry '" + entry.getName() + "'...<br>"; //$NON-NLS-1$

			
			// Delete Blog
			try {
				// The blog's org id is read from the model service first, because the MBean delete
				// needs both the uid and the org id. The MBean's returned text is appended to the
				// details as it is.
				String orgId = blogsModelService.getOrgId(postedBlog.getUid());
				String result = blogsAdminMBeanService.deleteWeblog(postedBlog.getUid(), orgId);
				log.trace(result);
				ret[1] = "<div style='color:green'>succeeded</div>";
				ret[2] += result;
			} catch (Exception e) {
				// As in the Activities test, a failed delete keeps the green status, because the
				// REST part worked, and asks for manual removal.
				ret[1] = "<div style='color:green'>succeeded</div>";
				ret[2] += "Could not delete Test-Blog '" + blogName + "' because of " + e.getMessage() + ". The blog delete operation is performed via an MBean-Command, not via REST. Please delete the test-blog manually.";
				log.error(e);
				return ret;
			}			
			
		} catch (Exception e) {
			log.error(e);
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += e.getMessage(); //$NON-NLS-1$
		}
		
		log.trace("leaving");
		
		return ret;
	}

	
	
	/**
	 * Checks Profiles by finding the REST user, then adding one tag to that user and deleting it
	 * again. The test succeeds only if both calls return an empty string.
	 */
	private String[] testProfilesREST() {
		String[] ret = new String[3];
		ret[0] = "Profiles";
		
		ProfilesRestService profilesRestService;
		try {
			if (cloudRestServiceFactory.hasBeenInitialized()) {
				profilesRestService = cloudRestServiceFactory.createProfilesRestService();
			} else if (useDatabaseUser) {
				profilesRestService = restServiceFactory.createProfilesRestService();
			} else {
				profilesRestService = ((RestServiceFactoryImpl)restServiceFactory).createProfilesRestService(username, password);
			}
		} catch (Exception e) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] = "Could not create ProfilesRestService: " + e.getMessage(); //$NON-NLS-1$
			log.error(e.getMessage(), e);
			return ret;
		}
		ret[2] = "Initialized ProfilesRestService...<br>"; //$NON-NLS-1$
	
			// This call and the tag calls' results are not guarded here, so an exception from
			// getRESTUser propagates to execute's per-test catch.
			MemberTO m = profilesRestService.getRESTUser();
			if (m == null) {
				ret[1] = "<div style='color:red'>failed</div>";
				ret[2] += "Could not find the REST-User in the profiles database.";
				return ret;
			}
			ret[2] += "Found REST-User in Profiles database...<br>"; //$NON-NLS-1$
		
			List<TagTO> testTags = new ArrayList<TagTO>();
			// The tag gets a fixed id and a timestamped name, and both its source and target point
			// at the REST user's uuid, so the user tags itself.
			TagTO testTag = new TagTO("12345", "interfaceTest"+System.currentTimeMillis());
			testTag.getSource().setUid(m.getUuid());
			testTag.getTarget().setUid(m.getUuid());
			testTags.add(testTag);
			
			try {
				String addTags = profilesRestService.addTags(m.getUuid(), testTags);
				log.trace("addTags returned : "+addTags);
				// An empty string means success. Any other text is the error shown to the user,
				// and deleting the tag is then skipped.
				if (!addTags.equals("")) {
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] += "Could not add tags: " + addTags; //$NON-NLS-1$
					return ret;
				}

				ret[2] += "Added tags " + testTags + " to REST-User...<br>"; //$NON-NLS-1$

				

				
				// The same tag list is passed to deleteTags, so the tag added above is the one
				// removed.
				String deleteTags = profilesRestService.deleteTags(testTags);
				log.trace("deleteTags returned : "+deleteTags);
				if (!deleteTags.equals("")) {
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] += "Could not delete tags: " + deleteTags; //$NON-NLS-1$
					return ret;
				}

				ret[2] += "Deleted tags " + testTags + " from REST-User...<br>"; //$NON-NLS-1$


				
				ret[1] = "<div style='color:green'>succeeded</div>";
				ret[2] += "Test complete.";
				
			} catch (Exception e) {
				ret[1] = "<div style='color:red'>failed</div>";
				ret[2] += e.getMessage(); //$NON-NLS-1$
				log.error(e.getMessage(), e);
			}
		

		return ret;
	}
	
	
	
	
	/**
	 * Checks Files by uploading a test file to the REST user's library, then deleting and purging
	 * it. Only service creation is guarded here, and exceptions from the later steps propagate to
	 * execute.
	 */
	private String[] testFilesREST() throws Exception {
		String[] ret = new String[3];
		ret[0] = "Files";
		
		FilesRestService filesRestService;
		try {
			if (cloudRestServiceFactory.hasBeenInitialized()) {
				filesRestService = cloudRestServiceFactory.createFilesRestService();
			} else if (useDatabaseUser) {
				filesRestService = restServiceFactory.createFilesRestService();
			} else {
				filesRestService = ((RestServiceFactoryImpl)restServiceFactory).createFilesRestService(username, password);
			}
		} catch (Exception e) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] = "Could not create FilesRestService: " + e.getMessage(); //$NON-NLS-1$
			log.error(e.getMessage(), e);
			return ret;
		}
		ret[2] = "Initialized RestService...<br>"; //$NON-NLS-1$
		
		
		// get REST user from Profiles model
		MemberTO restUser = filesRestService.getRESTUser();
		if (restUser == null) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += "Could not find the REST-User in the profiles database.";
			return ret;
		}
		ret[2] += "Found REST-User in Profiles database...<br>"; //$NON-NLS-1$
				


		// get file library for REST user
		List<FilterTO> filters = new ArrayList<FilterTO>();
		FilterTO f = new FilterTO();
		filters.add(f);
		// The library is searched with a single filter whose value is the REST user's toString().
		f.put("memberNameEmail", restUser.toString());
		List<LibraryTO> lib =  filesModelService.getLibraries(filters, null, 0, 0, "ASC", "name", false);
		// Exactly one library must match. For example, 0 matches reports "Could not find a file
		// library" and 2 matches reports "several possible" matches, and neither case touches any
		// file.
		if (lib.size()==0) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += "Could not find a file library for the REST-user " + restUser.getName();
			return ret;
		} else if (lib.size()>1) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += "Found several possible file library matches for the REST-user. Could not start testing.";
			return ret;
		}
		
		LibraryTO restUserLibrary = lib.get(0);
		ret[2] += "Found file library of REST-User...<br>"; //$NON-NLS-1$
		
		// upload to file library of REST user
		FileTO uploadedFile = filesRestService.uploadFile(Utils.convertTo844412String(restUserLibrary.getUid()), "test.txt");
		if (uploadedFile == null) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += "Failed to upload test-file";
			return ret;
		}
		// The creator is set on the returned file before the delete and purge calls receive it.
		uploadedFile.setCreator(restUser);
		ret[2] += "Uploaded testfile 'test.txt' to REST-User...<br>"; //$NON-NLS-1$
		
		// delete uploaded file
		String delete = filesRestService.deleteFile(uploadedFile);
		if (!delete.equals("")) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += "Failed to delete test-file: " + delete;
			return ret;
		}
		ret[2] += "Deleted testfile 'test.txt'...<br>"; //$NON-NLS-1$

		// purge deleted file
		String purge = filesRestService.purgeFile(uploadedFile);
		if (!purge.equals("")) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += "Failed to purge test-file: " + purge;
			return ret;
		}
		ret[2] += "Purged testfile 'test.txt'...<br>"; //$NON-NLS-1$
		
		ret[1] = "<div style='color:green'>succeeded</div>";
		ret[2] += "Test complete.";
		
		return ret;
	}
	
	
	
	
	/**
	 * Checks Communities by creating a timestamped community, adding a tag, deleting it twice, and
	 * then clearing its forums from trash. Creation falls back to the admin MBean when REST
	 * returns null.
	 */
	private String[] testCommunityREST() {
		String[] ret = new String[3];
		ret[0] = "Communities";
		
		CommunitiesRestService communitiesRestService = null;
		try {
			if (cloudRestServiceFactory.hasBeenInitialized()) {
				communitiesRestService = cloudRestServiceFactory.createCommunitiesRestService(cloudCommunitiesModelService);
			} else if (useDatabaseUser) {
				communitiesRestService = restServiceFactory.createCommunitiesRestService(communitiesModelService);
			} else {
				communitiesRestService = ((RestServiceFactoryImpl)restServiceFactory).createCommunitiesRestService(username, password, communitiesModelService);
			}
		} catch (Exception e) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] = "Could not create CommunitiesRestService: " + e.getMessage(); //$NON-NLS-1$
			log.error(e.getMessage(), e);
			return ret;
		}
		ret[2] = "Initialized RestService...<br>"; //$NON-NLS-1$
		
		CommunityTO c = null;
		// Because rest is always true, REST creation is always tried first, and the failure
		// message at the end always says "REST.".
		boolean rest = true;
		String communityName = "CAT interface Test - REST - " + System.currentTimeMillis();
		try {
			
			if (rest) {
				c = communitiesRestService.createCommunity(communityName, "Testcommunity generated to verify REST functionality.", null, new ArrayList());
			}
			if (c==null) {
				if (rest) {
					ret[2] += "Creating a community via REST did not work. Trying MBean...<br>";
				}
				// The MBean fallback creates the community by the REST user's e-mail when one is
				// set, otherwise by its profile uid. The community is then re-read by name so the
				// rest of the test has a TO to work with.
				MemberTO restUser = communitiesRestService.getRESTUser();
				if (restUser.getEmail() != null && !restUser.getEmail().isEmpty()) {
					communitiesAdminServiceMBeanService.createCommunityWithEmail(communityName, restUser.getEmail(), 1, new HashSet(), null);
				} else {
					communitiesAdminServiceMBeanService.createCommunityWithLoginName(communityName, restUser.getProfUid(), 1, new HashSet(), null);					
				}

				c = communitiesModelService.getCommunity("name", communityName);
			}

			if (c!=null) {
				ret[2] += "Created Community '" + communityName +"'...<br>";
				MemberTO restUser = communitiesRestService.getRESTUser();
				// The REST user is attached as the community's single member with the owner role
				// before tags are added.
				restUser.setRole("owner");
				List<MemberTO> members = new ArrayList<MemberTO>();
				members.add(restUser);

				c.setMembers(members);

				List<TagTO> tags = new ArrayList<TagTO>();
				tags.add(new TagTO("4711", "rest-test"));
			
				String addTags = communitiesRestService.addTagsToCommunity(c, tags);
				// A tag failure marks the row failed but does not stop the test, so the community
				// is still deleted.
				if (!addTags.isEmpty()) {
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] += "Could not add tags: " + addTags; //$NON-NLS-1$
				} else {
					ret[2] += "Added tag 'rest-test' to community...<br>"; //$NON-NLS-1$
				}
	
				
				String error = communitiesRestService.deleteCommunity(c);
				if (error.isEmpty()) {
					
					// The green status is set only if the tag step left ret[1] empty. A red status
					// from the tag failure is therefore kept even when the delete succeeds.
					if (ret[1]==null || ret[1].isEmpty()) {
						ret[1] = "<div style='color:green'>succeeded</div>";
					}
					// 2nd delete will purge the community
					error = communitiesRestService.deleteCommunity(c);
					if (error.isEmpty()) {
						ret[2] += "Deleted and purged Community '" + communityName +"'...<br>Test complete.";
					} else {
						ret[2] += "Deleted Test Community '"+communityName+"', but could not purge the community: " + error + "<br>";						
					}					
				} else {
					ret[1] = "<div style='color:red'>failed</div>";
					ret[2] += "Could not delete the testcommunity '" + communityName + "': " + error + ".<br>";
				}

				
				// The forum cleanup runs whether or not the delete worked. A cleanup failure only
				// appends a note asking for a manual purge and leaves the status unchanged.
				try {
					List<ForumGeneralTO> communityForums = forumsModelService.getForumsForCommunity(c);
					
					DeletePurgeRestoreCommand<ForumTO> command = new DeletePurgeRestoreCommand<ForumTO>();
					command.setMode(DeletePurgeRestoreCommand.MODE_CLEAR_TRASH);
					command.getFeatures().addAll(communityForums);
					command.setLogComment("Purging the forums that have been deleted by deleting the community");
					// The ternary condition is the literal true, so this always yields
					// "Preferences - Installation - Test REST".
					command.setLogDescription("Preferences - " + (true ? "Installation" : "Cloud") + " - Test REST");
					command.setLogUser(logUser);
					
					DeletePurgeRestoreCommandReturnValue result = fetchForumsCommandImpl.execute(command);
					if (!result.getErrorMessage().isEmpty()) {
						throw new Exception(result.getErrorMessage());
					}
				} catch (Exception e) {
					ret[2] += "<br>Could not purge the test community forum '"+communityName+"': " + e.getMessage()+". Please purge the forum manually.<br>";
				}
			} else {
				ret[1] = "<div style='color:red'>failed</div>";
				ret[2] += "Could not create the test-community via " + (rest ? "REST." : "MBeans.");
			}
		} catch (Exception e) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += e.getMessage();
			log.error(e.getMessage(), e);
		}
		return ret;
	}
	
	
	
	/**
	 * Checks Forums by posting a timestamped forum over REST and then removing it through the
	 * clear-trash procedure. The test succeeds only if both steps work.
	 */
	private String[] testForumsREST() {
		String[] ret = new String[3];
		ret[0] = "Forums";
		
		// The details start with this line and every later message is appended, so a creation
		// failure is shown after "Creating ForumsRestService...".
		ret[2] = "Creating ForumsRestService...<br>";
		
		ForumsRestService forumsRestService;
		try {
			if (cloudRestServiceFactory.hasBeenInitialized()) {
				forumsRestService = cloudRestServiceFactory.createForumsRestService();
			} else if (useDatabaseUser) {
				forumsRestService = restServiceFactory.createForumsRestService();
			} else {
				forumsRestService = ((RestServiceFactoryImpl)restServiceFactory).createForumsRestService(username, password);
			}
		} catch (Exception e) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += "Could not create ForumsRestService: " + e.getMessage();
			log.error(e.getMessage(), e);
			return ret;
		}
		
		ForumGeneralTO forum = new ForumGeneralTO();
		forum.setName("CAT interface Test - REST - " + System.currentTimeMillis());
		forum.setDescription("Forum created to test whether the Forums REST API works.");
		ForumGeneralTO postedForum = null;
		
		ret[2] += "Posting Test-Forum...<br>";
		
		try {
			postedForum = forumsRestService.postForumGeneral(forum);
			// A null posted forum is turned into an exception, so it is reported by the same catch
			// as a thrown error.
			if (postedForum == null) {
				throw new Exception("See CAT server log files for more details.");
			}
		} catch (Exception e) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += "Could not post Test-Forum: " + e.getMessage();
			log.error(e.getMessage(), e);
			return ret;
		}
		
		ret[2] += "Removing Test-Forum...<br>";
		
		try {
			DeletePurgeRestoreCommand<ForumTO> command = new DeletePurgeRestoreCommand<ForumTO>();
			command.setMode(DeletePurgeRestoreCommand.MODE_CLEAR_TRASH);
			// The removal acts on the forum the server returned from posting, not the locally
			// built one.
			command.getFeatures().add(postedForum);
			command.setLogDescription("Preferences - " + (true ? "Installation" : "Cloud") + " - Test REST");
			command.setLogUser(logUser);
			command.setLogComment("Removing the forum that has been created for the REST test.");
			DeletePurgeRestoreCommandReturnValue result = fetchForumsCommandImpl.execute(command);
			if (!result.getErrorMessage().isEmpty()) {
				throw new Exception(result.getErrorMessage());
			}
		} catch (Exception e) {
			ret[1] = "<div style='color:red'>failed</div>";
			// The details name the forum by the local TO's name, which matches what was posted, so
			// the user can find the leftover forum.
			ret[2] += "Could not remove the Test-Forum: " + e.getMessage() + "<br>Please delete the forum '<b>" + forum.getName() + "</b>' manually.";
			log.error(e.getMessage(), e);
			return ret;
		}
		
		ret[1] = "<div style='color:green'>succeeded</div>";
		ret[2] += "Test complete.";
		
		return ret;
	}
	
	
	
	/**
	 * Checks Wikis by creating a timestamped wiki, adding one page to it, then deleting the wiki
	 * through the MBean. Creating the wiki and the page must both succeed.
	 */
	private String[] testWikisREST() {
		String[] ret = new String[3];
		ret[0] = "Wikis";
		
		WikisRestService wikisRestService;
		WikisImpersonationHelper impersonationHelper;
		try {
			if (cloudRestServiceFactory.hasBeenInitialized()) {
				wikisRestService = cloudRestServiceFactory.createWikisRestService();
			} else if (useDatabaseUser) {
				wikisRestService = restServiceFactory.createWikisRestService();
			} else {
				wikisRestService = ((RestServiceFactoryImpl)restServiceFactory).createWikisRestService(username, password);
			}
			// The impersonation helper is built from the REST user during service creation. The
			// user is then fetched again below for the explicit null check.
			impersonationHelper = new WikisImpersonationHelper(wikisRestService.getRESTUser());
		} catch (Exception e) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] = "Could not create WikisRestService: " + e.getMessage(); //$NON-NLS-1$
			log.error(e.getMessage(), e);
			return ret;
		}
		ret[2] = "Initialized RestService...<br>"; //$NON-NLS-1$
		
		// get REST user from Profiles model
		MemberTO restUser = wikisRestService.getRESTUser();
		if (restUser == null) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += "Could not find the REST-User in the profiles database.";
			return ret;
		}
		ret[2] += "Found REST-User in Profiles database...<br>"; //$NON-NLS-1$
		
		//create test-Wiki
		WikiTO testWiki = new WikiTO();
		testWiki.setName("CAT interface Test - REST - " + System.currentTimeMillis());
		// Creation and page posting are not guarded here, so an exception from either propagates
		// to execute's per-test catch.
		WikiTO createdWiki = wikisRestService.postWiki(testWiki, false);
		if (createdWiki==null) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += "Could not create the test-Wiki for the REST-User.";
			return ret;
		}
		ret[2] += "Created Wiki '" + testWiki.getName() + "'...<br>"; //$NON-NLS-1$
		
		// add a wikipage to the test-Wiki
		WikiPageTO testPage = new WikiPageTO();
		testPage.setName("CAT Test page");
		// The page is attached as a child of the created wiki before it is posted into that wiki.
		createdWiki.addChild(testPage);
		WikiPageTO createdPage = wikisRestService.postWikiPage(true, testPage, createdWiki, null, true, impersonationHelper, 0);
		if (createdPage==null) {
			ret[1] = "<div style='color:red'>failed</div>";
			ret[2] += "Could not post the test-page to the test-Wiki.";
			return ret;
		}
		ret[2] += "Added WikiPage to testwiki...<br>"; //$NON-NLS-1$
		

		// delete test-Wiki
		try {
			// The wiki is removed by its uid through the MBean. A failure keeps the green status,
			// because the REST steps already succeeded, and the message names the wiki to delete
			// by hand.
			wikisLibraryMBeanService.delete(createdWiki.getUid());
		} catch (Exception e) {
			ret[1] = "<div style='color:green'>succeeded</div>";
			ret[2] += "Could not delete the test-Wiki " + testWiki.getName() + " via MBean: " + e.getMessage();
			log.error(e.getMessage(), e);
			return ret;
		}
		
		// Done
		ret[1] = "<div style='color:green'>succeeded</div>";
		ret[2] += "Deleted testwiki...<br>Test complete.";
		
		return ret;
	}
	
	

}
