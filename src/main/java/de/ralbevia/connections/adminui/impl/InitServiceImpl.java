package de.ralbevia.connections.adminui.impl;

import de.ralbevia.connections.adminui.CATLicenseKeyController;
import de.ralbevia.connections.adminui.DateParserImpl;
import de.ralbevia.connections.adminui.JSONSerializerImplementation;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.service.DataSourceAccessException;
import de.ralbevia.connections.adminui.service.JPAConnectionService;
import de.ralbevia.connections.adminui.service.PluginService;
import de.ralbevia.connections.adminui.service.ScheduleService;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.utils.ReadManifest;

import java.io.File;
import java.net.ConnectException;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Initialize the system's services:
 * - check datasource access,
 * - get proper system parameters from controldata
 * - start schedulers
 *
 */
@Service
@Scope("singleton")
public class InitServiceImpl {
	
	/**
	* start schedulers after this period of time.
	*/
	public static final long START_SCHEDULERS_DELAY = 1000 * 60 * 5;

	/**
	 * Passed as the fallback to getSslProtocol.
	 */
	public static final String DEFAULT_SSL_PROTOCOL = "TLSv1.2";
	
	@Autowired
	private JPAConnectionService jpaConnectionService;
	
	@Autowired
	private RestServiceFactory restServiceFactory;
	
	@Autowired
	protected BackgroundProcessService backgroundProcessService;
	
	@Autowired
	protected ApplicationModelService appModelService;
	
	@Autowired
	protected PluginService pluginService;
	
	@Autowired
	protected ScheduleService scheduleService;
	
	private Log log = LogFactory.getLog(getClass());

	public void startPluginInitialization(String webappDirectoryPath) {
		log.info("Check installed plugins...");
		
		try {
			pluginService.initPlugins(webappDirectoryPath);
		} catch (Exception e) {
			log.error("Could not import the plugins.", e);
		}
	}
	
	/**
	 * No exception leaves this method. Every failure is logged and ends it early, so the bean
	 * still comes up, but without started schedules.
	 */
	@PostConstruct
	public void postConstruct() {
		log.info("Set basic parameters for CAT...");
		
		// Set before the datasource check, so these are in place even when the database cannot be
		// reached.
		JSONSerializer.setJsonSerializationImplementation(JSONSerializerImplementation.getInstance());
		DateParser.setDateParserImplementation(DateParserImpl.getInstance());
		
		log.info("Checking datasource access...");
		boolean hasDataSourceAccess = false;
		try {
			hasDataSourceAccess = checkCatDataSourceAccess();
			if(!hasDataSourceAccess) {
				String errorMessage = "No JDBC connection could be established."; 
				log.error(errorMessage);
				return;
			}
		} catch (DataSourceAccessException e) {
			String errorMessage = "Could not access the datasources: " + e.getMessage(); 
			log.error(errorMessage, e);
			return;
		} catch (Exception e) {
			String errorMessage = "An unexpected error occurred while checking the availability of the datasources: " + e.getMessage(); 
			log.error(errorMessage, e);
			return;
		} 
		log.info("Connected to datasources.");

		log.info("Initializing system parameters...");
		// This order matters. Interrupted tasks are marked and schedule locks released before the
		// timer below starts any schedule. Any exception in this block skips directory setup, the
		// SSL protocol setup and the scheduler start.
		try {
			
			//Mark interrupted background tasks
			backgroundProcessService.markInterruptedTasks();
			
			//Release all schedule locks
			scheduleService.releaseAllLocks();
			
			// Load license key and initialize the license controller
			String encodedLicenseKey = appModelService.getSystemControlValue("sysdata");
			CATLicenseKeyController.init(encodedLicenseKey, appModelService.getLCUserCount(), ReadManifest.releaseDate());

			//If last check was more than a month ago, load system info again
			if(SystemInfo.lastCheckIsOlderThanOneMonth())
				loadSystemInfo();

			// Logged after loadSystemInfo, which may have refreshed the version.
			log.info("Connections version: " + SystemInfo.ConnectionsVersion.getMajorConnectionsVersion());
			
			//Set important directories
			setUpCATDirectories();
			
			// setup SSL protocol
			RestService.setSslProtocol(appModelService.getSslProtocol(DEFAULT_SSL_PROTOCOL));
			
		} catch (Exception e) {
			// Returning here means the scheduler timer is never created.
			log.error(e.getMessage(), e);
			return;
		}		
		
		// Schedule a timer task to start all schedules after an additional delay 
		final Timer t = new Timer(true);
		// Runs once, START_SCHEDULERS_DELAY = 1000 * 60 * 5 = 300000 ms, that is five minutes
		// after initialization completes.
		t.schedule(new TimerTask() {			
			
			@Override
			public void run() {
				try {
					scheduleService.startAllSchedules();
				} finally {
					t.cancel();
				}
			}
		}, START_SCHEDULERS_DELAY);

		log.info("Initializing system parameters complete.");
	}
	
