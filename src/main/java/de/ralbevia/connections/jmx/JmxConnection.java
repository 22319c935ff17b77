/*
 * Declares the operations a client performs against an application server over JMX: invoking MBean
 * operations, reading and updating MBean attributes, checking configuration documents out and in,
 * and querying scheduler tasks, module build numbers, context roots, variables, search nodes and
 * role mappings. The module constants are web archive names, grouped into two shared lists.
 */
package de.ralbevia.connections.jmx;

import de.ralbevia.connections.jmx.was.exceptions.DocumentChangedException;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface JmxConnection {
	String MODULE_ACTIVITIES = "oawebui.war";
	String MODULE_BLOGS = "blogs.war";
	String MODULE_BOOKMARKS = "dogear.webui.war";
	String MODULE_CAT = "adminui-server-application.war";
	String MODULE_COMMON = "connections.web.resources.war";
	String MODULE_COMMUNITIES = "comm.web.war";
	String MODULE_FILES = "files.web.war";
	String MODULE_FORUMS = "forum.web.war";
	String MODULE_HELP = "iehs.war";
	String MODULE_HOMEPAGE = "homepage.war";
	String MODULE_METRICS = "lc.metrics.ui.war";
	String MODULE_MOBILE = "mobile.web.war";
	String MODULE_MOBILE_ADMIN = "mobile.admin.war";
	String MODULE_MODERATION = "sn.moderation.ui.war";
	String MODULE_NEWS = "news.web.war";
	String MODULE_OEMBED = "lc.urlPreview.thumbnail.web.war";
	String MODULE_PROFILES = "lc.profiles.app.war";
	String MODULE_PROXY = "lc.common.proxy.war";
	String MODULE_PUSH_NOTIFICATIONS = "lconn.pushnotification.war";
	String MODULE_SEARCH = "search.war";
	String MODULE_WIDGETS_CONTAINER = "lc.shindig.serverapi.war";
	String MODULE_WIKIS = "wikis.web.war";
	
	/**
	 * Fixed-size list from Arrays.asList, so add or remove throws UnsupportedOperationException.
	 * It holds every module constant except MODULE_CAT, in declaration order.
	 */
	List<String> MODULES = Arrays.asList(MODULE_ACTIVITIES, MODULE_BLOGS, MODULE_BOOKMARKS, MODULE_COMMON, MODULE_COMMUNITIES, 
			MODULE_FILES, MODULE_FORUMS, MODULE_HELP, MODULE_HOMEPAGE, MODULE_METRICS, MODULE_MOBILE, MODULE_MOBILE_ADMIN, 
			MODULE_MODERATION, MODULE_NEWS, MODULE_OEMBED, MODULE_PROFILES, MODULE_PROXY, MODULE_PUSH_NOTIFICATIONS, MODULE_SEARCH, 
			MODULE_WIDGETS_CONTAINER, MODULE_WIKIS
	);
	
	/**
	 * Nine-entry subset of MODULES that leaves out, for example, MODULE_COMMON, MODULE_HELP and
	 * MODULE_SEARCH.
	 */
	List<String> WEBMODULES_CONTEXTROOT = Arrays.asList(MODULE_ACTIVITIES, MODULE_BLOGS, MODULE_BOOKMARKS, MODULE_COMMUNITIES,
			MODULE_FILES, MODULE_FORUMS, MODULE_HOMEPAGE, MODULE_PROFILES, MODULE_WIKIS
	);

	public abstract String cancelAllTasks();

	/**
	 * Check-in can fail with DocumentChangedException, the only checked exception among the
	 * configuration methods. The digest is passed as an untyped Object.
	 */
	public abstract Object checkInConfiguration(File configDocument,
			String docURI, Object digest)
					throws DocumentChangedException;

	public abstract Object checkOutConfiguration(String docURI, String[] validators,
			File workingDirectory);

	public abstract HashMap<String, List<HashMap<String, Object>>> findSchedulerTasks();

	public abstract HashMap<String, String> getConnectionsModuleBuildNumbers();

	public abstract HashMap<String, String> getMBeanAttributes(
			String[] attributes);

	public abstract Object invokeJmx(String mBean, String method,
			Object[] params, String[] signature);

	/**
	 * Overload that takes an extra cellNodeProcess string beside the MBean name. In both
	 * overloads, params and signature are parallel arrays of arguments and their type names.
	 */
	public abstract Object invokeJmx(String mBean, String cellNodeProcess, String method,
			Object[] parms, String[] signature);

	/**
	 * Returns an Object array, where invokeJmx returns a single Object.
	 */
	public abstract Object[] invokeJmxOnAllNodes(String mBean, String method,
			Object[] params, String[] signature);

	public abstract HashMap<String, String> updateMBeanAttributes(
			Map<String, Object> attributesMap);

	/**
	 * This method and the last three declare a broad throws Exception, unlike the other methods
	 * here.
	 */
	public abstract boolean checkConnectionsMBeanAvailability(String mBeanName)
			throws Exception;

	public abstract String getWebSphereVariable(String variableName);

	public abstract HashMap<String, String> getConnectionsModuleContextRoots(List<String> modules);
	
	public abstract String checkConnectionsMBeanMethods(Class<?> mbeanServiceClass, String mBeanName);

	public abstract HashMap<String, List<String>> getConnectionsMBeanMethods() throws Exception;

	public abstract List<String> getAllSearchNodes() throws Exception;

	public abstract HashMap<String, List<String>> getUserToRoleMapping(String webModule) throws Exception;
}
