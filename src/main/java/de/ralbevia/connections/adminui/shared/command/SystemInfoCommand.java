/*
 * Requests system information with a command that carries no data: initializeFromJson reads
 * nothing, and getJSONMap writes only the class name under ___className.
 * getCommandReturnValueInstance supplies the SystemInfoCommandReturnValue in which the answer
 * arrives.
 */
package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
Requests information on the Connections environment.
 */
@CommandBean(value="systemInfoCommandImpl")
public class SystemInfoCommand implements JSONCommand<SystemInfoCommandReturnValue>
{
	private static final long	serialVersionUID = -407517988658040913L;

	/**
	 * There are no fields, so any JSON input leaves the command unchanged.
	 */
	public void initializeFromJson(final JSONObject json)
	{
	}

	public JSONObject getJSONMap(final boolean includechildren) throws SharedException
	{
	    JSONObject object = new JSONObject();
	    
	    object.addProperty("___className", parseObjectToJSON(this.getClass().getName(), false));
	    
        return object;
    }

	public void merge(Command command)  { /* intentionally left blank */}

	public SystemInfoCommandReturnValue getCommandReturnValueInstance()
	{
		return new SystemInfoCommandReturnValue();
	}

	
}
