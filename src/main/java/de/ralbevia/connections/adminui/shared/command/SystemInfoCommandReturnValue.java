/*
 * Carries system information back: a ConnectionsVersion object, a list of context root strings, a
 * last-check timestamp as a long and an error message. getJSONMap writes the four fields and the
 * class name under fixed keys, and initializeFromJson reads the same keys back, handing the
 * version object to ConnectionsVersion.initializeFromJSON.
 */
package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.ConnectionsVersion;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
Supply a load of information on the Connections environment. See {@link de.ralbevia.connections.adminui.shared.utils.ConnectionsVersion ConnectionsVersion}
for further details.
 */
public class SystemInfoCommandReturnValue implements JSONCommandReturnValue
{
	
	private static final long	serialVersionUID = 7114602800647224737L;
	/**
	 * Has no initializer, so this stays null until it is set or read from JSON.
	 */
	private ConnectionsVersion connectionsVersion;
	private List<String> contextRoots = new ArrayList<String>();
    /**
     * Defaults to -1 until a value is set or read from JSON.
     */
    private long lastCheckDate	= -1;
	private String errorMessage = "";
	
	public void initializeFromJson(final JSONObject json)
	{
	    lastCheckDate = json.getProperty("lastCheckDate").getLong();
		errorMessage = json.getProperty("errorMessage").getString();
		// The property is passed to ConnectionsVersion.initializeFromJSON without a type check,
		// unlike contextRoots below, so that method receives whatever value the key holds.
		connectionsVersion = ConnectionsVersion.initializeFromJSON(json.getProperty("connectionsVersion"));
		JSON conts = json.getProperty("contextRoots");
		// Only an array replaces the list; otherwise the current list, empty by default, is kept.
		// getStringList turns the array into strings.
		if(conts instanceof JSONArray)
		{
			contextRoots = ((JSONArray) conts).getStringList();
		}
	}

	public JSONObject getJSONMap(final boolean includechildren) throws SharedException
	{
	    JSONObject object = new JSONObject();
	    
	    object.addProperty("___className", parseObjectToJSON(this.getClass().getName(), false));
	    object.addProperty("connectionsVersion", parseObjectToJSON(connectionsVersion, false));
	    object.addProperty("contextRoots", parseObjectToJSON(contextRoots, false));
	    object.addProperty("lastCheckDate", parseObjectToJSON(lastCheckDate, false));
		object.addProperty("errorMessage", parseObjectToJSON(errorMessage, false));
        
		return object;
	}
		

	//
	// getters and setters
	//
	
	public void setConnectionsVersion(ConnectionsVersion connectionsVersion) {
		this.connectionsVersion = connectionsVersion;
	}

	public ConnectionsVersion getConnectionsVersion() {
		return connectionsVersion;
	}

	/**
	 * The setter stores the given list reference without copying.
	 */
	public void setContextRoots(List<String> contextRoots) {
		this.contextRoots = contextRoots;
	}

	public List<String> getContextRoots() {
		return contextRoots;
	}

    public void setLastCheckDate(long lastCheckDate)
    {
        this.lastCheckDate = lastCheckDate;
    }

    public long getLastCheckDate()
    {
        return lastCheckDate;
    }

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
