/*
 * Holds a list of flag categories together with five logging fields (description, info, comment,
 * user, date) and converts them to and from a JSON object. getJSONMap writes every field under its
 * own name plus a ___className entry, and initializeFromJson reads the same names back, so the
 * keys in both methods must stay identical. getCommandReturnValueInstance hands out a fresh, empty
 * SaveFlagCategoriesCommandReturnValue to receive the result.
 */
package de.ralbevia.connections.adminui.shared.command.moderation;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.FlagCategoryTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@CommandBean("saveFlagCategoriesCommandImpl")
public class SaveFlagCategoriesCommand implements JSONCommand<SaveFlagCategoriesCommandReturnValue> {

    private static final long serialVersionUID = -8973924102130590022L;

    /**
     * These audit fields are filled either one by one through the setters below or all at once
     * through setLoggingServiceInfo. Each is null until set.
     */
    private String logDescription;
    private String logInfo;
    private String logComment;
    private String logUser;
    private Date logDate;


    /**
     * Stays null until it is set, or until initializeFromJson finds a JSON array under
     * flagCategories.
     */
    private List<FlagCategoryTO> flagCategories;

    @Override
    public void initializeFromJson(JSONObject json) {
        logDescription = json.getProperty("logDescription").getString();
        logInfo = json.getProperty("logInfo").getString();
        logComment = json.getProperty("logComment").getString();
        logUser = json.getProperty("logUser").getString();
        // The stored number is passed to new Date(long), so the JSON must carry a millisecond
        // count since the epoch.
        logDate = new Date(json.getProperty("logDate").getLong());

        JSON catArray = json.getProperty("flagCategories");
        // If the property is not a JSON array, the previous list is kept, which is null on a new
        // object. Otherwise a fresh list replaces it, with one FlagCategoryTO per element in array
        // order.
        if (catArray instanceof JSONArray) {
            flagCategories = new ArrayList<FlagCategoryTO>();
            for (int i = 0; i < ((JSONArray) catArray).size(); i++) {
                flagCategories.add(
                        FlagCategoryTO.initializeFromJSON(
                                ((JSONArray) catArray).getObject(i)));
            }

        }
    }

    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject object = new JSONObject();
        // The runtime class name goes under ___className. The includechildren flag is never
        // consulted in this method.
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

        object.addProperty("logDescription", JSONSerializer.parseObjectToJSON(logDescription, false));
        // Keys are written in a different order from the fields. initializeFromJson looks
        // properties up by name, so only the spellings of the keys matter.
        object.addProperty("flagCategories", JSONSerializer.parseObjectToJSON(flagCategories, false));
        object.addProperty("logInfo", JSONSerializer.parseObjectToJSON(logInfo, false));
        object.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, false));
        object.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, false));
        object.addProperty("logDate", JSONSerializer.parseObjectToJSON(logDate, false));

        return object;
    }

    /**
     * Leaves this command unchanged, whatever command is passed in.
     */
    public void merge(Command command) {
    }
    

	/**
	 * The parameter order (description, user, date, info, comment) differs from the field order.
	 * Swapping the String arguments at a call site still compiles without error.
	 */
	public void setLoggingServiceInfo(String logDescription, String logUser,
			Date logDate, String logInfo, String logComment) {
    	this.logDescription = logDescription;
        this.logUser = logUser;
        this.logComment = logComment;
        this.logInfo = logInfo;
        this.logDate = logDate;
	}

	public List<FlagCategoryTO> getFlagCategories() {
        return flagCategories;
    }

    public void setFlagCategories(List<FlagCategoryTO> flagCategories) {
        this.flagCategories = flagCategories;
    }

	/**
	 * @param logDescription the logDescription to set
	 */
	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	/**
	 * @return the logDescription
	 */
	public String getLogDescription() {
		return logDescription;
	}

	/**
	 * @param logInfo the logInfo to set
	 */
	public void setLogInfo(String logInfo) {
		this.logInfo = logInfo;
	}

	/**
	 * @return the logInfo
	 */
	public String getLogInfo() {
		return logInfo;
	}

	/**
	 * @param logComment the logComment to set
	 */
	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	/**
	 * @return the logComment
	 */
	public String getLogComment() {
		return logComment;
	}

	/**
	 * @param logUser the logUser to set
	 */
	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	/**
	 * @return the logUser
	 */
	public String getLogUser() {
		return logUser;
	}

	/**
	 * @param logDate the logDate to set
	 */
	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}

	/**
	 * @return the logDate
	 */
	public Date getLogDate() {
		return logDate;
	}

	@Override
	public SaveFlagCategoriesCommandReturnValue getCommandReturnValueInstance() {
		return new SaveFlagCategoriesCommandReturnValue();
	}

}
