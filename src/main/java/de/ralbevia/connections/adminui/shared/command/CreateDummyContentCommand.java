/*
 * Carries the request to create dummy content: a list of FilterTO creation parameters, plus a base
 * name, a password and a maximum count for REST users. getJSONMap writes the fields into a
 * JSONObject under fixed keys, and initializeFromJson reads the same keys back, so the two methods
 * must be changed together or the round trip breaks. getCommandReturnValueInstance supplies the
 * matching CreateDummyContentCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates dummy content for the feature types given by the TYPE_ constants.
 */
@CommandBean(value = "createDummyContentCommandImpl")
public class CreateDummyContentCommand implements JSONCommand<CreateDummyContentCommandReturnValue>
{
	/**
	 * Type codes 0 to 3 are public for callers; nothing in this class reads them.
	 */
	public static final byte TYPE_ACTIVITIES	= 0;
	public static final byte TYPE_BLOGS			= 1;
	public static final byte TYPE_WIKIS			= 2;
	public static final byte TYPE_FORUMS		= 3;
	
	
    /**
     * Public key names for callers; this class itself never reads them.
     */
    public static final String	FILTER_COUNT            = "count";
    public static final String	FILTER_SUBFEATURE_COUNT = "subfeatureCount";

    private static final long	serialVersionUID	= 317938279598799655L;
    
    /**
     * Starts empty rather than null. The setter stores the given list reference as is, so later
     * changes to that list show up here.
     */
    private List<FilterTO>	creationParameters	= new ArrayList<FilterTO>();
    private String			restUserBaseName	= "";
    private String			restUserPassword	= "";
    /**
     * Zero until a value is set or read from JSON.
     */
    private int				restUserMaximum		= 0;
    
    
	public void initializeFromJson(final JSONObject json)
	{
	    // The three scalar fields are read from keys named exactly like the fields, the same keys
	    // getJSONMap writes.
	    restUserBaseName = json.getProperty("restUserBaseName").getString();
	    restUserPassword = json.getProperty("restUserPassword").getString();
	    restUserMaximum = json.getProperty("restUserMaximum").getInt();
	    
	    // initialize the list of creation parameters
	    JSON parametersArray = json.getProperty("creationParameters");
	    // A missing or non-array value skips this block and keeps the list already held.
	    if(parametersArray != null && parametersArray instanceof JSONArray)
	    {
	        // A fresh list is built instead of clearing the old one, so a list handed out earlier
	        // by getCreationParameters keeps its contents.
	        creationParameters = new ArrayList<FilterTO>();
	        
	        for (int i = 0; i < ((JSONArray)parametersArray).size(); ++i) 
	        {
	            // Each array element becomes one FilterTO in array order, so an array of three
	            // entries yields three parameters at the same positions.
	            creationParameters.add(FilterTO.initializeFromJSON(((JSONArray)parametersArray).getObject(i)));
	        }
	    }
	}

	public JSONObject getJSONMap(final boolean includechildren) throws SharedException
	{
	    JSONObject object = new JSONObject();
	    
	    // The class name is stored under ___className next to the data fields.
	    object.addProperty("___className", parseObjectToJSON(this.getClass().getName(), false));
	    object.addProperty("creationParameters", parseObjectToJSON(creationParameters, false));
	    object.addProperty("restUserBaseName", parseObjectToJSON(restUserBaseName, false));
	    object.addProperty("restUserPassword", parseObjectToJSON(restUserPassword, false));
	    object.addProperty("restUserMaximum", parseObjectToJSON(restUserMaximum, false));

        return object;
    }

	public void merge(Command command) { /* intentionally left blank */}
	
	//
	// --- getters and setters
	//
	
    public void setCreationParameters(List<FilterTO> creationParameters)
    {
        this.creationParameters = creationParameters;
    }

    public List<FilterTO> getCreationParameters()
    {
        return creationParameters;
    }

    public void setRestUserBaseName(String restUserBaseName)
    {
        this.restUserBaseName = restUserBaseName;
    }

    public String getRestUserBaseName()
    {
        return restUserBaseName;
    }

    public void setRestUserPassword(String restUserPassword)
    {
        this.restUserPassword = restUserPassword;
    }

    public String getRestUserPassword()
    {
        return restUserPassword;
    }

    public void setRestUserMaximum(int restUserMaximum)
    {
        this.restUserMaximum = restUserMaximum;
    }

    public int getRestUserMaximum()
    {
        return restUserMaximum;
    }

	public CreateDummyContentCommandReturnValue getCommandReturnValueInstance()
	{
		return new CreateDummyContentCommandReturnValue();
	}

}
