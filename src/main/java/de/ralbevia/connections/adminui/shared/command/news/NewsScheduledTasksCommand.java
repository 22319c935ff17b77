/*
 * Describes a news scheduled-task request: a byte mode whose named values are the two MODE_
 * constants, a list of feature strings for which the class offers RESET_DIGEST_ constants, and log
 * user, comment and description. All five fields travel in a JSONSerializer object under their own
 * names, and getCommandReturnValueInstance pairs the command with
 * NewsScheduledTasksCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.news;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("newsScheduledTasksCommandImpl")
public class NewsScheduledTasksCommand implements JSONCommand<NewsScheduledTasksCommandReturnValue>
{
	private static final long serialVersionUID = -1757602118985861261L;
	public static final byte MODE_RESET_DIGEST_FREQUENCY = 0;
	public static final byte MODE_LOAD_BALANCE_EMAIL_DIGEST = 1;
	
	/**
	 * Code that matches features has to compare against these string values, not the constant
	 * names, since RESET_DIGEST_BOOKMARKS holds "dogear".
	 */
	public static final String RESET_DIGEST_ACTIVITIES = "activities";
	public static final String RESET_DIGEST_BLOGS = "blogs";
	public static final String RESET_DIGEST_BOOKMARKS = "dogear";
	public static final String RESET_DIGEST_FILES = "files";
	public static final String RESET_DIGEST_FORUMS = "forums";
	public static final String RESET_DIGEST_COMMUNITIES = "communities";
	public static final String RESET_DIGEST_WIKIS = "wikis";
	
	/**
	 * -1 matches neither MODE_RESET_DIGEST_FREQUENCY (0) nor MODE_LOAD_BALANCE_EMAIL_DIGEST (1),
	 * so an unset mode can be told apart from both.
	 */
	private byte mode = -1;
	private List<String> features = new ArrayList<String>();
	/**
	 * The three log strings start empty, not null, and initializeFromJson overwrites each from its
	 * own key.
	 */
	private String logUser = "";
	private String logComment = "";
	private String logDescription = "";
	
	public NewsScheduledTasksCommand() { }

	@Override
	public void initializeFromJson(JSONObject json)
	{
		this.logUser = json.getProperty("logUser").getString();
		this.logComment = json.getProperty("logComment").getString();
		this.logDescription = json.getProperty("logDescription").getString();
		
		// The mode is read as a byte; a JSON value of 1 selects MODE_LOAD_BALANCE_EMAIL_DIGEST,
		// and any other number is stored unchanged.
		this.mode = json.getProperty("mode").getByte();
		JSON feats = json.getProperty("features");
		// The whole list is replaced by the array's strings only when the key holds a JSONArray;
		// otherwise the earlier list, empty on a fresh instance, stays.
		if (feats instanceof JSONArray)
		{
			this.features = ((JSONArray)feats).getStringList();
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException
	{
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		// The includechildren flag is not read; every field is written each time.
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(this.mode, false));
		object.addProperty("features", JSONSerializer.parseObjectToJSON(this.features, false));
		object.addProperty("logUser", JSONSerializer.parseObjectToJSON(this.logUser, false));
		object.addProperty("logComment", JSONSerializer.parseObjectToJSON(this.logComment, false));
		object.addProperty("logDescription", JSONSerializer.parseObjectToJSON(this.logDescription, false));
		
		return object;
	}

	public void merge(Command command)
	{
	}
	
	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}
	
	public void setFeatures(List<String> features) {
		this.features = features;
	}

	public List<String> getFeatures() {
		return features;
	}
	
	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	public String getLogComment() {
		return this.logComment;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getLogDescription() {
		return this.logDescription;
	}
	
	/**
	 * Gives a new result with an empty error message and zero load-balanced emails.
	 */
	@Override
	public NewsScheduledTasksCommandReturnValue getCommandReturnValueInstance() {
		return new NewsScheduledTasksCommandReturnValue();
	}


}
