package de.ralbevia.connections.adminui.shared.command.oauth;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * The return value for the {@link OAuthApplicationCommand} which contains the OAuth applications and any
 * error that occurred.
 */
public class OAuthApplicationCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = 8611276418040133667L;

    private String errorMessage = "";

    /**
     * Starts empty so getApplications gives a list even when nothing was set or read.
     */
    private List<OAuthTO> applications = new ArrayList<OAuthTO>();

    /*
     * (non-Javadoc)
     * 
     * @see de.ralbevia.connections.adminui.shared.JSONCommandReturnValue#initializeFromJson(de.ralbevia.
     * connections .adminui.shared.utils.JSONSerializer.JSONObject)
     */
    @Override
    public void initializeFromJson(JSONSerializer.JSONObject jsonobject) {

        errorMessage = jsonobject.getProperty("errorMessage").getString();

        JSONSerializer.JSON jsonArray = jsonobject.getProperty("applications");
        // If applications is missing or is not an array, the current list is left unchanged.
        if (jsonArray instanceof JSONSerializer.JSONArray) {
            // The list is replaced rather than cleared. A list passed to setApplications earlier
            // is not modified, and repeated reads do not add up entries.
            applications = new ArrayList<OAuthTO>();

            for (int i = 0; i < ((JSONSerializer.JSONArray) jsonArray).size(); i++) {
                // Each element becomes an OAuthTO in array order.
                applications.add(OAuthTO.initializeFromJSON(((JSONSerializer.JSONArray) jsonArray).getObject(i)));
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.ralbevia.connections.adminui.shared.JSONCommandReturnValue#getJSONMap(boolean)
     */
    @Override
    public JSONSerializer.JSONObject getJSONMap(boolean includeRootClassName) throws SharedException {
        JSONSerializer.JSONObject map = new JSONSerializer.JSONObject();
        map.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        map.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
        map.addProperty("applications", JSONSerializer.parseObjectToJSON(applications, false));
        return map;
    }


    /**
     * Sets any errors that have occurred while trying to retrieve the OAuth applications.
     * 
     * @param errorMessage
     */
    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Gets any errors that have occurred while trying to retrieve the OAuth applications.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the OAuth applications that are registered.
     * 
     * @param applications
     */
    public void setApplications(final List<OAuthTO> applications) {
        // The list is stored by reference. Passing null makes getApplications return null.
        this.applications = applications;
    }

    /**
     * Get the OAuth applications that are registered.
     * 
     * @return
     */
    public List<OAuthTO> getApplications() {
        return applications;
    }
}
