/*
 * Carries a request about one scheduled task: a mode saying whether to read details, pause, resume
 * or force a run, a feature code, a task name and three log strings. getJSONMap writes every field
 * under a key of its own name together with the class name, and initializeFromJson reads the same
 * keys back, so renaming a key means changing both methods. getCommandReturnValueInstance supplies
 * the ScheduledTasksCommandReturnValue that receives the result.
 */
package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
Pause, resume or force execution of a scheduled task.<br>
Get details (i.e. next execution) on scheduled tasks.
 */
@CommandBean(value="scheduledTasksCommandImpl")
public class ScheduledTasksCommand implements JSONCommand<ScheduledTasksCommandReturnValue>
{
	private static final long	serialVersionUID	= 8913094441780473078L;

	/**
	 * Mode codes run from 0 to 3. setMode accepts any byte, since nothing here checks the range.
	 */
	public static final byte MODE_GET_DETAILS = 0;
	public static final byte MODE_PAUSE = 1;
	public static final byte MODE_RESUME = 2;
	public static final byte MODE_FORCE_EXECUTE = 3;
	
	/**
	 * Feature codes 0 to 8 are separate from the mode codes, so the same number means a mode or a
	 * feature depending on the field it is stored in.
	 */
	public static final byte FEATURE_ACTIVITIES	= 0;
	public static final byte FEATURE_COMMUNITIES = 1; 
	public static final byte FEATURE_FILES = 2;
	public static final byte FEATURE_FORUMS = 3;
	public static final byte FEATURE_METRICS = 4;
	public static final byte FEATURE_NEWS = 5;
	public static final byte FEATURE_PROFILES = 6;
	public static final byte FEATURE_WIKIS = 7;	
	public static final byte FEATURE_OEMBED = 8;	
	
	/**
	 * Both default to -1, outside the mode range 0 to 3 and the feature range 0 to 8, so an unset
	 * field matches no constant.
	 */
	private byte	mode				= -1;
	private byte	feature				= -1;
	private String	taskName            = "";

    /**
     * The log strings start empty rather than null.
     */
    private String	logUser = "";

    private String	logComment = "";

    private String	logDescription = "";

	public void initializeFromJson(final JSONObject json)
	{
		// mode and feature are read as bytes, matching the byte values that getJSONMap writes.
		mode = json.getProperty("mode").getByte();
		feature = json.getProperty("feature").getByte();
		taskName = json.getProperty("taskName").getString();

        logUser = json.getProperty("logUser").getString();
        logComment = json.getProperty("logComment").getString();
        logDescription = json.getProperty("logDescription").getString();
	}

	public JSONObject getJSONMap(final boolean includechildren) throws SharedException
	{
	    JSONObject object = new JSONObject();
	    
	    object.addProperty("___className", parseObjectToJSON(this.getClass().getName(), false));
	    object.addProperty("mode", parseObjectToJSON(mode, false));
	    object.addProperty("feature", parseObjectToJSON(feature, false));
	    object.addProperty("taskName", parseObjectToJSON(taskName, false));
	    object.addProperty("logUser", parseObjectToJSON(logUser, false));
	    object.addProperty("logComment", parseObjectToJSON(logComment, false));
	    object.addProperty("logDescription", parseObjectToJSON(logDescription, false));

        return object;
    }

	public void merge(Command command) {
		/* intentionally left blank */
	}
	
	//
	// getters and setters
	//
	
	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	public void setFeature(byte feature) {
		this.feature = feature;
	}

	public byte getFeature() {
		return feature;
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
		return logComment;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getLogDescription() {
		return logDescription;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskName() {
		return taskName;
	}

	public ScheduledTasksCommandReturnValue getCommandReturnValueInstance()
	{
		return new ScheduledTasksCommandReturnValue();
	}
}
