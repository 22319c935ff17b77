package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Navigation group sent as JSON; every field below is written by getJSONMap and read by
 * initializeFromJson.
 */
public class MobileNavigationGroupTO extends AbstractTO {

    private static final long serialVersionUID = -5645837043347062483L;
    private boolean expanded = false;
    private String accessList = null;
    private String label = null;
    private String applicationsList;
    /**
     * Carried separately from hideNavGroup and serialized on its own.
     */
    private boolean hideNavGroupSet = false;
    private boolean hideNavGroup = false;

    /**
     * gets a MobileNavigationGroupTO object from JSON. null if not possible
     *
     * @param object the json
     * @return the group, or null if the json is no object
     */
    public static MobileNavigationGroupTO initializeFromJSON(JSON object) {
        // Returns null for anything that is not a JSONObject, including null.
        if (object instanceof JSONObject) {
            String classname = ((JSONObject) object).getProperty("___className").getString();
            String targetClassname = MobileNavigationGroupTO.class.getName();
            // ___className must equal this class's fully qualified name, so moving or renaming the
            // class makes JSON written before the move throw here.
            if (targetClassname.equals(classname)) {
                MobileNavigationGroupTO ret = new MobileNavigationGroupTO();
                ret.initializeFromJson((JSONObject) object);
                return ret;
            } else {
                throw new RuntimeException(object + " ist kein MobileNavigationGroupTO objekt");
            }
        }
        return null;
    }

    /**
     * returns a cloned object
     */
    @Override
    public MobileNavigationGroupTO clone() {
        // On a SharedException the empty instance with field defaults is returned instead of a
        // copy.
        MobileNavigationGroupTO empty = new MobileNavigationGroupTO();
        try {
            return this.copy(empty, false);
        } catch (SharedException e) {
            e.printStackTrace();
            return empty;
        }
    }

    /**
     * Inits this group from JSON
     *
     * @param json the json
     */
    @Override
    public void initializeFromJson(JSONObject json) {
        // Keys must match those written in getJSONMap.
        super.initializeFromJson(json);
        accessList = json.getProperty("accessList").getString();
        applicationsList = json.getProperty("applicationsList").getString();
        expanded = json.getProperty("expanded").getBoolean();
        hideNavGroup = json.getProperty("hideNavGroup").getBoolean();
        hideNavGroupSet = json.getProperty("hideNavGroupSet").getBoolean();
        label = json.getProperty("label").getString();
    }

    /**
     * gets the JSONMap for transferring this object
     */
    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
        // includeChildren is passed on to the base class unchanged.
        JSONObject ret = super.getJSONMap(includeChildren);

        ret.addProperty("accessList",
                JSONSerializer.parseObjectToJSON(accessList, false));
        ret.addProperty("applicationsList",
                JSONSerializer.parseObjectToJSON(applicationsList, false));
        ret.addProperty("expanded",
                JSONSerializer.parseObjectToJSON(expanded, false));
        ret.addProperty("hideNavGroup",
                JSONSerializer.parseObjectToJSON(hideNavGroup, false));
        ret.addProperty("hideNavGroupSet",
                JSONSerializer.parseObjectToJSON(hideNavGroupSet, false));
        ret.addProperty("label",
                JSONSerializer.parseObjectToJSON(label, false));

        return ret;
    }

    /**
     * Checks if is expanded.
     *
     * @return true, if is expanded
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Sets the expanded.
     *
     * @param expanded the new expanded
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Gets the applications list.
     *
     * @return the applications list
     */
    public String getApplicationsList() {
        return applicationsList;
    }

    /**
     * Sets the applications list.
     *
     * @param applicationsList the new applications list
     */
    public void setApplicationsList(String applicationsList) {
        this.applicationsList = applicationsList;
    }

    /**
     * Checks if is hide nav group set.
     *
     * @return true, if is hide nav group set
     */
    public boolean isHideNavGroupSet() {
        return hideNavGroupSet;
    }

    /**
     * Sets the hide nav group set.
     *
     * @param hideNavGroupSet the new hide nav group set
     */
    public void setHideNavGroupSet(boolean hideNavGroupSet) {
        this.hideNavGroupSet = hideNavGroupSet;
    }

    /**
     * Checks if is hide nav group.
     *
     * @return true, if is hide nav group
     */
    public boolean isHideNavGroup() {
        return hideNavGroup;
    }

    /**
     * Sets the hide nav group.
     *
     * @param hideNavGroup the new hide nav group
     */
    public void setHideNavGroup(boolean hideNavGroup) {
        this.hideNavGroup = hideNavGroup;
    }

    /**
     * Gets the access list.
     *
     * @return the access list
     */
    public String getAccessList() {
        return accessList;
    }

    /**
     * Sets the access list.
     *
     * @param accessList the new access list
     */
    public void setAccessList(String accessList) {
        this.accessList = accessList;
    }

    /**
     * Gets the label.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the label.
     *
     * @param label the new label
     */
    public void setLabel(String label) {
        this.label = label;
    }

}
