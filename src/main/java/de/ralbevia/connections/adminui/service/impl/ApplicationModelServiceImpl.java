/*
 * Serves the admin UI's reads and writes against the JPA persistence unit "cat": configuration
 * properties, application views, timestamps, plugins, cloud instances and a key/value
 * system-control table. Much of the state shared across calls lives in that table, reached through
 * setSystemControlKeyValue and getSystemControlValue. loadSystemInfo copies those rows into static
 * fields of SystemInfo, UrlGetter and AbstractImpersonationHelper, and saveSystemInfo writes them
 * back, so both depend on the same key lists in the same order. getInitialSystemControl builds the
 * startup transfer object, merging stored views, role-filtered plugin views and per-cloud views
 * into one tree. Errors are wrapped in RuntimeException, rethrown as Exception with a user-facing
 * text, or logged and swallowed, depending on the method.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.CATLicenseKeyController;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.command.GetPreferencesCommandImpl;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.openjpa.model.ApplicationView;
import de.ralbevia.connections.adminui.openjpa.model.CloudInstance;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationFile;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationGroup;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.Feature;
import de.ralbevia.connections.adminui.openjpa.model.FeatureExtInfo;
import de.ralbevia.connections.adminui.openjpa.model.Plugin;
import de.ralbevia.connections.adminui.openjpa.model.PluginView;
import de.ralbevia.connections.adminui.openjpa.model.SystemControl2;
import de.ralbevia.connections.adminui.openjpa.model.TimeStamp;
import de.ralbevia.connections.adminui.openjpa.model.XPathCommentableConfigurationProperty;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.BeanService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.ServerServicesLogResourceBundle;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.exceptions.ConfigRepositoryAccessException;
import de.ralbevia.connections.adminui.service.rest.UrlGetter;
import de.ralbevia.connections.adminui.shared.ViewNamesNew;
import de.ralbevia.connections.adminui.shared.command.preferences.GetPreferencesCommand;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.to.LogHistoryTO;
import de.ralbevia.connections.adminui.shared.to.ManageTaskTO;
import de.ralbevia.connections.adminui.shared.to.SystemControlTO;
import de.ralbevia.connections.adminui.shared.to.TimeStampTO;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.utils.impersonation.AbstractImpersonationHelper;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PreDestroy;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.openjpa.persistence.ArgumentException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Unchecked warnings are suppressed because untyped Query.getResultList results are assigned to
 * typed lists without a check throughout the class.
 */
@SuppressWarnings("unchecked")
@Service("applicationModelService")
@Scope("singleton")
public class ApplicationModelServiceImpl implements ApplicationModelService {
	/**
	 * Root view id passed to the hierarchy builder, and the prefix of the per-cloud view ids: a
	 * cloud named "A" gets the id "MainWindow.Cloud.A".
	 */
	public static final String MAIN_WINDOW = "MainWindow";
	/**
	 * isInitialStartUp counts the ids this returns to decide whether any application view has been
	 * stored yet.
	 */
	private static final String SELECT_APPVIEW_IDS = "select t.viewId from ApplicationView t";
	private static final String SELECT_TIMESTAMP = "select t from TimeStamp t";
	/**
	 * The query has no WHERE clause, so getApplicationViews loads every view; the trailing space
	 * lets a caller append a condition.
	 */
	protected static final String SELECT_APPVIEW_BY_VIEWID = "select v from ApplicationView v ";
	
	/**
	 * Logger for the runtime class, so a subclass logs under its own name.
	 */
	protected Log log = LogFactory.getLog(this.getClass());
	/**
	 * Bundle key; its resolved text is the message of the RuntimeExceptions that wrap persistence
	 * failures.
	 */
	protected static final String EXCEPTION_MSG = "error.ApplicationModelServiceImpl";
	
	/**
	 * The column order fixes the array indexes read in mapObjectsToMap, from 0 for sysdata to 7
	 * for dmgrUrl; changing one without the other shifts every value into the wrong map key.
	 */
	private static final String SELECT_SYSCONTROL = "SELECT p.sysdata, p.mailServer, p.catSupportEmail, p.senderEmail, p.authReq, p.dmgrSoapPort, p.dmgrBootstrapPort, p.dmgrUrl FROM SysControl p";
	
	/**
	 * Shared resource bundle that resolves EXCEPTION_MSG.
	 */
	protected final ServerServicesLogResourceBundle bdl = ServerServicesLogResourceBundle.INSTANCE;
	
	/**
	 * Supplies the user count, the profile type settings and the OpenJPA access test.
	 */
	@Autowired
	@Qualifier("profilesModelService")
	protected ProfilesModelService profilesModelService;
	
	/**
	 * Used for the SOAP port check, widget listing, loading property values and reading blog
	 * settings.
	 */
	@Autowired
	protected ConfigurationService configurationService;
	
	/**
	 * One injected EntityManager serves every method of this singleton.
	 */
	@PersistenceContext(unitName="cat")
	protected EntityManager em;
	
	/**
	 * Source of log entries for export, of the preferences command bean, and of the manage tasks
	 * for export.
	 */
	@Autowired private ApplicationLoggingService applicationLoggingService;
	@Autowired private BeanService beanService;
	@Autowired private HomepageModelService homepageModelService;
	
	/**
	 * Closes the EntityManager when the container destroys the bean; no method may run after that.
	 */
	@PreDestroy
    public void destroy()
    {
	 em.close();
    }
	
	@Override
	public ConfigurationGroup getConfigurationGroup(String groupName) {
		log.trace("getConfigurationGroup - groupName: "+groupName);
		
		// getSingleResult throws NoResultException when no group has the name and
		// NonUniqueResultException when several do; both reach the caller unwrapped.
		ConfigurationGroup result = (ConfigurationGroup)em.createQuery("select x from ConfigurationGroup x where x.name = :name").setParameter("name", groupName).getSingleResult();
		if(result == null) {
			log.trace("Result is null!");
			return null;
		}
		
		return result;
	}
	
	@Override
	public ConfigurationProperty getPropertyByUid(Long uid) {
		log.trace("getPropertyByUid - uid: "+uid);
		
		try {
			// em.find returns null for an unknown uid; the following call on p then throws a
			// NullPointerException, which the catch wraps in a RuntimeException.
			ConfigurationProperty p = em.find(ConfigurationProperty.class, uid);
			// A property whose version check returns false is treated as absent, and null is
			// returned.
			if( !SystemInfo.ConnectionsVersion.isYoungerOrEqualTo(p.getConnectionsVersion()) )
				return null;
			return p;
		} catch(Exception e) {
			throw new RuntimeException(bdl.getString(EXCEPTION_MSG),e);
		}
		
	}

