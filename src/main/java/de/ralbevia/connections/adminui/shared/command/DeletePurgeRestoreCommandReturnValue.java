package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * @see DeletePurgeRestoreCommand
 */
public class DeletePurgeRestoreCommandReturnValue implements IDeleteCommandReturnValue
{
    private static final long	serialVersionUID	= -4764889989295078102L;

    /**
     * Starts empty, which by the interface contract means no error. Set a non-empty text only on
     * failure.
     */
    private String errorMessage = "";
    /**
     * error message if the deletion wasn't successful
     * @param errorMessage error message when deletion wasn't successful
     */
    public void setErrorMessage(final String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    /**
     * error message if the deletion wasn't successful
     * @return error message when deletion wasn't successful
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }
    
    /**
     * Must use the same "errorMessage" key that getJSONMap writes.
     */
    public void initializeFromJson(JSONObject json)
    {
        errorMessage = json.getProperty("errorMessage").getString();
    }

    
    public JSONObject getJSONMap(boolean includechildren) throws SharedException
    {
        JSONObject ret = new JSONObject(this.getClass());
        
        ret.addProperty("errorMessage", parseObjectToJSON(errorMessage, false));
        
        return ret;
    }
}
