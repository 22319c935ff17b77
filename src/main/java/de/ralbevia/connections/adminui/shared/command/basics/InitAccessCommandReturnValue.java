/*
 * Carries the state the client receives in answer to an access-initialization command: context
 * roots and roles, dmgr host and ports, MBean credentials, the logged-in user and authority map,
 * check and warning flags, and system information. The class holds no logic; every method either
 * reads or replaces one field. Its field initializers define what a reader sees before any setter
 * runs, so unset maps, most strings and one list are null.
 */
package de.ralbevia.connections.adminui.shared.command.basics;

import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.utils.ConnectionsVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InitAccessCommandReturnValue implements CommandReturnValue {
	private static final long serialVersionUID = 761693300622239510L;

	/**
	 * Starts as an empty list, as do roles and oldApplicationViews, so their getters return a list
	 * even if no setter ran; passing null to a setter replaces it with null.
	 */
	private List<String> contextRoots = new ArrayList<String>();

	private List<String> roles = new ArrayList<String>();
	
	/**
	 * Starts true, so a response whose builder never calls setDemoKey reports a demo key.
	 */
	private boolean demoKey = true;

	/**
	 * Stays 0 until setLastCheckDate is called; this class fixes no unit for it.
	 */
	private long lastCheckDate;

	private boolean serverRestart = false;

	private boolean checkBootstrapPorts = false;

	/**
	 * This flag and checkRunAsRestUser start true, while the bootstrap-port, port and host check
	 * flags start false.
	 */
	private boolean checkRunAsMBeanUser = true;

	private boolean checkRunAsRestUser = true;

	private boolean checkPorts = false;

	/**
	 * Has no accessors under its own name: hasMBeanAccess reads it and setMBeanAccess writes it,
	 * so a search for dataSourceAccess alone misses its users. Starts true.
	 */
	private boolean dataSourceAccess = true;

	private boolean checkHosts = false;

	private String validationMessage;

	private String dmgrHostName;

	private String version;

	private String bootstrapPort;

	private String dmgrSoapPort;

	private String catTitle;

	/**
	 * This field and mbeanUserPass start as empty strings rather than null, unlike the other
	 * string fields such as dmgrHostName or loggedInUser.
	 */
	private String mbeanUser = "";

	private String mbeanUserPass = "";

	private String loggedInUser;

	/**
	 * Null until setAuthorities runs, with no empty-map default, so calling get on it before then
	 * throws NullPointerException.
	 */
	private HashMap<String, Boolean> authorities;

	/**
	 * Starts empty rather than null, so an empty string means no error message was set.
	 */
	private String errorMessage = "";

	private String systemInfo_catPlugin;

	private HashMap<String, String> systemInfo_contentDir;

	/**
	 * The setter names its argument timeInMilis; the field stays 0 until set.
	 */
	private long systemInfo_lastCheck;
	
	private ConnectionsVersion connectionsVersion;
	
	private boolean debuggingEnabled = false;

	/**
	 * If set, whole adminUI is reloaded.
	 */
	private boolean reloadWindow = false;

	/**
	 * Unlike contextRoots and roles, this list has no initializer and stays null until set.
	 */
	private List<String> systemInfo_communityWidgetDefids;

	private boolean showLicenseEndWarning = false;

	private boolean showSWMEndWarning = false;

	private boolean showActiveUsersWarning = false;

	private List<ApplicationViewTO> oldApplicationViews = new ArrayList<ApplicationViewTO>();

	/**
	 * Null until setApplicationView runs; this class never adds it to oldApplicationViews.
	 */
	private ApplicationViewTO applicationView;

	public String getDmgrSoapPort() {
		return dmgrSoapPort;
	}

	public void setDmgrSoapPort(String dmgrSoapPort) {
		this.dmgrSoapPort = dmgrSoapPort;
	}

	public ApplicationViewTO getApplicationView() {
		return applicationView;
	}

	public void setApplicationView(ApplicationViewTO applicationView) {
		this.applicationView = applicationView;
	}

	public boolean isServerRestart() {
		return serverRestart;
	}

	public void setServerRestart(boolean serverRestart) {
		this.serverRestart = serverRestart;
	}

	public String getValidationMessage() {
		return validationMessage;
	}

	public void setValidationMessage(String validationMessage) {
		this.validationMessage = validationMessage;
	}

	/**
	 * Takes a parameter named catVersion but stores it in version, which getVersion returns;
	 * catTitle is a separate field.
	 */
	public void setVersion(String catVersion) {
		this.version = catVersion;
	}

	public String getVersion() {
		return version;
	}

	public boolean isCheckBootstrapPorts() {
		return checkBootstrapPorts;
	}

	public void setCheckBootstrapPorts(boolean checkBootstrapPorts) {
		this.checkBootstrapPorts = checkBootstrapPorts;
	}

	public boolean isCheckRunAsMBeanUser() {
		return checkRunAsMBeanUser;
	}

	public void setCheckRunAsMBeanUser(boolean checkRunAsMBeanUser) {
		this.checkRunAsMBeanUser = checkRunAsMBeanUser;
	}

	public boolean isCheckRunAsRestUser() {
		return checkRunAsRestUser;
	}

	public void setCheckRunAsRestUser(boolean checkRunAsRestUser) {
		this.checkRunAsRestUser = checkRunAsRestUser;
	}

	public boolean isCheckPorts() {
		return checkPorts;
	}

	public void setCheckPorts(boolean checkPorts) {
		this.checkPorts = checkPorts;
	}

	/**
	 * Returns dataSourceAccess, which is true unless setMBeanAccess(false) was called.
	 */
	public boolean hasMBeanAccess() {
		return dataSourceAccess;
	}

	public void setMBeanAccess(boolean mbeanAccess) {
		this.dataSourceAccess = mbeanAccess;
	}

	public void setDmgrHostName(String dmgrHostName) {
		this.dmgrHostName = dmgrHostName;
	}

	public String getDmgrHostName() {
		return dmgrHostName;
	}

	public void setBootstrapPort(String bootstrapPort) {
		this.bootstrapPort = bootstrapPort;
	}

	public String getBootstrapPort() {
		return bootstrapPort;
	}

	public boolean isCheckHosts() {
		return checkHosts;
	}

	public void setCheckHosts(boolean checkHosts) {
		this.checkHosts = checkHosts;
	}

	public String getLoggedInUser() {
		return loggedInUser;
	}

	public void setLoggedInUser(String sysUser) {
		this.loggedInUser = sysUser;
	}

	/**
	 * Stores the caller's map itself, not a copy, so later changes to that map show through
	 * getAuthorities.
	 */
	public void setAuthorities(HashMap<String, Boolean> authorities) {
		this.authorities = authorities;
	}

	public HashMap<String, Boolean> getAuthorities() {
		return this.authorities;
	}

	public void setErrorMessage(String message) {
		this.errorMessage = message;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setConnectionsVersion(ConnectionsVersion connectionsVersion) {
		this.connectionsVersion = connectionsVersion;
	}

	public ConnectionsVersion getConnectionsVersion() {
		return this.connectionsVersion;
	}

	public void setMbeanUser(String mbeanUser) {
		this.mbeanUser = mbeanUser;
	}

	public String getMbeanUser() {
		return mbeanUser;
	}

	public void setMbeanUserPass(String mbeanUserPass) {
		this.mbeanUserPass = mbeanUserPass;
	}

	public String getMbeanUserPass() {
		return mbeanUserPass;
	}

	public void setSystemInfo_catPlugin(String systemInfo_catPlugin) {
		this.systemInfo_catPlugin = systemInfo_catPlugin;
	}

	public String getSystemInfo_catPlugin() {
		return systemInfo_catPlugin;
	}

	public void setSystemInfo_lastCheck(long timeInMilis) {
		this.systemInfo_lastCheck = timeInMilis;
	}

	public long getSystemInfo_lastCheck() {
		return systemInfo_lastCheck;
	}

	/**
	 * Keeps the passed list reference and drops the default empty list.
	 */
	public void setContextRoots(List<String> contextRoots) {
		this.contextRoots = contextRoots;
	}

	public List<String> getContextRoots() {
		return contextRoots;
	}

	public void setLastCheckDate(long lastCheckDate) {
		this.lastCheckDate = lastCheckDate;
	}

	public long getLastCheckDate() {
		return lastCheckDate;
	}
	
	public boolean isDebuggingEnabled() {
		return this.debuggingEnabled;
	}
	
	public void setDebuggingEnabled(boolean debuggingEnabled) {
		this.debuggingEnabled = debuggingEnabled;
	}

	public boolean isReloadWindow() {
		return this.reloadWindow;
	}

	public void setReloadWindow(boolean reloadWindow) {
		this.reloadWindow = reloadWindow;
	}
	
	public boolean isShowLicenseEndWarning() {
		return showLicenseEndWarning;
	}

	public void setShowLicenseEndWarning(boolean showLicenseEndWarning) {
		this.showLicenseEndWarning = showLicenseEndWarning;
	}

	public boolean isShowSWMEndWarning() {
		return showSWMEndWarning;
	}

	public void setShowSWMEndWarning(boolean showSWMEndWarning) {
		this.showSWMEndWarning = showSWMEndWarning;
	}

	public boolean isShowActiveUsersWarning() {
		return showActiveUsersWarning;
	}

	public void setShowActiveUsersWarning(boolean showActiveUsersWarning) {
		this.showActiveUsersWarning = showActiveUsersWarning;
	}

	public HashMap<String, String> getSystemInfo_contentDir() {
		return systemInfo_contentDir;
	}

	/**
	 * Stored by reference like the other collection setters; the field is null until this runs.
	 */
	public void setSystemInfo_contentDir(HashMap<String, String> systemInfo_contentDir) {
		this.systemInfo_contentDir = systemInfo_contentDir;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public boolean isDemoKey() {
		return demoKey;
	}

	public void setDemoKey(boolean demoKey) {
		this.demoKey = demoKey;
	}

	public List<ApplicationViewTO> getOldApplicationViews() {
		return oldApplicationViews;
	}

	public void setOldApplicationViews(List<ApplicationViewTO> oldApplicationViews) {
		this.oldApplicationViews = oldApplicationViews;
	}

	public List<String> getSystemInfo_communityWidgetDefids() {
		return systemInfo_communityWidgetDefids;
	}
	
	public void setSystemInfo_communityWidgetDefids(List<String> systemInfo_communityWidgetDefids) {
		this.systemInfo_communityWidgetDefids = systemInfo_communityWidgetDefids;
	}	

	public String getCatTitle() {
		return catTitle;
	}

	/**
	 * catTitle has no default and stays null until this is called.
	 */
	public void setCatTitle(String catTitle) {
		this.catTitle = catTitle;
	}
}