	@Override
	public ConfigurationProperty getPropertyByName(String name, boolean suppressConnectionsVersionLoading) {
		// getSingleResult throws when the name matches no row or more than one; getUrlBase catches
		// the no-row case.
		ConfigurationProperty ret = (ConfigurationProperty)em.createQuery("select x from ConfigurationProperty x where x.name = :name").setParameter("name", name).getSingleResult();
		// With the flag set the property is returned without the version check, as getUrlBase
		// does.
		if (suppressConnectionsVersionLoading)
			return ret;		
		if( SystemInfo.ConnectionsVersion.isYoungerOrEqualTo(ret.getConnectionsVersion()) )
			return ret;
		return null;
	}
	
	@Override
	@Transactional("txManager")
	public void savePropertyTO(ConfigurationProperty configurationProperty, ConfigurationPropertyTO newValueConfigurationProperty) {
		// The ternary keeps the trace from failing on a null transfer object; the copy below still
		// throws, and that is wrapped.
		log.trace("saveProperty"+(newValueConfigurationProperty != null ? " - ConfigurationProperty: "+newValueConfigurationProperty.getName()+" to "+newValueConfigurationProperty.getValue() : ""));
		
		try {
			// Only the value is copied, plus the commented flag for XPath-commentable properties;
			// all other fields of the entity stay as they are.
			configurationProperty.setValue(newValueConfigurationProperty.getValue());
			if( configurationProperty instanceof XPathCommentableConfigurationProperty ) {
				((XPathCommentableConfigurationProperty)configurationProperty).setCommented(newValueConfigurationProperty.isCommented());
			}
			
			// merge stores the changed entity, and the write is flushed when the "txManager"
			// transaction commits.
			em.merge(configurationProperty);
		} catch(Exception e) {
			throw new RuntimeException(bdl.getString(EXCEPTION_MSG),e);
		}
	}
	
	

	@Override
	public ApplicationView getApplicationViewById(String id) {
		log.trace("entering id: "+id);
		
		// Unlike SELECT_APPVIEW_BY_VIEWID this query filters on viewId.
		String sqlString = "select v from ApplicationView v where v.viewId = :id ";
		try {
			Query query = em.createQuery(sqlString);
			query.setParameter("id", id);
			List<ApplicationView> resultList = query.getResultList();
			
			// With no match, get(0) throws IndexOutOfBoundsException, which the catch wraps, so
			// callers get an exception and never null; with several matches only the first is
			// returned.
			return resultList.get(0);
		} catch(Exception e) {
			// Logs the query text followed by the id to show which lookup failed.
			log.trace(sqlString+id);
			throw new RuntimeException(bdl.getString(EXCEPTION_MSG),e);
		}
		
	}
	
	
	@Override
	public HashMap<String, ApplicationViewTO> getApplicationViews() {
		
		// Keyed by viewId; if two rows share a viewId, the later one in the result list replaces
		// the earlier.
		HashMap<String, ApplicationViewTO> views = new HashMap<String, ApplicationViewTO>();
		
		try { 
			String sqlString = SELECT_APPVIEW_BY_VIEWID;
			List<ApplicationView> childrenViewsList = em.createQuery(sqlString).getResultList();
			
			for (ApplicationView applicationView : childrenViewsList) {
				views.put(applicationView.getViewId(), Convertor.convertApplicationViewTO(applicationView));
			}
		
			return views;
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(bdl.getString(EXCEPTION_MSG),e);
		}
	}
	
	@Override
	public List<TimeStamp> getTimeStamps() {
		// Returns every stored timestamp with no filter.
		return em.createQuery(SELECT_TIMESTAMP).getResultList();
	}
	
	@Override
	@Transactional("txManager")
	public void updateTimeStamps(HashMap<String, TimeStampTO> stamps) {
		
		// Loads only stored rows whose feature is one of the map's keys.
		String sqlString = SELECT_TIMESTAMP+" where t.feature in :features";
		log.trace("sql: "+sqlString+" "+stamps.keySet());
		
		List<TimeStamp> timestamps = em.createQuery(sqlString).setParameter("features", new ArrayList<String>(stamps.keySet())).getResultList();
		if( timestamps != null ) {
			for( TimeStamp t : timestamps ) {
				// Each matched entry is removed from the caller's map, so only features with no
				// stored row remain for the insert loop below. Example: stamps for A and B with
				// only A stored updates A's date and creates B. The caller's map is changed by
				// this.
				TimeStampTO target = stamps.remove(t.getFeature());
				if( target != null ) {
					log.trace("Set date "+target.getDate()+" for feature "+t.getFeature());
					t.setDate(target.getDate());
					em.merge(t);
				} else {
					// Reached when two stored rows share a feature: the first removes the map
					// entry, so the second finds none.
					log.error("Could not find a timestamp for feature '"+t.getFeature()+"'.");
				}
			}
		}
		
		if( !stamps.isEmpty() ) {
			log.trace("Stamps still contains "+stamps.keySet());
			for( TimeStampTO t : stamps.values() ) {
				// Called on this, so the insert joins the current transaction.
				createTimeStamp(new TimeStamp(t.getFeature(), t.getDate()));
			}
		}
	}
	
	@Override
	@Transactional("txManager")
	public void createTimeStamp(TimeStamp t) {
		// Inserts the timestamp as a new row.
		em.persist(t);
	}

	@Override
	public List<Feature> getFeatures() {
		// The % on both sides matches any featureID that contains the text anywhere.
		return em.createQuery("select t from Feature t where t.featureID like :prop ").setParameter("prop", "%Communications%").getResultList();
	}
	
	@Override
	public List<Feature> getNotificationFeatures() {
		
		// Same pattern match as getFeatures, with a different text.
		return em.createQuery("select t from Feature t where t.featureID like :prop ").setParameter("prop", "%NotificationConfiguration%").getResultList();
	}

	@Override
	public boolean isInitialStartUp() {
		try {
			
			Query query = em.createQuery(SELECT_APPVIEW_IDS);
			
			List resultList = query.getResultList();
			int size = resultList.size();
			
			log.trace(size+" application views have been found");
			
			// Zero stored views means first start-up.
			return size == 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Any query failure also counts as first start-up, after the stack trace is printed.
			return true;
		}
	}
	
