/*
 * Carries a request to manage content backup schedules: a mode byte that picks the operation, four
 * audit log strings and a list of schedule transfer objects. The fields travel as JSON through the
 * two hooks that AbstractFetchFeaturesCommand calls. getAdditionalJSONProperties writes six named
 * properties and initializeAdditionalJSONProperties reads the same six names back into the same
 * fields. The result type is ContentBackupSchedulerCommandReturnValue, created fresh by
 * getCommandReturnValueInstance.
 */
package de.ralbevia.connections.adminui.shared.command.contentManage;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.ContentBackupSchedulerTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("contentBackupSchedulerCommandImpl")
public class ContentBackupSchedulerCommand extends AbstractFetchFeaturesCommand<ContentBackupSchedulerTO, ContentBackupSchedulerCommandReturnValue> {

    private static final long serialVersionUID = -2348587136696566775L;
    
    /**
     * These values are sent as the "mode" property and compared by number, not by order in the
     * source. MODE_DELETE is 2 and MODE_ADD is 3, so renumbering any of them changes what an
     * already-serialized command means.
     */
    public static final byte MODE_LOAD = 0;
    public static final byte MODE_EDIT = 1;
    public static final byte MODE_ADD = 3;
    public static final byte MODE_DELETE = 2;
    public static final byte MODE_LOAD_BACKUPS = 4;
    public static final byte MODE_DELETE_BACKUPS = 5;
    
    /**
     * A command whose mode is never set or read from JSON asks for MODE_LOAD.
     */
    private byte mode = MODE_LOAD;
    
    /**
     * The log strings default to empty, so getAdditionalJSONProperties serializes a string rather
     * than null unless a setter was given null.
     */
    private String logUser = "";
    private String logComment = "";
    private String logDescription = "";
    private String logHTMLChanges = "";
    
    /**
     * initializeAdditionalJSONProperties appends to this list and does not replace it, so reading
     * JSON into an instance that already holds schedules keeps the old entries in front of the new
     * ones.
     */
    private List<ContentBackupSchedulerTO> schedules = new ArrayList<ContentBackupSchedulerTO>();


	@Override
    public ContentBackupSchedulerCommandReturnValue getCommandReturnValueInstance() {
        return new ContentBackupSchedulerCommandReturnValue();
    }

    /**
     * Reads the properties written by getAdditionalJSONProperties. The four log strings and the
     * mode are read straight from getProperty with no check. "schedules" is read only when it is a
     * JSONArray; any other value leaves the list as it was.
     */
    @Override
    protected void initializeAdditionalJSONProperties(JSONObject json) {
        logComment = json.getProperty("logComment").getString();
        logDescription = json.getProperty("logDescription").getString();
        logHTMLChanges = json.getProperty("logHTMLChanges").getString();
        logUser = json.getProperty("logUser").getString();
        mode = json.getProperty("mode").getByte();
        JSON schedule = json.getProperty("schedules");
        // Example: an array of two objects appends two ContentBackupSchedulerTO instances, in
        // array order, each built by ContentBackupSchedulerTO.initializeFromJSON.
        if (schedule instanceof JSONArray){
            for (int i = 0; i<((JSONArray)schedule).size(); i++){
                schedules.add(ContentBackupSchedulerTO.initializeFromJSON(((JSONArray)schedule).getObject(i)));
            }
        } 
    }

    /**
     * The property names here must match those read in initializeAdditionalJSONProperties, or a
     * round trip loses the field. Every value, the schedule list included, is serialized with
     * includechildren false.
     */
    @Override
    protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
        ret.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, false));
        ret.addProperty("logDescription",JSONSerializer.parseObjectToJSON(logDescription, false));
        ret.addProperty("logHTMLChanges",JSONSerializer.parseObjectToJSON(logHTMLChanges, false));
        ret.addProperty("logUser",JSONSerializer.parseObjectToJSON(logUser, false));
        ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
        ret.addProperty("schedules", JSONSerializer.parseObjectToJSON(schedules, false));
    }

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogComment() {
		return logComment;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	public String getLogDescription() {
		return logDescription;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	/**
	 * Returns the live list, so changes a caller makes to it show up in the next serialization.
	 */
	public List<ContentBackupSchedulerTO> getSchedules() {
		return schedules;
	}

	/**
	 * Replaces the list reference outright; later JSON reads append to the list passed in here.
	 */
	public void setSchedules(List<ContentBackupSchedulerTO> schedule) {
		this.schedules = schedule;
	}

	public String getLogHTMLChanges() {
		return logHTMLChanges;
	}

	public void setLogHTMLChanges(String logHTMLChanges) {
		this.logHTMLChanges = logHTMLChanges;
	}

}
