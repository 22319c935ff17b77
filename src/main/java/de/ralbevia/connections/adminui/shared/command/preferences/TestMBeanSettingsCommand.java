/*
 * A progress-reporting request for the server bean "testMBeanSettingsCommandImpl" that tests MBean
 * access with the given credentials in a chosen mode. initializeFromJson and getJSONMap map the
 * same six fields to matching JSON keys. getJSONMap also adds a "___className" entry holding the
 * runtime class name. The answer type is TestMBeanSettingsCommandReturnValue, created by
 * getCommandReturnValueInstance.
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.command.IProgressCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.Arrays;
import java.util.List;

@CommandBean("testMBeanSettingsCommandImpl")
public class TestMBeanSettingsCommand implements JSONCommand<TestMBeanSettingsCommandReturnValue>, IProgressCommand{

	private static final long serialVersionUID = -7021334692457408631L;
		
	/**
	 * Values for mode. The field defaults to -1, which matches none of them.
	 */
	public static final byte MODE_TEST_MBEAN_AVAILABILITY = 0;
	public static final byte MODE_TEST_MBEAN_METHOD_AVAILABILITY = 1;
	public static final byte MODE_FETCH_MBEAN_METHODS = 2;
	public static final byte MODE_INVOKE_MBEAN_METHOD = 3;
	public static final byte MODE_TEST_MBEAN_RUNAS_USER = 4;
	
	private String username = "";
	
	private String password = "";
	
	private String loggedInUser = "";

	/**
	 * True on a new instance; after deserialization it holds whatever the JSON carries.
	 */
	private boolean useDatabaseUser = true;
	
	private boolean testMBeanMethods = false;
	
	private byte mode = -1;
	
	/**
	 * Ready-made HTML fragments, so a view that escapes HTML would show the tags as text.
	 */
	public static final String TEST_SUCCESS = "<span style=\"color:green;\">available</span>";
	public static final String TEST_FAILURE = "<span style=\"color:red;\">not available</span>";

	public final static String MODULE_ACTIVITIES = "Activities";
	public final static String MODULE_BLOGS = "Blogs";
	public final static String MODULE_BOOKMARKS = "Bookmarks";
	public final static String MODULE_COMMUNITIES = "Communities";
	public final static String MODULE_FILES = "Files";
	public final static String MODULE_FORUMS = "Forums";
	public final static String MODULE_METRICS = "Metrics";
	public final static String MODULE_HOMEPAGE = "Homepage";
	public final static String MODULE_NEWS = "News";
	public final static String MODULE_PROFILES = "Profiles";
	public final static String MODULE_SEARCH = "Search";
	public final static String MODULE_WIKIS = "Wikis";
	public final static String MODULE_OAUTH = "OAuth";
	
	/**
	 * Holds all thirteen module constants in alphabetical order, which differs from their
	 * declaration order above. Arrays.asList gives a fixed-size list, so add or remove throws
	 * UnsupportedOperationException. set would still replace an entry for every user of this
	 * shared static list.
	 */
	public final static List<String> MODULES = Arrays.asList(
			MODULE_ACTIVITIES,
			MODULE_BLOGS,
			MODULE_BOOKMARKS,
			MODULE_COMMUNITIES,
			MODULE_FILES,
			MODULE_FORUMS,
			MODULE_HOMEPAGE,
			MODULE_METRICS,
			MODULE_NEWS,
			MODULE_OAUTH,
			MODULE_PROFILES,
			MODULE_SEARCH,
			MODULE_WIKIS
		);
	
	@Override
	public TestMBeanSettingsCommandReturnValue getCommandReturnValueInstance() {
		return new TestMBeanSettingsCommandReturnValue();
	}
	
	/**
	 * Merging another command into this one has no effect.
	 */
	public void merge(Command command) {
		// nothing to merge
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setUseDatabaseUser(boolean useDatabaseUser) {
		this.useDatabaseUser = useDatabaseUser;
	}
	public boolean isUseDatabaseUser() {
		return useDatabaseUser;
	}
	
	@Override
	public void setLoggedInUser(String loggedInUser) {
		this.loggedInUser = loggedInUser;
	}

	@Override
	public String getLoggedInUser() {
		return loggedInUser;
	}

	public void setTestMBeanMethods(boolean testMBeanMethods) {
		this.testMBeanMethods = testMBeanMethods;
	}

	public boolean isTestMBeanMethods() {
		return testMBeanMethods;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}
	/**
	 * Always true for this command.
	 */
	@Override
	public boolean isAbortable() {
		return true;
	}

	/**
	 * Reads back the six keys written by getJSONMap; the "___className" entry is not read.
	 */
	@Override
	public void initializeFromJson(JSONObject json) {
		this.username = json.getProperty("username").getString();
	 	this.password = json.getProperty("password").getString();
		this.loggedInUser = json.getProperty("loggedInUser").getString();
		this.useDatabaseUser = json.getProperty("useDatabaseUser").getBoolean();
		this.testMBeanMethods = json.getProperty("testMBeanMethods").getBoolean();
		this.mode = json.getProperty("mode").getByte();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();

		// Records the concrete runtime class name alongside the fields.
		object.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
        
		object.addProperty("username", JSONSerializer.parseObjectToJSON(username,false));
		object.addProperty("testMBeanMethods", JSONSerializer.parseObjectToJSON(testMBeanMethods,false));
		object.addProperty("password", JSONSerializer.parseObjectToJSON(password,false));
		object.addProperty("loggedInUser", JSONSerializer.parseObjectToJSON(loggedInUser,false));
		object.addProperty("useDatabaseUser", JSONSerializer.parseObjectToJSON(useDatabaseUser,false));
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(mode,false));
				
		return object;
	}
}
