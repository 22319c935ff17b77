package de.ralbevia.connections.adminui.service;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

/**
 * This service can be used to communicate with the appserver via JMX
 *
 */
public interface WebsphereService {

	/**
	 * These strings are variable names passed to getWebsphereVariable, and they equal the
	 * SYSTEM_INFO_KEY_CONTENT_DIR_* values in SystemControlService.
	 */
	public static final String VARIABLE_BLOGS_CONTENT_DIR = "BLOGS_CONTENT_DIR";
	public static final String VARIABLE_FILES_CONTENT_DIR = "FILES_CONTENT_DIR";
	/**
	 * The variable name is singular "FORUM" although the constant says FORUMS.
	 */
	public static final String VARIABLE_FORUMS_CONTENT_DIR = "FORUM_CONTENT_DIR";
	public static final String VARIABLE_WIKIS_CONTENT_DIR = "WIKIS_CONTENT_DIR";
	public static final String VARIABLE_CAT_PLUGIN_DIR = "CAT_PLUGIN_DIR";
	/**
	 * This is an absolute path with forward slashes.
	 */
	public static final String DEFAULT_CAT_PLUGIN_DIRECTORY = "/TTA/CAT/Plugins";
	public static final String VARIABLE_ACTIVITIES_CONTENT_DIR = "ACTIVITIES_CONTENT_DIR";

	/**
	 * Returns the installed Connections modules and their corresponding versions
	 * @return a HashMap with the module as key and version as value
	 * @throws ConnectException
	 */
	public abstract HashMap<Byte, String> getConnectionsModuleVersions() throws ConnectException;

	/**
	 * Gets the value of a specific variable in Websphere
	 *
	 * @param variable the name of the requested system variable
	 * @return the current value
	 */
	public abstract String getWebsphereVariable(String variable) throws ConnectException;

	/**
	 * Returns the context roots of the connections modules that were found on the server
	 * @return a map containing the context roots of the connections modules
	 * @throws Exception
	 */
	public abstract HashMap<Byte, String> getConnectionsModuleContextRoots() throws Exception;

	/**
	 * Gets the methods of the Connections MBeans
	 * @throws Exception
	 */
	public HashMap<String, List<String>> getConnectionsMbeanMethods() throws Exception;

	/**
	 * Gets the nodes for which a search server is installed
	 * @throws Exception
	 */
	public List<String> getSearchNodes() throws Exception;
}
