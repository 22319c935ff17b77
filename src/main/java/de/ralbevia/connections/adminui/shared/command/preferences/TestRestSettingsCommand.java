/*
 * An abortable progress request for the "testRestSettingsCommandImpl" bean. It carries
 * credentials, a database-user flag, the logged-in user and a cloud instance. getJSONMap starts
 * from JSONSerializer.getClassJsonmap for this class and adds five fields, and initializeFromJson
 * reads the same five keys back. The logged-in user of the IProgressCommand contract is stored in
 * logUser, so both accessor pairs read and write that one field.
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.command.IProgressCommand;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("testRestSettingsCommandImpl")
public class TestRestSettingsCommand implements JSONCommand<TestRestSettingsCommandReturnValue>, IProgressCommand {

	private static final long serialVersionUID = -7021334692457408631L;

	/**
	 * HTML div markers, which differ from the span markers in TestMBeanSettingsCommand.
	 */
	public final static String TEST_FAILURE = "<div style='color:red'>failed</div>";

	public final static String TEST_SUCCESS = "<div style='color:green'>succeeded</div>";

	/**
	 * Seven module names, all also defined with the same strings in TestMBeanSettingsCommand; this
	 * class keeps no list grouping them.
	 */
	public final static String MODULE_COMMUNITIES = "Communities";

	public final static String MODULE_FILES = "Files";

	public final static String MODULE_PROFILES = "Profiles";

	public final static String MODULE_WIKIS = "Wikis";

	public final static String MODULE_BLOGS = "Blogs";

	public final static String MODULE_FORUMS = "Forums";
	
	public final static String MODULE_ACTIVITIES = "Activities";

	private String username = "";

	private String password = "";

	private String logUser = "";
	
	private boolean useDatabaseUser = true;
	
	/**
	 * Null until it is set or deserialized. getJSONMap passes it to parseObjectToJSON even when it
	 * is null.
	 */
	private CloudInstanceTO cloudInstance;
	
	@Override
	public TestRestSettingsCommandReturnValue getCommandReturnValueInstance() {
		return new TestRestSettingsCommandReturnValue();
	}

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

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogUser() {
		return logUser;
	}

	/**
	 * Delegates to logUser, so getLoggedInUser and getLogUser always agree. The value travels
	 * under the JSON key "logUser", not the "loggedInUser" key used by TestMBeanSettingsCommand.
	 */
	@Override
	public String getLoggedInUser() {
		return getLogUser();
	}

	@Override
	public void setLoggedInUser(String userName) {
		setLogUser(userName);
	}

	@Override
	public boolean isAbortable() {
		return true;
	}
	
	@Override
	public void initializeFromJson(JSONObject json) {
		this.logUser = json.getProperty("logUser").getString();
		this.password = json.getProperty("password").getString();
		this.useDatabaseUser = json.getProperty("useDatabaseUser").getBoolean();
		this.username = json.getProperty("username").getString();
		// How a missing or null cloudInstance property is handled is left to
		// CloudInstanceTO.initializeFromJSON.
		this.cloudInstance = CloudInstanceTO.initializeFromJSON(json.getProperty("cloudInstance"));
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		// Starts from getClassJsonmap rather than adding a hand-written "___className" entry as
		// the other commands here do.
		JSONObject ret = JSONSerializer.getClassJsonmap(this.getClass());

		ret.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser,false));
		ret.addProperty("password", JSONSerializer.parseObjectToJSON(password,false));
		ret.addProperty("useDatabaseUser", JSONSerializer.parseObjectToJSON(useDatabaseUser,false));
		ret.addProperty("username", JSONSerializer.parseObjectToJSON(username,false));
		ret.addProperty("cloudInstance", JSONSerializer.parseObjectToJSON(cloudInstance,false));

		return ret;
	}

	public CloudInstanceTO getCloudInstance() {
		return cloudInstance;
	}
	public void setCloudInstance(CloudInstanceTO cloudInstance) {
		this.cloudInstance = cloudInstance;
	}
}
