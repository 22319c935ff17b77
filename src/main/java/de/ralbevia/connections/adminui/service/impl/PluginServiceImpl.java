/*
 * Finds plugin folders under a "plugin" folder in the CAT directory, unpacks plugin zip files
 * there, keeps the plugin records in ApplicationModelService in step with those folders, checks
 * each plugin's prerequisites, and copies or removes plugin files in the web application
 * directory, listing installed plugins in a webapp plugin-config.xml document. initPlugins starts
 * a daemon timer that polls the "lockPluginInstall" system control value every 1500 ms. Once the
 * value is not "LOCKED", the task sets it, runs checkPlugins, writes "free" back, then passes the
 * plugin folders, the webapp config and the Spring context to PluginBeanFactory.init. checkPlugins
 * works in a fixed order: sync the DB records with the folders, resolve dependencies, compare the
 * result with the webapp config, uninstall, then install. The public methods getPlugins,
 * loadPluginDetails and deletePlugin share the static parser and the pluginDirectory field that
 * the timer task sets.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.openjpa.model.Plugin;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.PluginBeanFactory;
import de.ralbevia.connections.adminui.service.PluginService;
import de.ralbevia.connections.adminui.service.WebsphereService;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.PluginTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Service to read in and extract plugin zip files into a common plugin folder.
 * 
 * Adds plugins to the database where necessary, checks their prerequisites,
 * updates and deletes plugins. Copies the plugin files into the webapp
 * directory where necessary, loads the plugin beans into the spring
 * application context and deletes old webapp files where their plugins do
 * no longer exist in the plugin folder.
 * 
 * While checking the plugins, the service sets a "lockPluginInstall" flag in
 * the db.
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_SINGLETON)
public class PluginServiceImpl implements PluginService, ApplicationContextAware {
	private static final Log log = LogFactory.getLog(PluginServiceImpl.class);

	/**
	 * Subfolder of the plugin directory that receives a copy of every extracted zip;
	 * getInstalledPlugins skips it when collecting plugin folders, so it is never treated as a
	 * plugin itself.
	 */
	private static final String EXTRACTED_ZIP_DIRECTORY = "INSTALLED_ZIPS";
	/**
	 * Subpath under the webapp directory that holds the webapp plugin-config.xml;
	 * getWebappPluginConfigXml and saveWebappPluginConfigXml both resolve against it, so changing
	 * it moves the file for reads and writes alike.
	 */
	private static final String WEBAPP_DIR_PLUGIN_CONFIG = "";
	
	@Autowired
	private ApplicationModelService appModelService;

	@Autowired
	private WebsphereService websphereService;
	
	/**
	 * Created in initPlugins and dereferenced by parseConfig, so every plugin-config parse,
	 * including the one in loadPluginDetails, needs initPlugins to have run first.
	 */
	private static DocumentBuilder BUILDER;
	
	// which CATs initialized the plugin service?
	private static final Set<String> loadedWebappPaths = new HashSet<String>();	
	
	/**
	 * Set by initPlugins; the target for copied plugin files and the location of the webapp
	 * plugin-config.xml.
	 */
	private String webappDirectoryPath;
	/**
	 * Stays null until the timer task has called loadPluginDirectoryPath; checkPlugins,
	 * getInstalledPlugins, loadPluginDetails and deletePlugin all build their paths from it.
	 */
	private String pluginDirectory;
	/**
	 * Injected by Spring through setApplicationContext and only handed on to
	 * PluginBeanFactory.init.
	 */
	private ApplicationContext applicationContext;
	/**
	 * Countdown for the lock polling, reset to 100 by lockDbAndCheck and decremented on each timer
	 * run; at 1500 ms per run that allows about 150 seconds of waiting.
	 */
	private byte tries;

	/**
	 * Initializes the installed plugins.
	 * 	   
     */
	@Override
	public void initPlugins(
			String webappDirectoryPath) {
		log.info("Check installed plugins...");
		
		try {
			// The set is static, so a given webapp path triggers the check once per JVM across all
			// instances; a different path replaces BUILDER and webappDirectoryPath and starts
			// another check.
			if(PluginServiceImpl.loadedWebappPaths.contains(webappDirectoryPath)) {
				log.info("Plugins already loaded.");
				return;
			}
			
			// Both entity features are disabled, so plugin-config files parsed through BUILDER do
			// not resolve external general or parameter entities; if the parser rejects a feature,
			// the exception is logged below and the path stays unrecorded, so a later call can try
			// again.
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			BUILDER = factory.newDocumentBuilder();	
			
			// The path is recorded only after the parser exists, so a failure above does not mark
			// it as loaded.
			PluginServiceImpl.loadedWebappPaths.add(webappDirectoryPath);
			this.webappDirectoryPath = webappDirectoryPath;
			

			
			// Returns as soon as the timer is scheduled; the plugin check runs later on the timer
			// thread, so initPlugins finishes before any plugin is checked.
			this.lockDbAndCheck();
			
		} catch (Exception e) {
			log.error("Could not import the plugins.", e);
		}
	
	}
	

	
	// Wait time in ms between retries while waiting for the plugin install lock.
	private static final int REPEAT_CHECK_DBLOCKS = 1500;
	/**
	 * Schedules the polling task that waits for the plugin install lock, then runs checkPlugins
	 * and loadPluginBeans under the rules traced below.
	 */
	private void lockDbAndCheck() throws Exception {
		log.trace("entering");
		this.tries = 100;
		
		// A daemon timer, so pending polls do not keep the JVM alive at shutdown.
		final Timer timer = new Timer(true);
		//Retries until the plugin install lock in the DB is free, then locks the DB, checks the plugins and loads the plugin beans.
		TimerTask t = new TimerTask() {
			public void run() {
			log.trace("try and get DB lock...");
			// Decremented before the check, so the 100th run sees tries equal to 0.
			tries--;

			String state = "";
			
			try {
				try {
					// A failure to read the lock value stops polling for good: tries is forced to
					// 0 and the timer cancelled without the lock value being written.
					state = appModelService.getSystemControlValue("lockPluginInstall");
				}
				catch(Exception e) {
					log.error("Cannot retrieve DB lock status.",e);
					tries = 0;
					timer.cancel();
					return;
				}
				// Only the exact string "LOCKED" blocks; null, "free" or any other value lets the
				// task go on. On the run where tries reaches 0 while still locked, the value is
				// overwritten with "free" before returning.
				if(state != null && state.equals("LOCKED")) {
					log.info("Database is locked. Try again " + tries + " times.");
					if(tries == 0)
						releaseDb();
					return;
				}
				// Cancelled before the work starts so the timer does not run the task again during
				// a long check; cancel lets the current run finish.
				timer.cancel();
				// Must come before checkPlugins because it sets pluginDirectory. When it returns
				// false, no lock is taken and, as the timer is already cancelled, nothing retries.
				if(loadPluginDirectoryPath()) {
					log.info("Lock DB for proper plugin import...");					
					appModelService.setSystemControlKeyValue("lockPluginInstall", "LOCKED");
					
					// checkPlugins failures are caught here so that releaseDb below always runs
					// after the lock was set.
					try { 
						checkPlugins();
					} catch(Exception e) {
						log.error("Could not import the plugins.",e);
					}
					
					// The lock is freed before bean loading, so loadPluginBeans runs without
					// holding it.
					releaseDb();
					log.info("Check installed plugins complete.");
					
					log.info("Load plugin beans...");
					try { 
						loadPluginBeans();
					} catch(Exception e) {
						log.error("Could not load the plugin beans.",e);
					}
					
					log.info("Loaded plugins.");
				}
				else 
					log.info("Plugin directory '" + pluginDirectory + "' does not exist, or is not writeable.");
			
			} catch(Exception e) {
				// Any other failure after the lock check also writes "free", covering the case
				// where the lock was already set.
				log.error("An unexpected error occurred while trying to load the plugins.",e);
				releaseDb();
			}
			
			// Only reached after the lock check passed or the work threw; when that happened on
			// the last try, the timer is cancelled and the lock freed again.
			if(tries  == 0) {
				log.warn("Abort loading plugins.");
				timer.cancel();
				releaseDb();
			}
			}
		};
		
		// First run immediately, later runs 1500 ms after the previous one starts.
		timer.schedule(t,0,REPEAT_CHECK_DBLOCKS);		
	}
	
	
	/**
	 * Writes "free"; the polling task only compares against "LOCKED", so any value other than that
	 * counts as unlocked.
	 */
	private void releaseDb() {
		appModelService.setSystemControlKeyValue("lockPluginInstall", "free");
	}

	
	/**
	 * Lists the plugin folders without extracting zips (checkPlugins already did that), reads the
	 * webapp config, and hands both with the application context to PluginBeanFactory.init.
	 */
	private void loadPluginBeans() throws FileNotFoundException,
			TransformerException {
		log.trace("entering");
		
		HashMap<String,File> pluginDirs = this.getInstalledPlugins(true);		
		
		Document doc = getWebappPluginConfigXml();
		
		PluginBeanFactory.init(doc,pluginDirs,applicationContext);
		
		log.trace("leaving");
	}
	
	/**
	 * Returns true only when the CAT directory is set and its "plugin" subfolder exists; any
	 * exception, for example from SystemInfo, also yields false.
	 */
	private boolean loadPluginDirectoryPath(){
		try {
			if(SystemInfo.getCatDirectory().isEmpty()) {
				log.info("No CAT Directory set.");
				return false;
			}
			
			// Assigned before the existence check, so the caller's log message can still name the
			// folder when it is missing.
			this.pluginDirectory = SystemInfo.getCatDirectory() + "/" + "plugin";
			
			File pluginDir = new File(pluginDirectory);
			
			if(!pluginDir.exists()) {
				log.info("Plugin directory '" + pluginDir + "' does not exist.");
				return false;
			}
				
			
			log.info("CAT Plugin directory: " + pluginDirectory);
		
			return true;
			
		} catch(Exception e) {
			log.info("Could not load the plugin directory in DB.",e);
			return false;
		}
	}
	

	/**
	 * Syncs DB records with the plugin folders, re-resolves prerequisites and then brings the
	 * webapp directory in line; each per-plugin step catches its own exception so one bad plugin
	 * does not stop the rest.
	 */
	private void checkPlugins() throws Exception {
		log.trace("entering");
		
		// DB plugins are keyed by name, which getInstalledPlugins also uses as the folder name;
		// duplicate names keep the last record.
		List<Plugin> plugins = appModelService.getAllPlugins();

		HashMap<String,Plugin> dbPlugins = new HashMap<String,Plugin>();
		for (Plugin p : plugins) {
			dbPlugins.put(p.getName(),p);
		}
		
		HashMap<String,File> filePlugins = new HashMap<String,File>();
		// If the folder listing fails, filePlugins stays empty, so every DB plugin lands in the
		// delete list below.
		try { 
			filePlugins = getInstalledPlugins(false);
		}
		catch(Exception e) {
			log.info("Could not load the installed plugin folder. Remove all installed plugins from application.",e);
		}
		
		//Which of the DB plugins are no longer part of the plugin directory
		List<String> deleteFromDB = new ArrayList<String>(dbPlugins.keySet());
		// Set difference: with DB {a, b} and folders {b, c}, deleteFromDB becomes [a].
		deleteFromDB.removeAll(filePlugins.keySet());
		
		log.info("Need to delete " + deleteFromDB.size() + " plugins from DB.");
		
		//Which of the file plugins are not part of the DB or were changed
		Set<String> installToDB = new HashSet<String>(filePlugins.keySet());
		// A name stays in installToDB when it is new or its folder's lastModified is newer than
		// the DB lastUpdateTime: DB 1000 with folder 2000 is re-imported, DB 2000 with folder 2000
		// is skipped.
		for(String name : dbPlugins.keySet()) {
			Plugin p = dbPlugins.get(name);
			if(installToDB.contains(name)) {
				if(p.getLastUpdateTime() >= filePlugins.get(name).lastModified()) 
					installToDB.remove(name);
				else {
					log.info("Database entry is too old: " + p.getLastUpdateTime() + ". Modified: " + filePlugins.get(name).lastModified());
				}
			}
		}
		
		log.info("Need to install " + installToDB.size() + " plugins to DB.");

		if(!deleteFromDB.isEmpty()) {
			try {
				log.info("Delete old plugins from DB " + deleteFromDB +  "...");				
				// A failed deletion is only logged; the imports below still run.
				appModelService.deletePlugins(deleteFromDB);
				log.info("Successfully deleted old plugins.");
			}
			catch(Exception e) {
				log.error("Could not delete the old plugins from DB", e);
			}
		}
		
		for(String s : installToDB) {
			try { 
				// Each plugin is imported on its own, so one failure only skips that plugin.
				importPluginToDB(s,filePlugins.get(s));
			}
			catch(Exception e) {
				log.error("Could not write plugin '" + s + "' to DB",e);
			}
		}
		
		
		//for every plugin, resolve dependencies
		
		List<Plugin> resolvedPlugins = resolveDependencies(filePlugins);
		
		Document doc = getWebappPluginConfigXml();
		

		HashMap<String,Element> webappPlugins = new HashMap<String,Element>();
		
		// Existing webapp entries keyed by their name attribute, which installPluginToWebapp
		// stamps on each entry.
		NodeList nodes = XPathAPI.selectNodeList(doc, "plugins/plugin");
		
		for(int i = 0; i < nodes.getLength();i++) {
			Element e = (Element) nodes.item(i);
			webappPlugins.put(e.getAttribute("name"), e);
		}
		
		// Every installed entry starts as a deletion candidate; only plugins whose requirements
		// are met are taken out, so entries of vanished plugins or of plugins failing their
		// prerequisites get uninstalled.
		Set<String> deleteFromWebapp = new HashSet<String>(webappPlugins.keySet());
		Set<String> installToWebapp = new HashSet<String>();
		
		
		
		for(Plugin p : resolvedPlugins) {
			
			if(p.isRequirementsMet()) {
				String pluginName = p.getName();
				deleteFromWebapp.remove(pluginName);
				// Not yet in the webapp: install. Already there: reinstall only if the DB time is
				// newer than installTime, e.g. installTime 1000 and lastUpdateTime 1500 puts the
				// name in both sets. An entry with a non-numeric installTime makes parseLong
				// throw, which ends the whole check.
				if(!webappPlugins.keySet().contains(pluginName)) {
					installToWebapp.add(pluginName);
				}
				else {
					String installTime = webappPlugins.get(pluginName).getAttribute("installTime");
					
					long install = Long.parseLong(installTime);
					if(p.getLastUpdateTime() > install) {
						deleteFromWebapp.add(pluginName);
						installToWebapp.add(pluginName);
					}
				}
			}
		}
		
		log.info("Need to delete " + deleteFromWebapp.size() + " plugins from Webapp directory.");
		log.info("Need to install " + installToWebapp.size() + " plugins to Webapp directory.");

		
		// Uninstalling runs before installing, so a reinstall starts from removed files and a
		// removed config entry.
		for(String s : deleteFromWebapp) {
			try { 
				uninstallPlugin(s,webappPlugins.get(s),doc);
			}
			catch(Exception e) {
				log.error("Could not uninstall plugin '" + s + "'",e);
			}
		}
		
		for(String s : installToWebapp) {
			log.info("Import / update plugin '" + s + "' to Webapp...");
			try { 
				// Each install gets the same shared config document, so entries added by earlier
				// installs stay in it for later saves.
				installPluginToWebapp(doc,filePlugins.get(s));
				log.info("Import / update plugin '" + s + "' done.");
			}
			catch(Exception e) {
				log.error("Could not import plugin " + s + " to Webapp" ,e);
			}
		}
		
		log.trace("leaving");
	}

	/**
	 * Sets and saves requirementsMet for every DB plugin and returns those records. Required
	 * plugins are looked up by gwtName, and the CAT version is the text after the last underscore
	 * of the "catVersion" system control value, parsed as yyyyMMdd-HHmm into epoch milliseconds.
	 */
	private List<Plugin> resolveDependencies(HashMap<String, File> filePlugins) {
		
		
		List<Plugin> plugins = appModelService.getAllPlugins();
	
		HashMap<String,Plugin> pluginMap = new HashMap<String,Plugin>();
		for(Plugin p : plugins) {
			// Keyed by gwtName, so a requiredPlugin entry must name another plugin's gwtName, not
			// its folder name; this includes plugins whose own requirements fail.
			pluginMap.put(p.getGwtName(),p);
		}
		//If the current CAT version is not set, it stays -1.
		//Otherwise it is translated from string to long.
		long catVersion = -1;
		SimpleDateFormat decode = new SimpleDateFormat("yyyyMMdd-HHmm");
		String catVersionString = null;
		try {
			catVersionString = appModelService.getSystemControlValue("catVersion");
			if(catVersionString != null && !catVersionString.equals("")) {
				
				String versionDate = catVersionString.substring(catVersionString.lastIndexOf('_') + 1);
				
				catVersion = decode.parse(versionDate).getTime();
				
			}
		} catch (Exception e) {
			log.error("Could not read the cat version.",e);
		}
		

		// Each DB plugin is checked separately; any exception inside marks it not met and saves
		// it, while passing plugins are saved only when their flag changes.
		for(Plugin p : plugins) {
			try { 
				File pluginDir = filePlugins.get(p.getName());
				
				
				
				
				
				// The plugin folder is looked up by record name, and the prerequisites come from
				// its war/plugin-config.xml.
				File pluginConfig = new File(pluginDir,"war/plugin-config.xml");
				
				if(!pluginConfig.exists())
					throw new Exception("The plugin '" + p.getName() + "' does not have a plugin-config.xml file.");
				
				Document doc = parseConfig(pluginConfig);
				
				
				//check if the correct CAT version is installed
				Node requirements = XPathAPI.selectSingleNode(doc, "plugin/prerequisites");
				
				//plugin has no requirements, everything is fine
				if(requirements == null) {
					// A config without a prerequisites element counts as met.
					markRequirementsMet(p);
					continue;
				}
				
				
				// The version check is skipped when the CAT version is unknown, i.e. missing or
				// unparsable, so only plugin requirements are checked then.
				if(catVersion != -1) {
					//get the cat version of the plugin

					String version = getPluginCatRequirements(requirements);

					if(version != null) {
						// Both prefixed and bare version strings are accepted; only the text after
						// the last underscore is parsed, the same way as the CAT version.
						if(version.contains("_"))
							version = version.substring(version.lastIndexOf('_') + 1);
					
						
						long time = decode.parse(version).getTime();
						
						// Compares epoch milliseconds: a plugin requiring a later time than the
						// installed CAT version fails.
						if(catVersion < time) {
							throw new Exception("CAT version '" + catVersionString + "' is older than the required version '" + version + "'.");
						}
					}
						
				}
				
				List<String> pluginReqs = getPluginPluginRequirements(requirements);
				if(pluginReqs != null) {
					for(String s : pluginReqs) {
						
						// Every listed required plugin must exist in the DB, otherwise this plugin
						// fails.
						if(!pluginMap.keySet().contains(s))
							throw new Exception("Required plugin '" + s +"' could not be found amongst the installed plugins.");
					}
				}
				markRequirementsMet(p);
									
			}
			catch(Exception e) {
				log.error("Could not resolve the plugin dependencies for plugin '" + p.getName() + "'.",e);
				// Failures are written back here. Plugins that pass are marked as met above.
				p.setRequirementsMet(false);
				appModelService.updatePlugin(p);
			}
			
		}
		
		
		// The returned records carry the updated requirementsMet flags that checkPlugins reads
		// next.
		return plugins;
	}

	/**
	 * Writes only when the flag changes from false to true, so an unchanged plugin causes no DB
	 * update.
	 */
	private void markRequirementsMet(Plugin p) {
		if(!p.isRequirementsMet()) {
			p.setRequirementsMet(true);
			appModelService.updatePlugin(p);
		}
	}

	// DocumentBuilder is not thread-safe, so all parses share one lock.
	private static synchronized Document parseConfig(File file) throws SAXException, IOException {
		// Static synchronized locks the class, so parses from the timer thread and from request
		// threads run one at a time on the shared builder.
		return BUILDER.parse(file);
	}

	/**
	 * Installs a plugin, of which its location is pluginDirectory into the webapp directory. 
	 */
	private void installPluginToWebapp(Document pluginConfig, File pluginDirectory) throws IOException, SecurityException {
		// The folder name serves as the plugin name, matching the DB record created by
		// importPluginToDB.
		String pluginName = pluginDirectory.getName();
		log.info("Install plugin " + pluginName + "...");
		Plugin plugin = appModelService.getPlugin(pluginName);
		
		if(plugin == null)
			throw new IOException("Could not find the plugin '" + pluginName + "' in the DB.");
		

		String gwtName = plugin.getGwtName();
		
		try {
		
			// The plugin's own config is parsed afresh and its root element stamped with name and
			// installTime; checkPlugins later compares installTime with the DB lastUpdateTime to
			// decide on reinstalls.
			Document doc = XMLParsingClass.parseXMLFeed(new FileInputStream(new File(pluginDirectory,"war/plugin-config.xml")));
			
			Element pluginEl = (Element) XPathAPI.selectSingleNode(doc, "plugin");
			pluginEl.setAttribute("name", pluginName);
			pluginEl.setAttribute("installTime", plugin.getLastUpdateTime() + "");
			
			
			Node plugins = XPathAPI.selectSingleNode(pluginConfig, "plugins");
					
			
			try {
				// Removes this plugin's previous entry so an update replaces it instead of adding
				// a second one; XPath errors here are ignored.
				Node oldNode = XPathAPI.selectSingleNode(plugins, "plugin[@name='" + pluginName + "']");
				
				if(oldNode != null) 
					plugins.removeChild(oldNode);
			}
			catch (Exception e) {
				//do nothing
			}
			
			
			// After the plugin's own entry is gone, any entry left with the same gwtName belongs
			// to another plugin, so the install is refused.
			Node gwtNode = XPathAPI.selectSingleNode(plugins, "plugin[@gwtName='" + gwtName + "']");
			
			if(gwtNode != null)
				throw new SecurityException("There is already a plugin installed with GWT-Name '" + gwtName + "'. Cannot install a second plugin with that GWT-name." );
				
				
			// The element belongs to the plugin's own document and must be imported before it can
			// be appended to the webapp config.
			Node importedNode = pluginConfig.importNode(pluginEl, true);
			
			plugins.appendChild(importedNode);
		
			// Saved before any file is copied, so a later copy failure still leaves the entry with
			// its installTime in the webapp config.
			saveWebappPluginConfigXml(pluginConfig);
		}
		catch(Exception e) {
			// Every failure of the config step, including the gwtName SecurityException above,
			// leaves as an IOException.
			throw new IOException("Could not copy the plugin-config.xml of plugin '" + pluginName + "' to the webapp directory.",e);
		}
		
		File webappDir = new File(webappDirectoryPath);
		
		if(!webappDir.exists()) 
			throw new FileNotFoundException("Could not find the web application directory!");
		try {
			// A write-permission failure, whether canWrite returns false or throws, becomes a
			// SecurityException.
			if(!webappDir.canWrite()) throw new Exception();
		}
		catch(Exception e) {
			throw new SecurityException("It is not permissible to perform write operations on the web application directory '" + webappDirectoryPath + "'.");
		}
		
		// The stored value is a comma-separated list of base names without ".css", as built by
		// importPluginToDB; an empty value splits into one empty string, which is skipped.
		String[] cssFiles = plugin.getCssFileNames().split(",");
		
		File cssDirOut = new File(webappDir,"css");
		
		for(String cssString : cssFiles) {
			if(!cssString.isEmpty()) {
				File cssIn = new File(pluginDirectory,"war/css/" + cssString + ".css");
				
				try { 
					// A missing or failing CSS file is only logged; installation goes on.
					copyFile(cssIn,cssDirOut);
				}
				catch(Exception e) {
					log.error("Could not copy css-file '" + cssIn.getName() + "' of plugin '" + pluginName + "'.");
				}
			}
		}
		
		// The optional deploy folder lands in WEB-INF/deploy/<gwtName>, since copyDirectory
		// recreates the input folder by name.
		File deployDirIn = new File(pluginDirectory,"war/WEB-INF/deploy/" + gwtName);
		
		if(deployDirIn.exists() && deployDirIn.isDirectory()) {
			File deployDirOut = new File(webappDir,"WEB-INF/deploy");
			try {
				copyDirectory(deployDirIn,deployDirOut);
			} catch (IOException e) {
				log.error("Could not copy the deploy directory of plugin '" + pluginName + "'.",e);
			}
		}
		
		
		File gwtDr = new File(pluginDirectory,"war/" + gwtName);
		
		try {
			// The main GWT folder becomes webappDir/<gwtName>; unlike the CSS and deploy steps, a
			// failure here aborts the install.
			copyDirectory(gwtDr,webappDir);
		} catch (IOException e) {
			throw new IOException("Could not copy the main plugin directory of plugin '" + pluginName + "'.",e);
		}
		
		File gwtHtml = new File(pluginDirectory,"war/" + gwtName + ".html");
		
		try {
			copyFile(gwtHtml,webappDir);
		} catch (IOException e) {
			throw new IOException("Could not copy the plugin html of plugin '" + pluginName + "'.",e);
		}
		
		log.info("Successfully installed plugin.");
	}

	/**
	 * Copies a directory and its children to the target directory
	 * @param input the directory to copy
	 * @param targetDirectory the directory to copy input to
	 * @throws IOException
	 */
	private void copyDirectory(File input, File targetDirectory) throws IOException {
		// A plain file is copied straight into the target; a directory is recreated by name under
		// the target and its children copied recursively, e.g. war/foo copied to webapp gives
		// webapp/foo/.... The mkdir result is ignored, so the target itself must exist.
		if(!input.isDirectory()) {
			copyFile(input,targetDirectory);
			return;
		}
		File copiedDirectory = new File(targetDirectory,input.getName());
		copiedDirectory.mkdir();
		
		for(File f : input.listFiles())
			copyDirectory(f,copiedDirectory);
		
	}
	/**
	 * Copies a single file to targetdirectory
	 * @param input the file to copy
	 * @param targetDirectory the directory to copy the file to
	 * @throws IOException
	 */
	private void copyFile(File input, File targetDirectory)
			throws IOException {
		
		// Reads the whole file into one buffer sized to its length and writes it to a file of the
		// same name in the target directory, replacing any existing one.
		FileInputStream fis = new FileInputStream(input);
		try {
			FileOutputStream fos = new FileOutputStream(new File(targetDirectory,input.getName()));
			try {
				byte[] buffer = new byte[(int) input.length()];
				
				fis.read(buffer);
				fos.write(buffer);
				fos.flush();
			}
			finally {
				fos.close();
			}
		}
		finally {
			fis.close();
		}
	}

	/**
	 * Extracts a zip file into the given directory.
	 * @param pluginDirectory the target directory to extract the zip file to
	 * @param fileZip the zip file to extract
	 * @return the base directory of the zip file. If the zip file contains no base directory, null will be returned 
	 * @throws IOException
	 */
	private String extractZipNative(File pluginDirectory, File fileZip) throws IOException{
		// The first entry with a directory part fixes the base directory, and an existing folder
		// of that name is deleted before extraction. Examples: "myplug/war/a.css" gives directory
		// "myplug/war" and base "myplug"; "myplug\a.txt" gives directory "myplug", no separator in
		// it, so the whole name is used; "readme.txt" has no directory and leaves the base null.
		ZipInputStream zis = new ZipInputStream(new FileInputStream(fileZip));
		
		String baseDirectory = null;
		
		try {
			ZipEntry ze;
			while((ze = zis.getNextEntry()) != null) {
				String name = ze.getName();
				
				String directory;
				
				if(ze.isDirectory())
					directory = name;
				else {
					// The backslash is searched first, so a name containing both separators is
					// split at its last backslash.
					int lastSeparator = name.lastIndexOf('\\');
					if(lastSeparator == -1)
						lastSeparator = name.lastIndexOf('/');
					
					directory = lastSeparator == -1? null : name.substring(0,lastSeparator);
				}
				if(directory != null) {
					if(baseDirectory == null) {
						
						int i = directory.indexOf('/');
						if(i == -1)
							i = directory.indexOf('\\');
						if(i == -1 && !ze.isDirectory() && !directory.isEmpty())
							i = directory.length();
						
						if(i != -1) {
							baseDirectory = directory.substring(0,i);
							File baseDir = new File(pluginDirectory,baseDirectory);
							// Every base directory, entry directory and output file is checked
							// with isInsideDirectory; an entry resolving outside, such as "../x",
							// aborts the whole extraction with an IOException.
							if(!isInsideDirectory(pluginDirectory, baseDir))
								throw new IOException("Zip entry '" + name + "' lies outside of the plugin directory.");
							// A failed delete of the old base folder is only traced; extraction
							// then writes over what is left.
							boolean del = deleteDirectory(baseDir);
							if (!del) {
								log.trace("Could not remove old baseDir '" + baseDirectory + "'.");
							}
						}
					}
					File dir = new File(pluginDirectory,directory);
					if(!isInsideDirectory(pluginDirectory, dir))
						throw new IOException("Zip entry '" + name + "' lies outside of the plugin directory.");
					// Creates the parent folders before the entry's file is written.
					dir.mkdirs();
				}
				if(ze.isDirectory())
					continue;
				
				int bufferLength = 4096;
				byte[] buffer = new byte[bufferLength]; 
				
				File output = new File(pluginDirectory,ze.getName());
				if(!isInsideDirectory(pluginDirectory, output))
					throw new IOException("Zip entry '" + name + "' lies outside of the plugin directory.");
				FileOutputStream fos = new FileOutputStream(output);
				try {
					int actuallyRead = -1;
					// ZipInputStream reports the end of each entry as -1, so this loop stops at
					// the current entry's end.
					while((actuallyRead = zis.read(buffer)) > 0)
						fos.write(buffer, 0, actuallyRead);
					fos.flush();
				}
				catch(IOException e) {
					throw e;
				}
				finally {
					fos.close();
				}
			}
		}
		catch(IOException e) {
			throw e;
		}
		finally {
			zis.close();
		}
		// Null when no entry had a directory part; getInstalledPlugins then keeps the name derived
		// from the zip file name.
		return baseDirectory;
	}
	
	//Checks whether file lies below the base directory
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links; the appended separator keeps a sibling
		// such as "plugins2" from matching base "plugin", and the base itself never counts as
		// inside.
		String basePath = base.getCanonicalPath();
		if(!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	//Delete recursively
	private boolean deleteDirectory(File baseDir) {
		// Returns true for a missing path; after a failed child it still tries the remaining
		// siblings, and it returns true only when everything, including baseDir, was removed.
		log.trace("Delete directory '" + baseDir.getName() + "'...");
		
		if(!baseDir.exists())
			return true;
		
		if(!baseDir.isDirectory())
			return baseDir.delete();
		
		boolean delete = true;
		
		for (File f : baseDir.listFiles()) {
			
			boolean success = deleteDirectory(f);
			
			if(!success) {
				log.trace("Could not delete '" + f.getName() + "'");
			}
			
			delete =  delete && success;
		}
		
		return delete && baseDir.delete();
	}
	
	/**
	 * Replaces the plugin's DB record with data from its folder, then imports its views; if a view
	 * step fails, the new record is deleted again.
	 */
	private void importPluginToDB(String pluginName, File pluginDirectory)
			throws SAXException, IOException, TransformerException {
		log.trace("entering(" + pluginName + ")");
		
		
		
		//determine css files
		String cssFiles = "";
		
		File cssLocation = new File(pluginDirectory,"war/css");
		
		if(cssLocation.isDirectory()) {
			for(String s : cssLocation.list()) {
				if(s.contains(".css")) {
					// Names are cut at their last dot and joined with commas, e.g. "main.css" and
					// "print.css" give "main,print"; any name containing ".css" counts.
					cssFiles += (cssFiles.isEmpty()?"" : "," )+ s.substring(0,s.lastIndexOf('.'));
				}
			}
		}
		
		String relativePluginLocation = "war/plugin-config.xml";
		
		File pluginConfig = new File(pluginDirectory, relativePluginLocation);
		if(!pluginConfig.exists()) 
			throw new FileNotFoundException("There is no plugin-config at '" + pluginName + "/" + relativePluginLocation + "'");
		
		Document doc = parseConfig(pluginConfig);
		// Without a root plugin element, plugin is null and the exception reaches checkPlugins,
		// which logs it for this plugin only.
		Element plugin = (Element) XPathAPI.selectSingleNode(doc, "/plugin");
		
		
		String gwtName = plugin.getAttribute("gwtName");
		String version = plugin.getAttribute("version");
		
		//delete the old plugin 
		List<String> pluginsToDelete = new ArrayList<String>();
		pluginsToDelete.add(pluginName);
		// The old record is deleted first so the following updatePlugin call starts from no
		// record.
		appModelService.deletePlugins(pluginsToDelete);
		
		appModelService.updatePlugin(gwtName,pluginName,cssFiles,version,true);
		
		//import all of the plugin views
		//if this fails, roll back the plugin installation
		try { 
			NodeList pluginViews = XPathAPI.selectNodeList(plugin, "pluginViews/pluginView");
			for(int i = 0; i < pluginViews.getLength(); i++) {
				Element pluginView = (Element) pluginViews.item(i);
				String viewId = pluginView.getAttribute("viewId");
				String repString = pluginView.getAttribute("replaces");
								
				String role = "";
				
				// Role texts are joined with commas and the trailing comma cut off, e.g. roles A
				// and B give "A,B"; no roles give "".
				NodeList roles = XPathAPI.selectNodeList(pluginView, "role");
				for(int j = 0; j < roles.getLength(); j++) {
					role += roles.item(j).getTextContent()+ ",";
				}
				if(!role.isEmpty())
					role = role.substring(0,role.length()-1);
				
				
				// A view without a name element throws here, which triggers the roll-back below.
				String name = XPathAPI.selectSingleNode(pluginView, "name").getTextContent();
				
				appModelService.updatePluginView(pluginName,viewId,role,name,repString);
			}
		}
		catch(Exception e) {
			log.trace(e.getMessage(),e);
			log.info("Roll-back the failed installation of the plugin '" + pluginName + "'.");
			appModelService.deletePlugins(pluginsToDelete);
		}
		
		log.trace("leaving");
	}
	
	/**
	 * Maps plugin name to folder. With suppressZipExtraction false, each file whose name contains
	 * ".zip" is extracted: "foo_1.2.zip" loses its extension and the text from its last
	 * underscore, giving "foo", unless the zip has a base directory, whose name then wins.
	 */
	private HashMap<String,File> getInstalledPlugins(boolean suppressZipExtraction) throws FileNotFoundException {
		log.trace("entering");
		File dir = new File(pluginDirectory);
		
		if(!dir.exists())
			throw new FileNotFoundException("The plugin directory '" + pluginDirectory + "' doesn't exists.");

		HashMap<String,File> ret = new HashMap<String,File>();
		
		File extractedZipDir = new File(pluginDirectory, EXTRACTED_ZIP_DIRECTORY);
		// Created even when extraction is suppressed.
		if(!extractedZipDir.exists())
			extractedZipDir.mkdirs();
		

		for (File f: dir.listFiles()) {
			// Any directory except the archive folder is a plugin; other files without ".zip" are
			// ignored.
			if (f.isDirectory() && !f.getName().equals(EXTRACTED_ZIP_DIRECTORY)) //common directory
				ret.put(f.getName(),f);
			else if(!suppressZipExtraction && f.isFile() && f.getName().contains(".zip")){ //Check compressed file
				String zipName = f.getName();
				
				if(zipName.contains("."))
					zipName = zipName.substring(0,zipName.lastIndexOf('.'));
				
				if(zipName.contains("_"))
					zipName = zipName.substring(0,zipName.lastIndexOf('_'));
				
				try {
					log.info("Extract plugin directory from zip file '" + zipName + "'...");
					String extZipName = extractZipNative(dir, f);
					if(extZipName != null)
						zipName = extZipName;
					// The zip is archived and then removed from the plugin folder so the next run
					// does not extract it again; a failed delete is only logged.
					copyFile(f, extractedZipDir);
					boolean delete = f.delete();
					if(!delete) {
						log.info("Could not delete the successfully extracted zip file '" + zipName + "' from the plugin directory.");
					}
					
					File extractedDirectory = new File(dir,zipName);				
					// The listing was taken before extraction, so the new folder is added here
					// explicitly rather than found by the loop.
					ret.put(zipName, extractedDirectory);
					log.info("Successfully extracted zip file.");
				}
				catch(Exception e) {
					log.error("Could not extract zip-file '" + zipName + "' to plugin directory '" + pluginDirectory + "'.",e);
				}
			}
		}
		
		log.trace("Found " + ret.size() + " plugins.");
		return ret;
	}

	
	/**
	 * Removes all of a plugins files from the application directory
	 * @param pluginName
	 * @param nodeInPluginConfig
	 * @param pluginConfigDoc
	 * @throws Exception
	 */
	private void uninstallPlugin(String pluginName, Element nodeInPluginConfig, Document pluginConfigDoc) throws Exception {
		// Deletes the plugin's CSS files, deploy folder, GWT folder and HTML page, then removes
		// its entry from the shared config document and saves it. The record is read after
		// checkPlugins re-imported plugins, so these names come from the current record; with no
		// record, only the config entry is removed.
		log.info("Uninstall plugin " + pluginName + "...");
		
		File webappDir = new File(this.webappDirectoryPath);
		
		if(!webappDir.exists()) 
			throw new FileNotFoundException("Please make sure that the webapp directory exists.");
		
		//get the plugin to uninstall
		
		Plugin plugin = appModelService.getPlugin(pluginName);
		
		
		
		if(plugin !=  null) {
	
			String[] cssFiles = plugin.getCssFileNames().split(",");
			
			for(String cssFile : cssFiles) {
				File f = new File(webappDirectoryPath, "css/" + cssFile + ".css");
				// Delete results are ignored, so already missing files do not stop the uninstall.
				f.delete();
			}
			
			
			
		
			String gwtName = plugin.getGwtName();
	
			log.trace("gwt-name: " + gwtName);
			
			File deployFolder = new File(webappDirectoryPath,"WEB-INF/deploy/" + gwtName);
			// Both folder deletions happen only when the folder resolves inside its expected
			// parent.
			if(isInsideDirectory(new File(webappDirectoryPath,"WEB-INF/deploy"), deployFolder))
				deleteDirectory(deployFolder);
			
			File gwtFolder = new File(webappDirectoryPath,gwtName);
			if(isInsideDirectory(webappDir, gwtFolder))
				deleteDirectory(gwtFolder);
			
			File gwtHtml = new File(webappDirectoryPath,gwtName + ".html");
			gwtHtml.delete();
		}
		if(nodeInPluginConfig != null)  {
			
			// The entry is removed from the shared document itself, so later installs in the same
			// run and the saved file no longer contain it.
			Node parent = nodeInPluginConfig.getParentNode();
			
			if(parent != null)
				parent.removeChild(nodeInPluginConfig);
			
			this.saveWebappPluginConfigXml(pluginConfigDoc);
		}
		
		log.info("Successfully uninstalled plugin.");
	}
	
	
	
	/**
	 * A missing file yields a fresh document with an empty plugins root that is not written until
	 * saveWebappPluginConfigXml; any error is logged and null returned.
	 */
	private Document getWebappPluginConfigXml() {
		try {
			File webappDir = new File(this.webappDirectoryPath);
			
			File pluginConfigDir = new File(webappDir,WEBAPP_DIR_PLUGIN_CONFIG); 
			if(!pluginConfigDir.exists())
				pluginConfigDir.mkdirs();
			
			File pluginConfig = new File(pluginConfigDir,"plugin-config.xml");
			
			if(!pluginConfig.exists()) {
				Document doc = XMLParsingClass.createEmptyDocumnet();
				XMLParsingClass.createElement(doc, "plugins", doc);
				return doc;
			}
				
			return XMLParsingClass.parseXMLFeed(new FileInputStream(pluginConfig));
		} catch(Exception e) {
			log.error("Could not read the plugin-config.xml in the webapp directory!",e);
		}
		return null;
	}
	
	/**
	 * Creates the folder if needed and turns a false result from the writer into an exception, so
	 * callers see a failed save.
	 */
	private void saveWebappPluginConfigXml(Document doc) throws Exception {
		File f = new File(this.webappDirectoryPath,WEBAPP_DIR_PLUGIN_CONFIG);
		if(!f.exists())
			f.mkdirs();
		
		File file = new File(f,"plugin-config.xml");
		boolean success = XMLParsingClass.writeDocumentToFile(doc, file);
		
		if(!success) {
			throw new Exception("Could not save the plugin-config.xml in the webapp directory!");
		}
	}

	/**
	 * Called by Spring because the class implements ApplicationContextAware; the context is only
	 * kept for loadPluginBeans.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
		
	}

	/**
	 * Returns all installed plugins to the webpage
	 */
	@Override
	public List<PluginTO> getPlugins() {
		// Copies each DB record into a PluginTO, with the id turned into a string uid; any failure
		// returns null instead of an empty list.
		log.trace("entering( )");
		List<PluginTO> ret = new ArrayList<PluginTO>();
		try {
			List<Plugin> plugins = appModelService.getAllPlugins();
			for (Plugin p : plugins) {
				PluginTO plug = new PluginTO();
				plug.setGwtName(p.getGwtName());
				plug.setLastModifiedLong(p.getLastUpdateTime());
				plug.setName(p.getName());
				plug.setRequirementsMatched(p.isRequirementsMet());
				plug.setVersion(p.getVersion());
				plug.setUid(p.getId() + "");
				
				ret.add(plug);
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		log.trace("Leaving " + ret.size());
		return ret;
	}

	/**
	 * Loads the specified plugins prerequisites from the common plugin directory.
	 * 
	 */
	@Override
	public void loadPluginDetails(PluginTO plugin) throws Exception {
		// Reads the prerequisites from the plugin's folder config and stores the required CAT
		// version, or null if none, and the required plugin names, or an empty list if none, on
		// the given PluginTO. A null or empty name ends in the exception at the bottom.
		log.trace("entering");
		
		String pluginName = plugin.getName();
		
		if(pluginName != null && !pluginName.isEmpty()) {
			//get Plugin root directory
			File pDir = new File(pluginDirectory,pluginName);
			
			// Rejects names that resolve outside the plugin directory, such as "../x".
			if(!isInsideDirectory(new File(pluginDirectory), pDir))
				throw new Exception("Plugin " + plugin + " is not located in the common plugin directory.");
			
			if(!pDir.exists()) 
				throw new Exception("Plugin " + plugin + " has been deleted from the common plugin directory.");

			File pluginConfig = new File(pDir,"war/plugin-config.xml");
			
			if(!pluginConfig.exists())
				throw new Exception("Plugin " + plugin + " does not contain a plugin-config.xml");
			
			Document doc = parseConfig(pluginConfig);
			
			Node pnode = XPathAPI.selectSingleNode(doc, "plugin/prerequisites");
			
			String catVersion = getPluginCatRequirements(pnode);
		
			plugin.setRequiredCATVersion(catVersion);
			
			List<String> pluginReqs = getPluginPluginRequirements(pnode);
						
			plugin.setRequiredPlugins(pluginReqs);
						
			log.trace("leaving");
			return;
		}
		
		throw new Exception("Plugin does not contain a plugin name.");
	}
	
	/**
	 * Returns an empty list, never null, when there is no prerequisites node or no requiredPlugin
	 * child.
	 */
	private List<String> getPluginPluginRequirements(Node requirements) throws TransformerException {
		List<String> ret = new ArrayList<String>();
		
		if(requirements == null) return ret;
		
		NodeList pluginReqs = XPathAPI.selectNodeList(requirements,"requiredPlugin");
		if(pluginReqs != null) {
			
			for(int i = 0; i < pluginReqs.getLength(); i++) {
				Node pluginReq = pluginReqs.item(i);
				
				ret.add(pluginReq.getTextContent());
			}
		}
		return ret;
	}
	
	/**
	 * Returns the required CAT version for a plugin
	 * @param requirements the prerequisites node of the plugin config
	 * @return the required CAT version, or null if none is set
	 * @throws TransformerException
	 */
	private String getPluginCatRequirements(Node requirements)
			throws TransformerException {
		
		// Null both when there is no prerequisites node and when it has no catVersion child.
		if(requirements == null) return null;
		
		Node catVersionNode = XPathAPI.selectSingleNode(requirements,"catVersion");
		if(catVersionNode != null) {
			String version = catVersionNode.getTextContent();
			return 	version;
		}
		return null;
		
	}

	/**
	 * Only removes the plugin's folder; the next checkPlugins run no longer finds it, deletes its
	 * DB record and removes its webapp config entry.
	 */
	@Override
	public void deletePlugin(PluginTO plugin) throws Exception {
		log.trace("entering(" + plugin + ")");
		
		File pluginDir = new File(pluginDirectory);
		if(!pluginDir.exists())
			throw new Exception("Could not find the plugin directory '" + pluginDirectory + "'.");
		
		File pluginFolder = new File(pluginDir, plugin.getName());
		
		// Names resolving outside the plugin directory, or to the directory itself, are rejected
		// before anything is deleted.
		if(!isInsideDirectory(pluginDir, pluginFolder))
			throw new Exception("The folder '" + plugin.getName() + "' is not located in the plugin directory '" + pluginDirectory + "'.");
		
		if(!pluginFolder.exists())
			throw new Exception("Could not find the folder '" + plugin.getName() + "' in the plugin directory '" + pluginDirectory + "'.");
		
		// deleteDirectory keeps deleting after a failed child, so a false result can leave the
		// folder partly removed.
		boolean success = deleteDirectory(pluginFolder);
		
		if(!success)
			throw new Exception("Could not delete the folder '" + plugin.getName() + "' in the plugin directory '" + pluginDirectory + "'. Please try to delete it manually.");
		log.trace("Successfully deleted " + plugin);		
	}
}
