package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
Returns a progress message.
	
When implementing a command that should transmit a progress message implement
the {@link de.ralbevia.connections.adminui.shared.JSONCommand JSONCommand} by yourself
and ensure to set the {@link de.ralbevia.connections.adminui.shared.command.ProgressCommandReturnValue#setProgressMessage(String) progress message}
in the appropriate
{@link de.ralbevia.connections.adminui.shared.JSONCommand#getCommandReturnValueInstance() ProgressCommandReturnValue} 
 */
@CommandBean(value="progressCommandImpl")
public class ProgressCommand implements JSONCommand<ProgressCommandReturnValue> {
	
private static final long serialVersionUID = 5200500321110580078L;
	/**
	 * Starts empty, so a command sent without calling setLoggedInUser carries an empty user.
	 */
	private String loggedInUser = "";
	/**
	 * False by default. Only setting it to true carries an abort request.
	 */
	private boolean abort = false;

	/**
	 * Reads the same keys getJSONMap writes. A new field must be added to both methods, or it is
	 * lost on the round trip.
	 */
	public void initializeFromJson(final JSONObject json)
	{
		loggedInUser = json.getProperty("loggedInUser").getString();
		abort = json.getProperty("abort").getBoolean();
	}

	public JSONObject getJSONMap(final boolean includechildren) throws SharedException
	{
	    JSONObject object = new JSONObject();
	    
	    // The class name is stored under "___className" alongside the fields.
	    object.addProperty("___className", parseObjectToJSON(this.getClass().getName(), false));
	    object.addProperty("loggedInUser", parseObjectToJSON(loggedInUser, false));
	    object.addProperty("abort", parseObjectToJSON(abort, false));

        return object;
    }

	/**
	 * Nothing to combine, so merging changes nothing.
	 */
	public void merge(Command command) { /* intentionally left blank */}
	
	
	//
	// --- getters and setters
	//
	
	public void setLoggedInUser(String loggedInUser)
    {
		this.loggedInUser = loggedInUser;
    }

    public String getLoggedInUser()
    {
        return loggedInUser;
    }

	public boolean isAbort() {
		return abort;
	}

	public void setAbort(boolean abort) {
		this.abort = abort;
	}
	
	public ProgressCommandReturnValue getCommandReturnValueInstance()
	{
		return new ProgressCommandReturnValue();
	}
}
