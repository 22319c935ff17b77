/*
 * Carries a request to add, edit, run, delete, enable, disable or purge search tasks, choosing the
 * operation by the mode string, and moves it between client and server as JSON. getJSONMap writes
 * every field under a fixed key, and initializeFromJson reads the same keys back. A field added or
 * renamed must therefore change in both methods. The tasks list holds the ManageTaskTO entries
 * sent by the client, while the scalar fields describe one task plus the user and date for the
 * application log. getCommandReturnValueInstance ties the command to
 * AddSearchTaskCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ManageTaskTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Command to add or manage search tasks. The operation is selected by the mode (one of the MODE_* constants).
 */
@CommandBean(value = "addSearchTaskCommandImpl")
public class AddSearchTaskCommand implements JSONCommand<AddSearchTaskCommandReturnValue> {
    // modes
    public static final String MODE_ADD = "add";
    /**
     * The mode strings are plain values: nothing in this class checks that mode holds one of them,
     * and initializeFromJson copies whatever string arrives.
     */
    public static final String MODE_ADDEDIT = "addedit";
    public static final String MODE_RUN = "run";
    public static final String MODE_DELETEEDIT = "deleteedit";
    public static final String MODE_DELETE = "delete";
    public static final String MODE_ENABLE = "enable";
    public static final String MODE_DISABLE = "disable";
    public static final String MODE_PURGE = "purge";
    public static final String MODE_SANDUSER = "sandUser";

    public static final String MODE_RESET_TASKS = "resetTasks";

    private static final long serialVersionUID = 6074775883218456476L;

    // this is the type of the task to be added
    private String type;

    // the tasks sent from the client
    private List<ManageTaskTO> tasks = new ArrayList<ManageTaskTO>();

    private String taskName;
    private String schedule;
    private String startBy;
    private String applicationNames;
    /**
     * A new command has bonusValue false until a setter or initializeFromJson changes it.
     */
    private boolean bonusValue;
    private String mode;
    private String comment;
    private String applicationLogUser;
    /**
     * Starts as the moment the command object was created; there is no setter, so afterwards it
     * only changes through initializeFromJson, which rebuilds it from a millisecond count.
     */
    private Date applicationLogDate = new Date();
    private String extID;
    private String email;

    @Override
    public void initializeFromJson(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject json) {
        // Each scalar field is overwritten from the key that getJSONMap writes for it, so the key
        // strings here and there must stay identical.
        type = json.getProperty("type").getString();
        bonusValue = json.getProperty("bonusValue").getBoolean();
        // The date arrives as a long count of milliseconds since the epoch, for example 0 gives
        // midnight at the start of 1970 UTC.
        applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());
        taskName = json.getProperty("taskName").getString();
        schedule = json.getProperty("schedule").getString();
        startBy = json.getProperty("startBy").getString();
        applicationNames = json.getProperty("applicationNames").getString();
        mode = json.getProperty("mode").getString();
        comment = json.getProperty("comment").getString();
        applicationLogUser = json.getProperty("applicationLogUser").getString();
        extID = json.getProperty("extID").getString();
        email = json.getProperty("email").getString();
        
        JSON taskArray = json.getProperty("tasks");
        
