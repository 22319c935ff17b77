/*
 * Carries a delete, restore, purge or clear-trash request: a mode byte, a cloud view id, three log
 * strings and a list of transfer objects of type T. getJSONMap writes each field under a key of
 * the same name, and initializeFromJson reads those keys back, so both sides must use matching
 * names. The list can hold any AbstractTO subtype. getCommandReturnValueInstance supplies the
 * DeletePurgeRestoreCommandReturnValue that carries the error message.
 */
package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
@param <T> allows for {@code List<T>} 
 */
@CommandBean(value="deletePurgeRestoreCommandImpl")
public class DeletePurgeRestoreCommand <T extends AbstractTO> implements JSONCommand<DeletePurgeRestoreCommandReturnValue>
{

    private static final long	serialVersionUID	= 4873109661288315251L;

    /**
     * Mode codes run from 1 to 4. The field default of -1 lies outside this range, so an unset
     * mode can be told apart from each of them.
     */
    public static final byte	MODE_DELETE			= 1;
    public static final byte	MODE_RESTORE		= 2;
    public static final byte	MODE_PURGE			= 3;
    public static final byte	MODE_CLEAR_TRASH = 4;
    
    /**
     * These three log strings and cloudViewId have no initializer and stay null until they are set
     * or read from JSON.
     */
    private String	logUser;
    private String	logComment;
    private String	logDescription;

    private byte mode = -1;
    private String cloudViewId;
    
    /**
     * The setter stores the caller's list reference directly, without copying.
     */
    private List<T> features = new ArrayList<T>();

        
	public void initializeFromJson(final JSONObject json)
	{
	    cloudViewId = json.getProperty("cloudViewId").getString();
	    logUser = json.getProperty("logUser").getString();
	    logComment = json.getProperty("logComment").getString();
	    logDescription = json.getProperty("logDescription").getString();
	    // The mode is read as a byte, matching the byte that getJSONMap writes.
	    mode = json.getProperty("mode").getByte();

	    // initialize the list of features
	    JSON memberArray = json.getProperty("features");
	    // Only a JSON array replaces the list; a missing value or any other value keeps the list
	    // already held.
	    if(memberArray instanceof JSONArray)
	    {
	        // A new list is built, so a list returned earlier by getFeatures is not modified.
	        features = new ArrayList<T>();
		    for (int i = 0; i < ((JSONArray)memberArray).size(); ++i) 
		    {
		    	JSON value = ((JSONArray)memberArray).getObject(i);
		    	// Non-object entries become null placeholders rather than being dropped, so the
		    	// list keeps the array's length and positions: [obj, 5, obj] yields [to, null,
		    	// to].
		    	if(value instanceof JSONObject)
		    	{
		    		features.add(AbstractTO.initializeFromJSON((JSONObject)value));	
		    	}
		    	else
		    	{
		    		features.add(null);
		    	}
		    }
	    }
	}

	public JSONObject getJSONMap(final boolean includechildren) throws SharedException
	{
	    // Unlike the sibling commands, this one passes the class to the JSONObject constructor
	    // instead of adding a ___className property.
	    JSONObject ret = new JSONObject(this.getClass());

	    ret.addProperty("cloudViewId", parseObjectToJSON(cloudViewId, false));
	    ret.addProperty("logUser", parseObjectToJSON(logUser, false));
	    ret.addProperty("logComment", parseObjectToJSON(logComment, false));
	    ret.addProperty("logDescription", parseObjectToJSON(logDescription, false));
	    ret.addProperty("mode", parseObjectToJSON(mode, false));
	    ret.addProperty("features", parseObjectToJSON(features, false));
	    
		return ret;
	}	
	
	public void merge(Command command) { /* intentionally left blank */ }

	
	//
	// getters and setters
	// 	
	
	public void setMode(byte mode)
	{
	    this.mode = mode;
	}
	public byte getMode()
	{
	    return mode;
	}

    public void setFeatures(List<T> features)
    {
        this.features = features;
    }

    public List<T> getFeatures()
    {
        return features;
    }

    
    public void setLogDescription(String logDescription)
    {
        this.logDescription = logDescription;
    }

    public String getLogDescription()
    {
        return logDescription;
    }

    public void setLogComment(String logComment)
    {
        this.logComment = logComment;
    }

    public String getLogComment()
    {
        return logComment;
    }

    public void setLogUser(String logUser)
    {
        this.logUser = logUser;
    }

    public String getLogUser()
    {
        return logUser;
    }
	
	public DeletePurgeRestoreCommandReturnValue getCommandReturnValueInstance()
	{
		return new DeletePurgeRestoreCommandReturnValue();
	}

    public String getCloudViewId()
    {
        return cloudViewId;
    }

    public void setCloudViewId(String cloudViewId)
    {
        this.cloudViewId = cloudViewId;
    }

}