	@Override
	public int getLCUserCount() throws SQLException {
		// Delegates directly; a SQLException from the profiles service passes through.
		return profilesModelService.getPeopleDBUserCount(false);
	}
	
	@Override
	public ConfigurationFile getFileByName(String name) {
		log.trace("getFileByName - name: "+name);
		
		// The LIKE with % on both sides can match several files: "a.xml" also matches "beta.xml".
		// The loop below prefers an exact name and falls back to the first match.
		String SELECT_CONFIG_FILE_BY_NAME = "select distinct v.uid, v.name  from ConfigurationFile v where v.name like :name";
		List<Object[]> viewList = em.createQuery(SELECT_CONFIG_FILE_BY_NAME).setParameter("name", "%"+name+"%").getResultList();
		if (viewList ==null || viewList.size()==0){
			log.error("Couldn't find the file '"+name+"'");
            return null;
		}else{
			Object [] target = null;
			target = viewList.get(0);
			
			for(Object [] objects: viewList){
				if(name.equals(objects[1])){
					target = objects;
					break;
				}
			}
			
			if(target != null){
				// The projection held only uid and name, so the full entity is loaded by the uid
				// at index 0.
				return em.find(ConfigurationFile.class, target[0]);
			}
		}
		return null;
	}
	
	@Override
	@Transactional("txManager")
	public List<String> getProfileTypeSettings() throws ParseException {
		// Formatting and then parsing the current date drops the time of day, so the parameter is
		// today at midnight in the default time zone, which matches the updatedDate values that
		// updateProfileTypeSettings writes the same way.
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
	    String formatedDate = df.format(new Date());
	    
		List<String> resultList = em.createQuery("select distinct x.value from FeatureExtInfo x where x.feature = 'Profile' and x.property = 'TypeSettings' and  x.updatedDate = :now")
				.setParameter("now", df.parse(formatedDate)).getResultList();
		
		// Rows stamped today serve as a daily cache; when none exist the settings are fetched
		// again and stored. DISTINCT collapses duplicate values.
		return resultList.isEmpty() ? updateProfileTypeSettings() : new ArrayList<String>(resultList);
	}

	/**
	 * Private and called on this, so it runs inside the transaction of getProfileTypeSettings.
	 */
	@Transactional("txManager")
	private List<String> updateProfileTypeSettings() throws ParseException {
		// Deletes every earlier Profile/TypeSettings row, including any from today, before
		// inserting the fresh list, so only one day's set is kept.
		Query query = em.createQuery("delete from FeatureExtInfo x where x.feature = 'Profile' and x.property = 'TypeSettings'");
		query.executeUpdate();
		
		List<String> profileTypesSetting = profilesModelService.getProfileTypesSetting();
		for (String setting : profileTypesSetting) {
			FeatureExtInfo featureExtInfo = new FeatureExtInfo();
			featureExtInfo.setFeature("Profile");
			featureExtInfo.setProperty("TypeSettings");
			featureExtInfo.setValue(setting);
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			String formatedDate = df.format(new Date());
			featureExtInfo.setUpdatedDate(df.parse(formatedDate));
			// merge on a new entity inserts it; each row repeats the midnight conversion used by
			// the reader.
			em.merge(featureExtInfo);
		}  
		return new ArrayList<String>(profileTypesSetting);
	}
	
