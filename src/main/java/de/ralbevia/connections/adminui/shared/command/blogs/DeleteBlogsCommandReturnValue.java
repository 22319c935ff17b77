/*
 * Reports the outcome of a blog deletion as a single error message string and converts it to and
 * from JSON under the key errorMessage.
 */
package de.ralbevia.connections.adminui.shared.command.blogs;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.IDeleteCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class DeleteBlogsCommandReturnValue implements IDeleteCommandReturnValue
{
	private static final long serialVersionUID = 4372352841405708018L;
	/**
	 * Starts as an empty string, so a fresh instance returns "" rather than null until a setter or
	 * JSON load replaces it.
	 */
	private String errorMessage = "";
	
    @Override
    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
        
    }
    @Override
    public String getErrorMessage()
    {
        return this.errorMessage;
    }
    
    @Override
    public void initializeFromJson(JSONObject json)
    {
        this.errorMessage           = json.getProperty("errorMessage").getString();
    }

    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException
    {
        // Built with the class-based JSONObject constructor, as in DeleteBlogsCommand.
        JSONObject ret   = new JSONObject(this.getClass());
        ret.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(this.errorMessage, false));
        return ret;
    }
}
