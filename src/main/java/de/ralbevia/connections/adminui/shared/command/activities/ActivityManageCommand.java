/*
 * Asks the command bean activityManageCommandImpl to act on one activity or a list of them. The
 * action is chosen by the mode that CopyCommand inherits, compared against the MODE_ constants
 * defined here. The class overrides CopyCommand's hooks for extra JSON fields, so the activity and
 * activities keys written in addAdditionalFieldsToJSONMap must match those read in
 * initializeAdditionalFields. As an IProgressCommand it maps the logged-in user onto CopyCommand's
 * log user and reports that it cannot be aborted.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.CopyCommand;
import de.ralbevia.connections.adminui.shared.command.IProgressCommand;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("activityManageCommandImpl")
public class ActivityManageCommand extends CopyCommand<ActivityManageCommandReturnValue> implements IProgressCommand{
	
	/**
	 * The values are not in declaration order: MODE_LOAD_DETAILS_INCL_BYTE_CONTENT is 4, and 0 to
	 * 4 are each used once.
	 */
	public static final byte MODE_MERGE=0;
	public static final byte MODE_LOAD_DETAILS=1;
	public static final byte MODE_LOAD_DETAILS_INCL_BYTE_CONTENT=4;
	public static final byte MODE_COPY=2;
	public static final byte MODE_MOVE_TO_COMMUNITY=3;
	
	//Serial
	private static final long serialVersionUID = 1L;
	
	private ActivityTO activity;
	/**
	 * Starts as an empty list, and initializeAdditionalFields replaces it only when the JSON holds
	 * an activities array.
	 */
	private List<ActivityTO> activities=new ArrayList<ActivityTO>();
	
	/**
	 * @param activity the activity to set
	 */
	public void setActivity(ActivityTO activity) {
		this.activity = activity;
	}

	/**
	 * @return the activity
	 */
	public ActivityTO getActivity() {
		return activity;
	}

	/**
	 * @param activities the activities to set
	 */
	public void setActivities(List<ActivityTO> activities) {
		this.activities = activities;
	}

	/**
	 * @return the activities
	 */
	public List<ActivityTO> getActivities() {
		return activities;
	}

	@Override
	public String getLoggedInUser() {
		// Both user accessors delegate to CopyCommand's log user, so the two names read and write
		// one shared value.
		return getLogUser();
	}

	@Override
	public void setLoggedInUser(String userName) {
		setLogUser(userName);
	}

	@Override
	public boolean isAbortable() {
		// Always false, so callers are told this command's progress cannot be cancelled.
		return false;
	}

	/*
	 * @see de.ralbevia.connections.adminui.shared.CopyCommand#getCommandReturnValueInstance()
	 */
	@Override
	public ActivityManageCommandReturnValue getCommandReturnValueInstance() {
		return new ActivityManageCommandReturnValue();
	}

	/*
	 * @see de.ralbevia.connections.adminui.shared.CopyCommand#initializeAdditionalFields(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject)
	 */
	@Override
	protected void initializeAdditionalFields(JSONObject json) {
		// The list is rebuilt only when the activities value is a JSONArray. Any other value
		// leaves the current list as it is, for example the empty list from construction.
		JSON activities=json.getProperty("activities");
		if(activities instanceof JSONArray){
			this.activities=new ArrayList<ActivityTO>();
			for(int i=0; i<((JSONArray)activities).size();i++){
				// Each element is rebuilt in array order through the static initializeFromJSON
				// factory and then cast to ActivityTO.
				this.activities.add((ActivityTO) ActivityTO.initializeFromJSON(((JSONArray)activities).getObject(i)));
			}
		}
		// The single activity is read whatever the list held, through AbstractTO's factory.
		this.activity=(ActivityTO) AbstractTO.initializeFromJSON(json.getProperty("activity"));
	}

	/*
	 * @see de.ralbevia.connections.adminui.shared.CopyCommand#addAdditionalFieldsToJSONMap(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject, boolean)
	 */
	@Override
	protected void addAdditionalFieldsToJSONMap(JSONObject ret,
			boolean includechildren) throws SharedException {
		// Both fields use the keys that initializeAdditionalFields reads, and both pass the
		// caller's includechildren flag on.
		ret.addProperty("activities",JSONSerializer.parseObjectToJSON(activities, includechildren));
		ret.addProperty("activity",JSONSerializer.parseObjectToJSON(activity, includechildren));
	}
	
    /**
     * True for MODE_COPY (2), MODE_MERGE (0) and MODE_MOVE_TO_COMMUNITY (3). False for the two
     * load-details modes, 1 and 4, and for any other mode value.
     */
    public boolean isCopyMode(){
        return mode==MODE_COPY || mode==MODE_MERGE || mode==MODE_MOVE_TO_COMMUNITY;
    }
}
