/*
 * Holds a list of MobileNavigationGroupTO entries together with an error message and mirrors them
 * to and from a JSON object. getJSONMap writes the runtime class name under ___className, then
 * errorMessage and the whole groups list. initializeFromJson reads the same keys back and rebuilds
 * each group through MobileNavigationGroupTO.initializeFromJSON in array order.
 */
package de.ralbevia.connections.adminui.shared.command.mobile;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MobileNavigationGroupTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the return value of {@link MobileNavigationGroupsCommand}.
 * 
 * @see MobileNavigationGroupsCommand
 */
public class MobileNavigationGroupsCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = -2951728363766621303L;

    /**
     * Starts as an empty string, so an untouched instance reports empty error text rather than
     * null.
     */
    private String errorMessage = "";

    /**
     * Initialised empty, so on a fresh instance getGroups returns an empty list rather than null.
     */
    private List<MobileNavigationGroupTO> groups = new ArrayList<MobileNavigationGroupTO>();

    /*
     * (non-Javadoc)
     * 
     * @see de.ralbevia.connections.adminui.shared.JSONCommandReturnValue#initializeFromJson(de.ralbevia.
     * connections .adminui.shared.utils.JSONSerializer.JSONObject)
     */
    @Override
    public void initializeFromJson(JSONSerializer.JSONObject jsonobject) {
        errorMessage = jsonobject.getProperty("errorMessage").getString();

        JSONSerializer.JSON mobileNavigationGroupArray = jsonobject.getProperty("groups");
        // If the groups property is not a JSON array, the current list is kept as it was, so a
        // default or earlier value survives.
        if (mobileNavigationGroupArray instanceof JSONSerializer.JSONArray) {
            // A new list is built rather than clearing the old one, so a list handed out earlier
            // by getGroups is not altered.
            groups = new ArrayList<MobileNavigationGroupTO>();

            for (int i = 0; i < ((JSONSerializer.JSONArray) mobileNavigationGroupArray).size(); i++) {
                groups.add(MobileNavigationGroupTO.initializeFromJSON(((JSONSerializer.JSONArray) mobileNavigationGroupArray)
                        .getObject(i)));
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
        map.addProperty("groups", JSONSerializer.parseObjectToJSON(groups, false));
        return map;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<MobileNavigationGroupTO> getGroups() {
        return groups;
    }

    public void setGroups(List<MobileNavigationGroupTO> groups) {
        this.groups = groups;
    }

}
