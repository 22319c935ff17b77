/*
 * Holds the results of a community management command: an info text, a background-process map and
 * object, and lists of communities and community widgets. The superclass handles the common
 * return-value JSON and calls getJsonMapAddAditionalProperties and initializeAdditionalJson for
 * these fields, so the keys in the two methods must match. The lists start empty and info starts
 * as an empty string, so a fresh instance already holds non-null values for them.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.CopyCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

public class CommunitiesManageCommandReturnValue extends CopyCommandReturnValue {

    private static final long serialVersionUID = -6197558053512654705L;

    /**
     * Defaults to an empty string rather than null. Deserialization overwrites it with whatever
     * the info property holds.
     */
    private String info = "";

    private HashMap<String, String> backgroundProcessMap = new HashMap<String, String>();
    private BackgroundProcessTO backgroundProcess;

    /**
     * The lists are created eagerly. Deserialization clears and refills the current instances, so
     * a list obtained earlier from a getter sees the new contents.
     */
    private List<CommunityWidgetTO> communityWidgets = new ArrayList<CommunityWidgetTO>();
    private List<CommunityTO> communities = new ArrayList<CommunityTO>();

    public HashMap<String, String> getBackgroundProcessMap() {
        return backgroundProcessMap;
    }

    public void setBackgroundProcessMap(final HashMap<String, String> backgroundProcessMap) {
        this.backgroundProcessMap = backgroundProcessMap;
    }

    public BackgroundProcessTO getBackgroundProcess() {
        return backgroundProcess;
    }

    public void setBackgroundProcess(final BackgroundProcessTO backgroundProcess) {
        this.backgroundProcess = backgroundProcess;
    }

    public List<CommunityWidgetTO> getCommunityWidgets() {
        return communityWidgets;
    }

    public void setCommunityWidgets(final List<CommunityWidgetTO> communityWidgets) {
        this.communityWidgets = communityWidgets;
    }

    
    public List<CommunityTO> getCommunities() {
        return communities;
    }

    public void setCommunities(List<CommunityTO> communities) {
        this.communities = communities;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Adds ___className here as well. The communities and the background process follow the
     * includechildren flag, while the map, the widget list and info always pass false.
     */
    @Override
    protected void getJsonMapAddAditionalProperties( JSONObject ret, boolean includechildren ) throws SharedException {
        ret.addProperty("___className", parseObjectToJSON(getClass().getName(), false));
        ret.addProperty("backgroundProcessMap", parseObjectToJSON( this.backgroundProcessMap, false ) );
        ret.addProperty("backgroundProcess", parseObjectToJSON( this.backgroundProcess, includechildren ) );
        ret.addProperty("communities", parseObjectToJSON( this.communities, includechildren ) );
        ret.addProperty("communityWidgets", parseObjectToJSON( this.communityWidgets, false ) );
        ret.addProperty("info", parseObjectToJSON( this.info, false ) );
    }

    @Override
    protected void initializeAdditionalJson( JSONObject json ) {
        // The map and the background process are replaced outright, not merged with the current
        // values.
        this.backgroundProcessMap = json.getProperty("backgroundProcessMap").getStringHashMap();
        this.backgroundProcess = BackgroundProcessTO.initializeFromJSON(json.getProperty("backgroundProcess"));

        // Each list is refilled only when its property is a JSON array. For three community
        // objects the list ends with exactly three entries, and any other value leaves the list
        // untouched.
        JSON jcommunities = json.getProperty("communities");
        if (jcommunities instanceof JSONArray) {
            this.communities.clear();
            for (int i = 0; i < ((JSONArray) jcommunities).size(); i++) {
                communities.add(CommunityTO.initializeFromJSON(((JSONArray) jcommunities).getObject(i)));
            }
        }
        JSON jwidgets = json.getProperty("communityWidgets");
        if (jwidgets instanceof JSONArray) {
            this.communityWidgets.clear();
            for (int i = 0; i < ((JSONArray) jwidgets).size(); i++) {
                this.communityWidgets.add(CommunityWidgetTO.initializeFromJSON(((JSONArray) jwidgets).getObject(i)));
            }
        }
        // Info is read last and, unlike the lists, without a type check.
        this.info = json.getProperty("info").getString();
    }

}