        // When tasks is not sent as an array, the list keeps its current contents, which on a
        // fresh command is the empty list from the field initializer.
        if (taskArray instanceof JSONArray) {
            // A new list replaces the old one so entries from an earlier call are not kept; each
            // array element is turned into a ManageTaskTO in array order, so three elements give a
            // list of three tasks.
            tasks = new ArrayList<ManageTaskTO>();
            
            for (int i = 0; i < ((JSONArray) taskArray).size(); i++) {
                tasks.add(ManageTaskTO.initializeFromJSON(((JSONArray) taskArray).getObject(i)));
            }
        }
        
    }

    @Override
    public de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject getJSONMap(boolean includechildren)
            throws SharedException {
        // The class is handed to the JSONObject constructor here, whereas the other commands in
        // this package add a ___className property by hand.
        JSONObject object = new JSONObject(this.getClass());

        // The includechildren flag is not consulted: every field, including the whole tasks list,
        // is written on each call, with false passed on to the serializer.
        object.addProperty("type", JSONSerializer.parseObjectToJSON(this.type, false));
        object.addProperty("applicationLogDate", JSONSerializer.parseObjectToJSON(this.applicationLogDate, false));
        object.addProperty("bonusValue", JSONSerializer.parseObjectToJSON(this.bonusValue, false));
        object.addProperty("tasks", JSONSerializer.parseObjectToJSON(this.tasks, false));
        object.addProperty("taskName", JSONSerializer.parseObjectToJSON(this.taskName, false));
        object.addProperty("schedule", JSONSerializer.parseObjectToJSON(this.schedule, false));
        object.addProperty("startBy", JSONSerializer.parseObjectToJSON(this.startBy, false));
        object.addProperty("applicationNames", JSONSerializer.parseObjectToJSON(this.applicationNames, false));
        object.addProperty("mode", JSONSerializer.parseObjectToJSON(this.mode, false));
        object.addProperty("comment", JSONSerializer.parseObjectToJSON(this.comment, false));
        object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(this.applicationLogUser, false));
        object.addProperty("extID", JSONSerializer.parseObjectToJSON(this.extID, false));
        object.addProperty("email", JSONSerializer.parseObjectToJSON(this.email, false));

        return object;
    }


    /**
     * Leaves this command unchanged, whatever command is passed in.
     */
    public void merge(Command command) {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the taskName
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * @param taskName
     *            the taskName to set
     */
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * @return the schedule
     */
    public String getSchedule() {
        return schedule;
    }

    /**
     * @param schedule
     *            the schedule to set
     */
    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    /**
     * @return the startBy
     */
    public String getStartBy() {
        return startBy;
    }

    /**
     * @param startBy
     *            the startBy to set
     */
    public void setStartBy(String startBy) {
        this.startBy = startBy;
    }

    /**
     * @return the applicationNames
     */
    public String getApplicationNames() {
        return applicationNames;
    }

    /**
     * @param applicationNames
     *            the applicationNames to set
     */
    public void setApplicationNames(String applicationNames) {
        this.applicationNames = applicationNames;
    }

    /**
     * @return the bonusValue
     */
    public boolean getBonusValue() {
        return bonusValue;
    }

    /**
     * @param bonusValue
     *            the bonusValue to set
     */
    public void setBonusValue(boolean bonusValue) {
        this.bonusValue = bonusValue;
    }

    /**
     * @return the mode
     */
    public String getMode() {
        return mode;
    }

    /**
     * @param mode
     *            the mode to set
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @param comment
     *            the comment to set
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return the applicationLogUser
     */
    public String getApplicationLogUser() {
        return applicationLogUser;
    }

    /**
     * @param applicationLogUser
     *            the applicationLogUser to set
     */
    public void setApplicationLogUser(String applicationLogUser) {
        this.applicationLogUser = applicationLogUser;
    }

    public Date getApplicationLogDate() {
        return applicationLogDate;
    }

    public String getExtID() {
        return extID;
    }

    /**
     * @param extID
     *            the extID to set
     */
    public void setExtID(String extID) {
        this.extID = extID;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email
     *            the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes by the caller show up
     * in what getJSONMap sends.
     */
    public void setTasks(List<ManageTaskTO> taskList) {
        this.tasks = taskList;
    }

    /**
     * Returns the live list: adding to or removing from it changes this command's tasks directly.
     */
    public List<ManageTaskTO> getTasks() {
        return tasks;
    }

    /**
     * Each call creates a fresh AddSearchTaskCommandReturnValue, which fixes the result type
     * paired with this command.
     */
    @Override
    public AddSearchTaskCommandReturnValue getCommandReturnValueInstance() {
        return new AddSearchTaskCommandReturnValue();
    }
}