	/**
	 * Make sure the cat directory and all of its subfolders exist and are in a proper state.
	 * Subfolders: temp, plugin, dblog, download
	 */
	private void setUpCATDirectories() {
		String catDir = SystemInfo.getCatDirectory();
		// Without a CAT directory, no subfolder is created or cleaned.
		if(catDir == null || catDir.isEmpty()) {
			log.info("No CAT directory has been set.");
			return;
		}

		File catDirFile = new File(catDir);
		// /cat MUST exist
		if(!catDirFile.exists()) {
			log.error("CAT Directory '" + catDir + "' does not exist!");
			return;
		}
		// /cat MUST be writeable
		if (!catDirFile.canWrite()) {
			log.error("Directory exists, but CAT cannot write to CAT Directory '" + catDir + "'");
			return;
		}
		
		// The contents of /cat/temp are deleted with every start
		File tmpDir = new File(catDirFile, "/temp");
		// temp is created if missing. Otherwise its content is emptied on every start.
		if (!tmpDir.exists())
			tmpDir.mkdir();
		else {
			deleteDirectoryContent(tmpDir);
		}
		
		// Just make sure those exist
		File pluginDir = new File(catDirFile, "/plugin");
		if(!pluginDir.exists()) {
			pluginDir.mkdir();
		}
		File dbLogDir = new File(catDirFile, "/dblog");
		if(!dbLogDir.exists()) {
			dbLogDir.mkdir();
		}
		File downloadDir = new File(catDirFile, "/download");
		if(!downloadDir.exists()) {
			downloadDir.mkdir();
		}
		
		return;
	}
	
	/**
	 * Delete all files and folders in the given directory. Returns true,
	 * if all files and folders have been deleted successfully.
	 */
	private boolean deleteDirectoryContent(File directory) {
		// A path that is not a directory returns false and deletes nothing.
		if(!directory.isDirectory())
			return false;
		
		boolean success = true;
		for(File f : directory.listFiles()) {
			// A subdirectory is emptied first, because File.delete fails on a non-empty directory.
			if(f.isDirectory())
				success &= deleteDirectoryContent(f);
			
			// Deletion continues after a failure. The result is false if any single delete failed.
			success &= f.delete();
		}
		
		return success;
	}
	
	
	
	private void loadSystemInfo() throws ConnectException, DataSourceAccessException {
		log.trace("entering");
		String lastCheckDate = appModelService.getSystemControlValue("lastSystemInfoCheck");
		SystemInfo.setLastCheckDate(lastCheckDate);
		
		log.trace("load from database");
		appModelService.loadSystemInfo();
		
		String formbased = appModelService.getSystemControlValue("restAuthenticationType");
		// Form-based login is used when the value is null, empty or "form". Any other value turns
		// it off.
		restServiceFactory.setUseFormBased(formbased == null || formbased.isEmpty() || "form".equals(formbased));
		
		String formbasedAuthenticationType = appModelService.getSystemControlValue("formbasedAuthType");
		// Only this value sets individual login details. Otherwise they are reset to a null URL
		// and empty credentials, so values from an earlier load do not stay active.
		if ("formbasedAuthTypeIndividual".equals(formbasedAuthenticationType)) { 
			String url = appModelService.getSystemControlValue("formbasedAuthUrl");
			String usrname = appModelService.getSystemControlValue("formbasedAuthUsername");
			
			String pwd = appModelService.getSystemControlValue("formbasedAuthPassword");
			
			restServiceFactory.setFormbasedLoginSpecifics(url, usrname, pwd);
		}
		else {
			// Clear out if no individual form based login is configured
			restServiceFactory.setFormbasedLoginSpecifics(null, "", "");
		}
		
		log.info("Successfully loaded System Information.");
	}
	
	/**
	 * Check the availability of the CAT datasource.
	 * If the database is not available, any attempt of using it may end up non deterministic.
	 *  
	 * @return True if the datasource is accessible, else false.
	 * @throws DataSourceAccessException If the datasource is not available.
	 */
	private boolean checkCatDataSourceAccess() throws DataSourceAccessException {
		log.trace("entering");
		boolean hasAccess = true;

		// Failure surfaces only as an exception from this call. If it returns normally, access is
		// reported as true.
		jpaConnectionService.ensureDatabasesHaveConnection();

		return hasAccess;
	}
}
