/*
 * Declares the persistence-side model service: lookup and update of configuration groups,
 * properties and files, application views, timestamps, features, plugins and cloud instances, plus
 * key-value system control entries and raw SQL access. The lookup methods return OpenJPA model
 * entities, while several update methods take transfer objects (the TO types), so callers move
 * between the two forms. The methods that take an HttpServletRequest read their selection from the
 * request and return generic AbstractTO lists.
 */
package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.openjpa.model.ApplicationView;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationFile;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationGroup;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.Feature;
import de.ralbevia.connections.adminui.openjpa.model.Plugin;
import de.ralbevia.connections.adminui.openjpa.model.TimeStamp;
import de.ralbevia.connections.adminui.service.exceptions.ConfigRepositoryAccessException;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.to.SystemControlTO;
import de.ralbevia.connections.adminui.shared.to.TimeStampTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ApplicationModelService {

	public ConfigurationGroup getConfigurationGroup(String groupName);

	public ConfigurationProperty getPropertyByUid(Long propertyUid);

	public ConfigurationProperty getPropertyByName(String propertyName, boolean configFilePresent);

	public ConfigurationFile getFileByName(String fileName);

	/**
	 * Needs the stored ConfigurationProperty next to its edited transfer object; getPropertyByUid
	 * and getPropertyByName are the methods here that return that entity type.
	 */
	public void savePropertyTO(ConfigurationProperty propertySaved, ConfigurationPropertyTO propertyTO);

	public ApplicationView getApplicationViewById(String viewId);

	public HashMap<String, ApplicationViewTO> getApplicationViews();

	public List<TimeStamp> getTimeStamps();

	/**
	 * Reads return TimeStamp entities as a list, whereas updates arrive as TimeStampTO values in a
	 * map keyed by String.
	 */
	public void updateTimeStamps(HashMap<String, TimeStampTO> timeStampTOs);

	public void createTimeStamp(TimeStamp ts);

	public List<Feature> getFeatures();

	public List<Feature> getNotificationFeatures();

	public boolean isInitialStartUp();

	public List<String> getProfileTypeSettings() throws ParseException;

	public String getSystemControlValue(String key);

	/**
	 * Counterpart of getSystemControlValue, with both methods addressing an entry by the same
	 * String key.
	 */
	public void setSystemControlKeyValue(String key, String value);

	public void migrateLogEntries(String baseConfigurationPath);

	/**
	 * @param key
	 * @param allowedProfileTypes
	 * @param defaultValue
	 * @return system control value or default value, setting it if necessary
	 * @throws ConfigRepositoryAccessException 
	 */
	public SystemControlTO getInitialSystemControl(String key,
			List<String> allowedProfileTypes, String defaultValue)
			throws ConfigRepositoryAccessException;

	/**
	 * Rows come back untyped as Object arrays, so callers must rely on the column order of their
	 * own SELECT.
	 */
	public List<Object[]> getObjectList(String selectSQL);

	/**
	 * Accepts only ConfigurationFile as the entity class, yet returns a plain Object that the
	 * caller has to cast.
	 */
	public Object getEntityInstance(Class<ConfigurationFile> entity, Long id);

	/**
	 * This method and the next two take the servlet request itself rather than parsed parameters,
	 * and return their results as the common AbstractTO base type.
	 */
	public ArrayList<AbstractTO> getPreferencesForExport(HttpServletRequest request);

	public ArrayList<AbstractTO> getLogsForRequestParameters(HttpServletRequest request);

	public ArrayList<AbstractTO> getSearchTasksForRequestParameters(
			HttpServletRequest request);

	/**
	 * Checks if table *tableName* exists in the database. If so, migrates the content to the SystemControl table
	 * Will also delete table content.
	 * 
	 * @param tableName
	 * @return Null or the first System Control value found in the table
	 */
	public String migrateSystemControlTable(String tableName);


	public int getLCUserCount() throws SQLException;

	public boolean testOpenJPAAccess() throws Exception;

	public void dropTable(String tableName);

	public void loadSystemInfo();

	public void saveSystemInfo();

	public List<Plugin> getAllPlugins();

	public void deletePlugins(List<String> plugins);

	/**
	 * Overload that updates a plugin from separate fields, with enabled passed as a String; the
	 * overload below takes a whole Plugin instead, the same type that getPlugin returns.
	 */
	public void updatePlugin(String pluginID, String name, String enabled,
            String description, boolean version);

	public void updatePluginView(String tabId, String text, String layout, String column, String rank);

	public Plugin getPlugin(String pluginID);

	public void updatePlugin(Plugin container);

	/**
	 * Unlike executeNativeQuery, which maps rows to a given class, this returns untyped Objects
	 * and declares the broad Exception.
	 */
	public List<Object> executeQuery(String query) throws Exception;

	public String[] getRestRunAsCredentialsFromDB() throws Exception;

	public String getUrlBase() throws Exception;

	public String getHomeblogHandle() throws Exception;

	/**
	 * execute native query
	 * @param <T>
	 * @param clazz (model object such as CloudInstance.class)
	 * @param sql
	 * @return list of values or null
	 */
	public <T> List<T> executeNativeQuery(Class<T> clazz, String sql);
	/**
	 * Cloud instances are handled here only as CloudInstanceTO and looked up by a String cloud id,
	 * with adding and editing sharing one method.
	 */
	public List<CloudInstanceTO> getCloudInstances();

	public void deleteCloudInstances(List<CloudInstanceTO> cloudInstancesToBeDeleted) throws Exception;

	public void addEditCloudInstance(CloudInstanceTO cloudInstance) throws Exception;

	public CloudInstanceTO getCloudInstance(String cloudId) throws Exception;

	public String getSslProtocol(String dbType);

}