	@Override
	@Transactional("txManager")
	public void setSystemControlKeyValue(String key, String value) {
		log.trace("saving system param: "+key+": "+value);
		// Upsert by key: the first matching row gets the new value, otherwise a row is persisted;
		// other rows with the same key are left unchanged.
		List<SystemControl2> sysControlList = null;
		try {
			sysControlList = em.createQuery("SELECT p FROM SystemControl2 p where p.sysKey = :key").setParameter("key", key).getResultList();
			
			if(sysControlList == null || sysControlList.isEmpty()) {
				log.trace("Write new key!");
				
				SystemControl2 systemControl = new SystemControl2();
				systemControl.setSysKey(key);
				systemControl.setSysValue(value);
				em.persist(systemControl);
			} else {
				SystemControl2 systemControl	= sysControlList.get(0);
				systemControl.setSysValue(value);
				
				em.merge(systemControl);
			}
		} catch(ArgumentException e) {
			SystemControl2 systemControl = new SystemControl2();
			systemControl.setSysKey(key);
			systemControl.setSysValue(value);
			em.persist(systemControl);
			log.trace("Created new table SystemControl2");
		} catch(Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public String getSystemControlValue(String key) {
		String qlString = "SELECT p FROM SystemControl2 p where p.sysKey = :key";
		List<SystemControl2> sysControlList = em.createQuery(qlString).setParameter("key", key).getResultList();
		// A missing key and a stored null both give an empty string, so this method never returns
		// null.
		String value = "";
		if(sysControlList != null && !sysControlList.isEmpty() ) {
			SystemControl2 systemControl = sysControlList.get(0);
			value = systemControl.getSysValue() == null ? "" : systemControl.getSysValue();
		}
		return value;
	}

	@Override
	public List<Object[]> getObjectList(String query) {
		// The JPQL text is run as given, with no parameters.
		List<Object[]> sysControlList = em.createQuery(query).getResultList();
		
		if(sysControlList != null && !sysControlList.isEmpty()) {
			return sysControlList;
		} else {
			// An empty or null result becomes a fresh empty list, so parseSysControlObjectToMap
			// can call isEmpty safely.
			return new ArrayList<Object[]>();
		}
	}

	@Override
	@Transactional("txManager")
	public void migrateLogEntries(String userName) {
		// Performs no migration; it only traces.
		log.trace("in migrateLogEntries");
		log.trace("No migration perfomed via sourcecode.");
		log.trace("leaving migrateLogEntries");
	}
	
	/**
	 * Returns an empty map when SysControl has no rows; otherwise only the first row's eight
	 * columns are mapped.
	 */
	public HashMap<String, Object> parseSysControlObjectToMap() {
		
		HashMap<String, Object> sysControlValuesMaps = new HashMap<String, Object>();
		
        List<Object[]> objectList = getObjectList(SELECT_SYSCONTROL);
		
		if(!objectList.isEmpty()) {
					
			Object[] sysControlDeprValuesObject = objectList.get(0);
			
			if(sysControlDeprValuesObject != null && sysControlDeprValuesObject.length != 0) {
				mapObjectsToMap(sysControlValuesMaps,sysControlDeprValuesObject);
			}
		}
		
		return sysControlValuesMaps;
	}

	private void mapObjectsToMap(HashMap<String, Object> sysContrValuesMaps, Object[] sysControlObject) {
		// Null text columns become empty strings and null ports become 0; port text that is not a
		// number throws NumberFormatException out of parseSysControlObjectToMap.
		String sysdata = sysControlObject[0] == null ? "" : sysControlObject[0].toString();
		String mailServer = sysControlObject[1] == null ? "" : sysControlObject[1].toString();
		String catSupportEmail = sysControlObject[2] == null ? "" : sysControlObject[2].toString();
		String senderEmail = sysControlObject[3] == null ? "" : sysControlObject[3].toString();
		String authReq = sysControlObject[4] == null ? "" : sysControlObject[4].toString();
		int dmgrSoapPort = sysControlObject[5] == null ? 0 : Integer.parseInt(sysControlObject[5].toString());
		int dmgrBootstrapPort = sysControlObject[6] == null ? 0 : Integer.parseInt(sysControlObject[6].toString());
		String dmgrUrl = sysControlObject[7] == null ? "" : sysControlObject[7].toString();
		
		sysContrValuesMaps.put("sysdata", sysdata);
		sysContrValuesMaps.put("mailServer", mailServer);
		sysContrValuesMaps.put("catSupportEmail", catSupportEmail);
		sysContrValuesMaps.put("senderEmail", senderEmail);
		sysContrValuesMaps.put("authReq", authReq);
		// Ports go in as Integer and all other values as String, so readers must cast by key.
		sysContrValuesMaps.put("dmgrSoapPort", dmgrSoapPort);
		sysContrValuesMaps.put("dmgrBootstrapPort", dmgrBootstrapPort);
		sysContrValuesMaps.put("dmgrUrl", dmgrUrl);
	}

	
	@Override
	public SystemControlTO getInitialSystemControl(String userName, List<String> roles, String releaseDate) throws ConfigRepositoryAccessException {
		log.trace("entrering("+roles+", "+releaseDate+")");
		
		SystemControlTO systemControlTO = new SystemControlTO();
		// The port check result comes from the configuration service; the values below come from
		// the system-control table and are empty strings when unset.
		systemControlTO.setCheckSOAPPorts(configurationService.checkSOAPPorts());
		systemControlTO.setApplicationViewTO(getMainApplicationViewHierarchie(userName, roles));
		systemControlTO.setDmgrUrl(this.getSystemControlValue("dmgrUrl"));
		
		systemControlTO.setBootstrapPort(this.getSystemControlValue("dmgrBootstrapPort"));
		systemControlTO.setRunAsUser(this.getSystemControlValue("mBeanRunAsUser"));
		systemControlTO.setRestRunAsUser(this.getSystemControlValue("restRunAsUser"));
		
		// The license message comes from a static call and does not depend on the arguments.
		systemControlTO.setLicenseKeyValidationMessage(CATLicenseKeyController.getDemoKeyMessage());
		
		log.trace("leaving");
		
		return systemControlTO;
	}
	
	private ApplicationViewTO getMainApplicationViewHierarchie(String userName, List<String> roles) {
	
		// Starts from every stored view, keyed by viewId; plugin and cloud views are then layered
		// on top.
		HashMap<String, ApplicationViewTO> views = getApplicationViews();
		
		// A plugin whose replaces field is set first removes the view with that id, then adds
		// itself under its own id. A plugin view P replacing V leaves P in the map and no V.
		for( ApplicationViewTO plugin : getPluginViews(roles) ) {
			String replaces = plugin.getReplaces();
			if( replaces != null && !replaces.isEmpty() ) {
				views.remove(replaces);
			}
			views.put(plugin.getViewID(), plugin);
		}
		
		// For each cloud, one external root node with id "MainWindow.Cloud.<name>" is added, plus
		// a copy of each template view in CLOUD_VIEWS.
		for( CloudInstanceTO cloud : getCloudInstances() ) {
			ApplicationViewTO main = new ApplicationViewTO();
			main.setName(cloud.getName());
			main.setViewID(MAIN_WINDOW+".Cloud."+cloud.getName());
			main.setExternal(true);
			main.setDescription("Host name: "+cloud.getHostName()+", User: "+cloud.getAdministratorUsername());
			main.setFontAwesomeStyle("fa-tag");
			main.setRoles(Arrays.asList(new String[]{"ROLE_CLOUD"}));

			views.put(main.getViewID(), main);
			
			// Each template's copy takes an id where "MainWindow.Cloud" is replaced by the cloud's
			// root id. A template "MainWindow.Cloud.X" becomes "MainWindow.Cloud.A.X" for cloud
			// "A".
			for( String cloudView : ViewNamesNew.CLOUD_VIEWS ) {
				ApplicationViewTO cloudTO = views.get(cloudView);
				if( cloudTO == null) {
					log.error("There is no ApplicationViewTO defined for "+cloudView);
				} else {
					ApplicationViewTO view = new ApplicationViewTO();
					view.setName(cloudTO.getName());
					view.setViewID(cloudTO.getViewID().replace("MainWindow.Cloud", main.getViewID()));
					view.setFontAwesomeStyle(cloudTO.getFontAwesomeStyle());
					view.setExternal(true);
					// The copy carries the cloud's id, and its connectionsVersion field holds the
					// cloud's host name.
					view.setId(cloud.getId());
					view.setRoles(cloudTO.getRoles());
					view.setConnectionsVersion(cloud.getHostName());
					views.put(view.getViewID(), view);
				}
			}
		}
		
		// Templates are removed only after every cloud has copied them; removing them inside the
		// loop would leave later clouds with no templates.
		for( String cloudView : ViewNamesNew.CLOUD_VIEWS ) {
			views.remove(cloudView);
		}

		// Builds the tree from the flat map, starting at MainWindow, for the given user.
		ApplicationViewTO parentView = Convertor.getApplicationViewHierarchieRoot(false, userName,MAIN_WINDOW, views);
		return parentView;
		
	}
	
	private List<ApplicationViewTO> getPluginViews(List<String> userRoles) {
		log.trace("entering("+userRoles+")");
		
		
		// Pairs each PluginView with the Plugin of the same name; views whose plugin has no row
		// are dropped.
		List<Object[]> plugins = em.createQuery("SELECT s, p FROM PluginView s, Plugin p WHERE s.plugin=p.name").getResultList();
		log.trace("Found "+plugins.size()+" plugins.");
		
		List<ApplicationViewTO> ret = new ArrayList<ApplicationViewTO>();
		
		for( Object[] o : plugins ) {
			PluginView p = (PluginView)o[0];
			Plugin plug = (Plugin)o[1];
			
			ApplicationViewTO view = new ApplicationViewTO();
			view.setName(p.getName());
			// The roles text is split on commas with no trimming, so "A, B" yields "A" and " B".
			view.setRoles(Arrays.asList(p.getRoles().split(",")));
			view.setViewID(p.getViewId());
			view.setUid(p.getViewId());

			view.setDescription(plug.getGwtName());
			view.setPlugin(true);
			view.setGwtName(plug.getGwtName());
			view.setReplaces(p.getReplaces());
			
			// A view is kept when any of its roles is in userRoles; the break stops it from being
			// added once per matching role.
			for( String s : view.getRoles() ) {
				if( userRoles.contains(s) ) {
					ret.add(view);
					break;
				}
			}
		}
		
		log.trace("Leaving: "+ret.size());
		return ret;
	}

	@Override
	public Object getEntityInstance(Class<ConfigurationFile> entityClass, Long uid) {
		log.trace("retrieving instance of " + entityClass.getName() + " with uid = " + uid);
		
		// find returns null when no entity has the uid.
		return em.find(entityClass, uid);
	}
	
	@Override
	public ArrayList<AbstractTO> getPreferencesForExport(final HttpServletRequest request) {
		GetPreferencesCommand command = new GetPreferencesCommand();
		// The command runs with an empty mode.
		command.setMode("");
		ArrayList<AbstractTO> ret = new ArrayList<AbstractTO>();
		try {
			// Loaded as GetPreferencesCommand loads them, so the passwords are already left out; the
			// CSV shows each key as Name and its value as UID.
			HashMap<String, String> values = beanService.getBean("getPreferencesCommandImpl", GetPreferencesCommandImpl.class).execute(command).getValues();
			for (String key : values.keySet()) {
				ConfigurationPropertyTO to = new ConfigurationPropertyTO(key, values.get(key), "", key, "");
				to.setUid(values.get(key));
				ret.add(to);
			}
		} catch (Exception e) {
			// Any failure, including a missing bean, is wrapped with its own message.
			throw new RuntimeException(e.getMessage(), e);
		}
		return ret;
	}


	@Override
	public ArrayList<AbstractTO> getLogsForRequestParameters(final HttpServletRequest request) {
		log.trace("entering");
		
		// Every returned entry is copied into the AbstractTO list; the request is not read.
		List<LogHistoryTO> entries = applicationLoggingService.getLogs(null, 0, 0);
		log.trace("got "+entries.size()+" entries");
		ArrayList<AbstractTO> ret = new ArrayList<AbstractTO>();
		for( LogHistoryTO entry : entries ) ret.add(entry);
		return ret;
	}
	
	@Override
	public ArrayList<AbstractTO> getSearchTasksForRequestParameters(final HttpServletRequest request) {
		ArrayList<AbstractTO> ret = new ArrayList<AbstractTO>();
		// Loaded as SearchManageDBCommand loads them; the CSV shows each task's name and ID.
		for (ManageTaskTO task : homepageModelService.getManageTasksDB(request.getParameter("filter"))) {
			// Name and uid are written onto the returned task objects themselves before they are
			// added.
			task.setName(task.getTaskName());
			task.setUid(task.getTaskID());
			ret.add(task);
		}
		return ret;
	}


	@Override
	@Transactional("txManager")
	public String migrateSystemControlTable(String userName) {
		// Performs no migration and always returns an empty string.
		log.trace("enter");
		log.trace("No old systemcontrol table migration done via sourcecode - it's so old we don't need it.");
		log.trace("leaving");
		return "";
	}


	@Override
	public boolean testOpenJPAAccess() throws Exception {
		// Delegates directly; any exception passes through.
		return profilesModelService.testOpenJPAAccess();
	}


	@Override
	@Transactional("txManager")
	public void dropTable(String table_name) {
		// The table name is inserted into native SQL as given.
		String sqlString = "DROP TABLE "+table_name;
		log.trace("sqlString: "+sqlString);
		try {
			em.createNativeQuery(sqlString).executeUpdate();
		} catch (Exception e) {
			// Failures are logged and not rethrown, so the caller cannot tell whether the table
			// was dropped.
			log.error("Could not drop table "+table_name+". Reason: "+e.getMessage(), e);
		} 
	}

	@Override
	public void loadSystemInfo() {
		log.trace("entering");
		
		// Only the exact text "true" enables the setting; an unset key gives an empty string and
		// disables it.
		String database = getSystemControlValue("allowWriteDB");
		SystemInfo.setWriteToDatabase("true".equals(database));
		
		String originallyPostedBy = getSystemControlValue("originallyPostedByInactive");
		AbstractImpersonationHelper.USE_ORIGINALLY_POSTED_BY = "true".equals(originallyPostedBy);
		
		
		// Copies each content directory under its own key; unset keys store empty strings.
		for( String key : SystemControlService.SYSTEM_INFO_CONTENTDIR) {
			String contentDir = getSystemControlValue(key);
			
			SystemInfo.setContentDirectory(key, contentDir);
		}

		
		for( String key : SystemControlService.SYSTEM_INFO_CONNECTIONS_WIDGETS) {
			String widgetDefId = getSystemControlValue(key);
			// An unset widget key falls back to the default name at the same index in
			// CONNECTIONS_WIDGET_NAMES, so both lists must stay in the same order.
			if( widgetDefId == null || widgetDefId.isEmpty() ) widgetDefId = CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES.get(SystemControlService.SYSTEM_INFO_CONNECTIONS_WIDGETS.indexOf(key));
			// The list is appended to and not cleared here, so each call to this method adds these
			// entries again.
			SystemInfo.COMMUNITY_WIDGET_LIST.add(widgetDefId);	
		}
		
		try {
			// Adds community widgets not yet listed; a failure is logged and the remaining
			// settings still load.
			List<WidgetTO> widgets = configurationService.getWidgets("");
			for( WidgetTO widget : widgets ) {
				if( "community".equals(widget.getWidgetType()) ) {
					String defId = widget.getUid();
					if( SystemInfo.COMMUNITY_WIDGET_LIST.indexOf(defId) == -1 ) {
						SystemInfo.COMMUNITY_WIDGET_LIST.add(defId);
					}
				}
			}
		} catch( Exception e ) {
			log.error("Could not load further community widgets: "+e.getMessage(), e);
		}
		
		// LDAP mappings are stored by position, and saveSystemInfo writes them back by the same
		// index.
		for( int i=0;i<SystemControlService.SYSTEM_CONTROL_KEY_LDAP.size();i++ ) {
			String value = getSystemControlValue(SystemControlService.SYSTEM_CONTROL_KEY_LDAP.get(i));
			SystemInfo.setLdapTdiMapping(i, value);
		}
		
		String catPluginDirectory = getSystemControlValue("contentTransferDirectory");
		SystemInfo.setCatDirectory(catPluginDirectory);
		
		String databaseType = getSystemControlValue("databaseType");
		// One of three recognised strings selects the database type; any other value or an unset
		// key selects unknown, which saveSystemInfo writes back as an empty string.
		if( databaseType != null && !databaseType.isEmpty() ) {
			if( databaseType.equals("db2") ) {
				SystemInfo.setDatabase_type(SystemInfo.DATABASE_TYPE_DB2);
			} else if( databaseType.equals("oracle") ) {
				SystemInfo.setDatabase_type(SystemInfo.DATABASE_TYPE_ORACLE);
			} else if (databaseType.equals("sqlserver") ) {
				SystemInfo.setDatabase_type(SystemInfo.DATABASE_TYPE_MSSQL);
			} else {
				SystemInfo.setDatabase_type(SystemInfo.DATABASE_TYPE_UNKNOWN);
			}
		} else {
			SystemInfo.setDatabase_type(SystemInfo.DATABASE_TYPE_UNKNOWN);
		}
		
		List<String> moduleKeys = SystemControlService.SYSTEM_INFO_KEY_CONNECTIONS_MODULES;
		HashMap<Byte, String> connectionsModuleBuildVersions = new HashMap<Byte, String>();
		for( int i=0;i<moduleKeys.size();i++ ) {
			String value = getSystemControlValue(moduleKeys.get(i));
			// The list index, cast to byte, becomes the map key; saveSystemInfo turns it back into
			// an index with byteValue.
			connectionsModuleBuildVersions.put((byte)i, value);
		}
		SystemInfo.ConnectionsVersion.setConnectionsModuleBuildVersions(connectionsModuleBuildVersions);
		
		List<String> contextRoots = SystemControlService.SYSTEM_INFO_CONTEXT_ROOTS;
		for( int i=0;i<contextRoots.size();i++ ) {
			String value = getSystemControlValue(contextRoots.get(i));
			// Only values that start with '/' replace the context root at that index; empty or
			// other values keep the existing entry. The isEmpty check must come first so charAt(0)
			// cannot throw.
			if( !value.isEmpty() && value.charAt(0) == '/' ) {
				UrlGetter.CONTEXT_ROOTS.set(i, value);
			}
		}

		log.trace("leaving");
	}


	@Override
	@Transactional("txManager")
	public void saveSystemInfo() {
		log.trace("entering");
		// Concatenating with "" stores the date's string form.
		setSystemControlKeyValue("lastSystemInfoCheck", SystemInfo.getLastCheckDate()+"");
		
		for(String dir : SystemControlService.SYSTEM_INFO_CONTENTDIR) {
			setSystemControlKeyValue(dir, SystemInfo.getContentDirectory(dir));
		}
		
		setSystemControlKeyValue("contentTransferDirectory", SystemInfo.getCatDirectory());
		
		String databaseType = "";
		// An unknown type leaves the string empty, which loadSystemInfo maps back to unknown.
		switch(SystemInfo.getDatabase_type()) {
			case SystemInfo.DATABASE_TYPE_DB2: databaseType = "db2"; break;
			case SystemInfo.DATABASE_TYPE_ORACLE: databaseType = "oracle"; break;
			case SystemInfo.DATABASE_TYPE_MSSQL: databaseType = "sqlserver"; break;
			default: break;
		}
		setSystemControlKeyValue("databaseType", databaseType);
		
		String majorVersion = SystemInfo.ConnectionsVersion.getMajorConnectionsVersion();
		String crVersion = SystemInfo.ConnectionsVersion.getConnectionsCRVersion();
		// Stored as major and CR joined by a colon: major "6" and CR "2" give "6:2".
		setSystemControlKeyValue("connectionsVersion", majorVersion+":"+crVersion);

		HashMap<Byte, String> versions = SystemInfo.ConnectionsVersion.getConnectionsModuleBuildVersions();
		for( Byte b : versions.keySet() ) {
			// The byte key is used as the index into the module key list, reversing
			// loadSystemInfo.
			setSystemControlKeyValue(SystemControlService.SYSTEM_INFO_KEY_CONNECTIONS_MODULES.get(b.byteValue()),versions.get(b));
		}
		
		// Every context root is written, including entries that loadSystemInfo left unchanged.
		for( int i=0;i<UrlGetter.CONTEXT_ROOTS.size();i++) {
			setSystemControlKeyValue(SystemControlService.SYSTEM_INFO_CONTEXT_ROOTS.get(i), UrlGetter.CONTEXT_ROOTS.get(i));
		}
		
		// Only as many widgets as there are widget keys are saved; widgets added beyond that from
		// the configuration are not stored.
		for( int i=0;i<SystemInfo.COMMUNITY_WIDGET_LIST.size() && i<SystemControlService.SYSTEM_INFO_CONNECTIONS_WIDGETS.size();i++) {
			setSystemControlKeyValue(SystemControlService.SYSTEM_INFO_CONNECTIONS_WIDGETS.get(i), SystemInfo.COMMUNITY_WIDGET_LIST.get(i));
		}
		
		for( int i=0;i<SystemControlService.SYSTEM_CONTROL_KEY_LDAP.size();i++ ) {
			// The mapping array must have at least as many entries as the LDAP key list.
			setSystemControlKeyValue(SystemControlService.SYSTEM_CONTROL_KEY_LDAP.get(i), SystemInfo.getLdapTdiMappings()[i]);
		}
		
		log.trace("leaving");
	}


	@Override
	public List<Plugin> getAllPlugins() {
		log.trace("entering");
		// Returns every plugin row with no filter.
		List<Plugin> ret = em.createQuery("SELECT a FROM Plugin a").getResultList();
		log.trace("Found "+ret.size()+" plugins in the DB");
		return ret;
	}


	@Override
	@Transactional("txManager")
	public void deletePlugins(List<String> pluginsToDelete) {
		log.trace("entering("+(pluginsToDelete != null ? pluginsToDelete.size() : 0)+")");
		// A null or empty list returns before any query, so no bulk delete runs with an empty IN
		// list.
		if( pluginsToDelete == null || pluginsToDelete.isEmpty() ) {
			log.trace("No plugins to delete.");
			return;
		}
		
		String sqlString = "DELETE FROM Plugin p WHERE p.name IN :names";
		log.trace("sql: "+sqlString+" "+pluginsToDelete);

		// Bulk JPQL deletes bypass the persistence context, so Plugin objects already loaded in it
		// are not updated by this.
		int updated =  em.createQuery(sqlString).setParameter("names", pluginsToDelete).executeUpdate();
		log.trace("deleted "+updated+" plugins.");
		
		sqlString = "DELETE FROM PluginView p WHERE p.plugin IN :names";
		log.trace("sql: "+sqlString+" "+pluginsToDelete);

		// Views are deleted by plugin name, the same key getPluginViews joins on.
		updated =  em.createQuery(sqlString).setParameter("names", pluginsToDelete).executeUpdate();
		log.trace("deleted "+updated+" pluginsviews.");
		
	}


	@Override
	@Transactional("txManager")
	public void updatePlugin(String gwtName, String pluginName, String cssNames, String version, boolean requirementsMet) {
		log.trace("entering("+gwtName+", "+pluginName+", "+cssNames+")");
		
		
		// Upsert keyed by name: an existing row is reused, otherwise a new Plugin is created and
		// merge inserts it.
		List<Plugin> existing = em.createQuery("SELECT p FROM Plugin p WHERE p.name = :name").setParameter("name", pluginName).getResultList();
		
		Plugin plugin = existing != null && !existing.isEmpty() ? existing.get(0) : new Plugin();
		
		plugin.setName(pluginName);
		plugin.setGwtName(gwtName);
		// Last update time is stored as epoch milliseconds.
		plugin.setLastUpdateTime(new Date().getTime());
		plugin.setCssFileNames(cssNames);
		plugin.setRequirementsMet(requirementsMet);
		plugin.setVersion(version);
		
		em.merge(plugin);
		log.trace("leaving");
		
	}
	
	@Override
	@Transactional("txManager")
	public void updatePluginView(String pluginName, String viewId, String role, String name, String replaces) {
		log.trace("entering("+pluginName+", "+viewId+", "+role+", "+name+")");
		
		// Upsert keyed by viewId, so saving a view again can move it to another plugin.
		List<PluginView> existing = em.createQuery("SELECT p FROM PluginView p WHERE p.viewId = :viewId").setParameter("viewId", viewId).getResultList();
		
		PluginView plugin = existing != null && !existing.isEmpty() ? existing.get(0) : new PluginView();
		
		plugin.setPlugin(pluginName);
		plugin.setViewId(viewId);
		plugin.setRoles(role);
		plugin.setName(name);
		plugin.setReplaces(replaces);
		
		em.merge(plugin);
		log.trace("leaving");
		
	}


	@Override
	public Plugin getPlugin(String pluginName) {
		log.trace("entering("+pluginName+")");
		
		try {
			// No match logs and returns null; several matches throw NonUniqueResultException,
			// which is not caught.
			Plugin p = (Plugin)em.createQuery("SELECT p FROM Plugin p WHERE p.name = :name").setParameter("name", pluginName).getSingleResult();
			log.trace("leaving");
			return p;
		} catch( NoResultException e ) {
			log.error(e.getMessage());
		}
		return null;
	}


	@Override
	@Transactional("txManager")
	public void updatePlugin(Plugin p) {
		// Delegates to the field version, so only those fields are stored, lastUpdateTime is reset
		// to now, and an existing row with the same name is updated.
		updatePlugin(p.getGwtName(), p.getName(), p.getCssFileNames(), p.getVersion(), p.isRequirementsMet());	
	}
	
	
	@Override
	@Transactional("txManager")
	public List<Object> executeQuery(String jpaQuery) throws Exception {
		// The query text is run unchanged inside the transaction.
		return em.createQuery(jpaQuery).getResultList();
	}
	
	@Override
	public String[] getRestRunAsCredentialsFromDB() throws Exception {
    	String restRunAsUser = getSystemControlValue("restRunAsUser");
		String restRunAsUserPass = getSystemControlValue("restRunAsUserPass");
 		
 		if(restRunAsUser == null) {
 			throw new Exception("Please set a REST RunAS User in the preferences.");
 		}
 		
 		if(restRunAsUserPass == null) {
 			throw new Exception("Please set a password for the REST RunAs User in the preferences.");
 		}
 		
		String username = "";
		String password = "";
		// Both values must be non-empty; the stored password is decoded before it is returned.
		if(!restRunAsUser.isEmpty() && !restRunAsUserPass.isEmpty()) {
			username = restRunAsUser;
			
			password = CATLicenseKeyController.Decoder.decodePassword(restRunAsUserPass);
            
		} else {
			// Since getSystemControlValue returns empty strings rather than null, unset
			// credentials end up here.
			throw new Exception("Either username or password of the REST RunAs User are empty. Please set the REST RunAs User credentials in Preferences -- Installation.");
		}
		
		return new String[]{username, password};
    }
	
	@Override
	@Transactional("txManager")
	public String getUrlBase() throws Exception {
		log.trace("entering");
		
		// The URL base is cached in the system-control table; it is derived from the property only
		// when that entry is empty.
		String urlBase = getSystemControlValue("restHostnameAndProtocol");
		
		if( urlBase == null || urlBase.isEmpty() ) {

			List<ConfigurationProperty> prop = new ArrayList<ConfigurationProperty>();
			try {
				// The version check is skipped; a missing property adds null to the list, which
				// triggers the exception below.
				prop.add(getPropertyByName("profiles.ssl.href", true));
			} catch( NoResultException e ) {
				prop.add(null);
			}
			if( prop.get(0) == null ) {
				throw new Exception("Could not find the profiles.ssl.href property for URL base.");
			}
			try {
				// loadProperties fills the value into the property object already in the list,
				// which is then read below.
				configurationService.loadProperties(prop);
			} catch (Exception e) {
				throw new Exception("Could not access LotusConnections-config.xml. Please check if the <b>MBean</b> RunAs User is correct.", e);
			}
			

			urlBase = prop.get(0).getValue();
			if( urlBase == null ) throw new Exception("Could not load the profiles.ssl.href property from the xml");
			// An empty value, or "admin_replace" in any case, counts as unset.
			if( urlBase.isEmpty() || urlBase.equalsIgnoreCase("admin_replace")) {
				throw new Exception("The ssl-href property of the Profiles-feature has not been set properly in General-Services. Current value: '"+urlBase+"'. Please make sure the property starts out with 'https://'.");
			}
			
			// Caches the derived value, so later calls skip the XML load.
			setSystemControlKeyValue("restHostnameAndProtocol", urlBase);
		}
		
		return urlBase;
	}
	
	@Override
	public String getHomeblogHandle() throws Exception {
		log.trace("entering");
		String homeblog = "";
		try {
			// Builds a minimal view with one group holding one named property;
			// getBlogsConfigurationProperties fills the value into that same property object,
			// which is read after the call.
			ApplicationViewTO blogsConfig = new ApplicationViewTO();
			ConfigurationPropertyTO handleProp = new ConfigurationPropertyTO();
			handleProp.setName("SiteFrontPageWeblogHandle");
			ConfigurationGroupTO handleGroup = new ConfigurationGroupTO();
			handleGroup.getProperties().add(handleProp);
			blogsConfig.getConfigurationGroupTOs().add(handleGroup);
			configurationService.getBlogsConfigurationProperties(blogsConfig);
			
			homeblog = handleProp.getValue();
			
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			// The new exception keeps only the message and drops the original cause.
			throw new Exception("Could not find the homeblog handle. Reason: "+e.getMessage());
		}
		
		log.trace("leaving: "+homeblog);
		
		return homeblog;
	}

	@Override
	@Transactional("txManager")
	public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) {
		log.trace("SQL: "+sqlString);
		// Runs the native SQL through SQLHelper with the shared EntityManager.
		return SQLHelper.executeNativeQueryHelper(em, resultClass, sqlString);
	}

	@Override
	public List<CloudInstanceTO> getCloudInstances() {
		log.trace("entering");
		
		List<CloudInstance> inst = em.createQuery("Select s from CloudInstance s").getResultList();
		List<CloudInstanceTO> ret = new ArrayList<CloudInstanceTO>();
		
		// An instance that fails to convert, for example when its password cannot be decoded, is
		// logged and skipped, so the list can be shorter than the rows.
		for( CloudInstance i : inst ) {
			try {
				CloudInstanceTO in = parseCloudInstance(i); 
				ret.add(in);
			} catch( Exception e ) {
				log.error(e.getMessage(), e);
			}
		}
		log.trace("leaving "+ret.size());
		return ret;
	}
	
	/**
	 * The stored password is decoded, the id doubles as the uid in string form, and the
	 * organisation id goes into the description field.
	 */
	private static CloudInstanceTO parseCloudInstance(CloudInstance i) throws Exception {
		CloudInstanceTO in = new CloudInstanceTO();
		in.setName(i.getName());
		in.setHostName(i.getHostname());
		in.setAdministratorUsername(i.getUsername());
		in.setId(i.getId());
		in.setUid(in.getId()+"");
		in.setAdministratorPassword(CATLicenseKeyController.Decoder.decodePassword(i.getPassword()));
		in.setDescription(i.getOrgID());
		return in;
	}
	
	@Override
	@Transactional("txManager")
	public void deleteCloudInstances(List<CloudInstanceTO> features) throws Exception {
		log.trace("entering("+features.size()+")");
		
		for( CloudInstanceTO cloud : features ) {
			// find returns null for an unknown id, and em.remove(null) then throws
			// IllegalArgumentException; as a RuntimeException it rolls back the earlier removals
			// in this transaction.
			CloudInstance inst = em.find(CloudInstance.class, cloud.getId());
			em.remove(inst);	
		}
		
		log.trace("leaving");
		
	}
	@Override
	@Transactional("txManager")
	public void addEditCloudInstance(CloudInstanceTO cloud) throws Exception {
		log.trace("entering("+cloud+")");
		CloudInstance inst = em.find(CloudInstance.class, cloud.getId());
		
		// An unknown id starts a new entity, so the same method both adds and edits.
		if( inst == null ) {
			inst = new CloudInstance();
		}
		
		// Uniqueness is checked only when the name differs from the stored one, so saving an
		// instance under its own name passes.
		if( !cloud.getName().equals(inst.getName()) ) {
		
			String nameSql = "SELECT s.name FROM CloudInstance s";
			List<String> results = em.createQuery(nameSql).getResultList();
			if( results.contains(cloud.getName()) ) {
				throw new Exception("Please make sure that the cloud instance name is unique. There is already a cloud instance named '"+cloud.getName()+"'");
			}
		}
		
		inst.setHostname(cloud.getHostName());
		inst.setName(cloud.getName());
		inst.setUsername(cloud.getAdministratorUsername());
		// The password is stored encoded; parseCloudInstance decodes it on the way out.
		inst.setPassword(CATLicenseKeyController.Encoder.encodePassword(cloud.getAdministratorPassword()));
		inst.setOrgID(cloud.getDescription());
		
		em.merge(inst);
		
		log.trace("leaving");
		
	}
	
	@Override
	public CloudInstanceTO getCloudInstance(String instanceName) throws Exception {
		log.trace("entering("+instanceName+")");
		
		String sql = "SELECT s FROM CloudInstance s WHERE s.name = :name";
		List results = em.createQuery(sql).setParameter("name", instanceName).getResultList();
		
		// Exactly one instance must carry the name; none or several both throw.
		if( results.isEmpty() ) {
			throw new Exception("There is no Cloud instance with the name '"+instanceName+"'");
		} else if( results.size() > 1 ) {
			throw new Exception("There are multiple Cloud instances with the name '"+instanceName+"'");
		}
		
		CloudInstance inst = (CloudInstance)results.get(0);
		log.trace("leaving");
		return parseCloudInstance(inst);
	}
	
	@Override
	@Transactional("txManager")
	public String getSslProtocol(String defaultProtocol) {
		
		// An unset value stores defaultProtocol and returns it, so later calls return the stored
		// value even when they pass a different default.
		String ssl = getSystemControlValue("restSslProtocol");
		if( ssl != null && !ssl.isEmpty() ) {
			return ssl;
		} else {
			setSystemControlKeyValue("restSslProtocol", defaultProtocol);
			return defaultProtocol;
		}
	}
}
