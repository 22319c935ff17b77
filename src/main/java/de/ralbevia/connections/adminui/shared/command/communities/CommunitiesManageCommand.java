/*
 * Describes one community management request and ships it between client and server as JSON. The
 * kind of request is picked by the inherited mode field, matched against the MODE_ byte constants.
 * The superclass drives serialization and calls initializeAdditionalFields and
 * addAdditionalFieldsToJSONMap for the fields declared here, so both methods must use the same
 * keys. The background-process definition map carries string options under the BACKGROUND_PROCESS_
 * keys, and the logged-in user is stored through the inherited log user.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.CopyInBackgroundProcessCommand;
import de.ralbevia.connections.adminui.shared.command.IProgressCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@CommandBean( "communitiesManageCommandImpl" )
public class CommunitiesManageCommand extends CopyInBackgroundProcessCommand<CommunitiesManageCommandReturnValue> implements IProgressCommand {

    private static final long serialVersionUID = 2087125063974609140L;

    public static final String
        // Placeholder for the currently processed community
        PLACEHOLDER_COMMUNITY   = "($itemName)",
        // Placeholder for the current date
        PLACEHOLDER_DATE        = "($date)",
        // Placeholder for the community owner
        PLACEHOLDER_OWNER       = "($owner)";

    /**
     * The values are plain bytes compared against mode, and isCopyMode depends on 2 and 3 staying
     * the copy and merge values.
     */
    public static final byte
        MODE_WIDGETS_REMOVE     = 0,
        MODE_WIDGETS_ADD        = 1,
        MODE_COPY_COMMUNITY     = 2,
        MODE_MERGE_COMMUNITY    = 3,
        MODE_CHECK_BACKGROUND_PROCESS   = 4,
        MODE_GET_BACKGROUND_PROCESS_DATA      = 5,
        MODE_BACKGROUND_PROCESS_STOP      = 6,
        MODE_BACKGROUND_PROCESS_RESUME    = 7,
        MODE_LIST_RESTRICTED_COMMUNITIES    = 8,
        // Update of the description of a community
        MODE_UPDATE_DESCRIPTION = 9,
        // Changes the visibility of a community
        MODE_CHANGE_VISIBILITY  = 10;

    /**
     * Starts as an empty list so callers can add to it. Deserialization clears and refills this
     * same list when an array is present.
     */
    private List<CommunityWidgetTO> widgets = new ArrayList<>();

    private CommunityTO community;

    /**
     * True if we should copy subcommunities as well.
     */
    private boolean copySubcommunities = false;
    /**
     * True if we should initially create the destination community as an external community.
     * Default: false
     */
    private boolean createExternal = false;

    /**
     * Holds string options for the background process, keyed by the BACKGROUND_PROCESS_ constants.
     * Deserialization replaces the whole map.
     */
    private HashMap<String, String> backgroundProcessDefinition =  new HashMap<>();

    public static final String
            BACKGROUND_PROCESS_ORIGIN       = "widgetContentOrigin",
            BACKGROUND_PROCESS_IMPERSONATION= "useImpersonation",
            BACKGROUND_PROCESS_NOTPOST      = "doNotPostItems",
            BACKGROUND_PROCESS_SOURCE_IS_INTERNAL = "sourceIsInternal";


    /**
     * Holds the impersonation, not-post and origin keys in that order; the sourceIsInternal key is
     * not part of it.
     */
    public static final List<String> BACKGROUND_PROCESS_KEYS =
            Arrays.asList(
                    BACKGROUND_PROCESS_IMPERSONATION,
                    BACKGROUND_PROCESS_NOTPOST,
                    BACKGROUND_PROCESS_ORIGIN);

    @Override
    public void merge(final Command command) {
      // Nothing to do here
    }

    public List<CommunityWidgetTO> getWidgets() {
        return widgets;
    }

    public void setWidgets(final List<CommunityWidgetTO> widgets) {
        this.widgets = widgets;
    }

    public CommunityTO getCommunity() {
        return community;
    }

    public void setCommunity(final CommunityTO community) {
        this.community = community;
    }

    public HashMap<String, String> getBackgroundProcessDefinition() {
        return backgroundProcessDefinition;
    }

    public void setBackgroundProcessDefinition(HashMap<String, String> backgroundProcessDefinition) {
        this.backgroundProcessDefinition = backgroundProcessDefinition;
    }

    public boolean isCopySubcommunities() {
        return copySubcommunities;
    }

    public void setCopySubcommunities(boolean copySubcommunities) {
        this.copySubcommunities = copySubcommunities;
    }

    public boolean isCreateExternal() {
        return createExternal;
    }

    public void setCreateExternal(boolean createExternal) {
        this.createExternal = createExternal;
    }

    @Override
    public CommunitiesManageCommandReturnValue getCommandReturnValueInstance() {
        return new CommunitiesManageCommandReturnValue();
    }

    /**
     * Fills only the fields declared here. The map, the community and both flags are read without
     * a presence check and replace the current values.
     */
    @Override
    protected void initializeAdditionalFields(JSONObject json) {
        this.backgroundProcessDefinition = json.getProperty("backgroundProcessDefinition").getStringHashMap();

        this.community = CommunityTO.initializeFromJSON(json.getProperty("community"));
        this.copySubcommunities = json.getProperty("copySubcommunities").getBoolean();
        this.createExternal = json.getProperty("createExternal").getBoolean();

        // Widgets are replaced only when the property is a JSON array. An array of two objects
        // leaves exactly two entries, while any other value keeps the current list as it was.
        JSON jwidgets = json.getProperty("widgets");
        if (jwidgets instanceof JSONArray) {
            this.widgets.clear();
            for (int i = 0; i < ((JSONArray) jwidgets).size(); i++) {
                widgets.add(CommunityWidgetTO.initializeFromJSON(((JSONArray) jwidgets).getObject(i)));
            }
        }
    }

    /**
     * Only the community is serialized with the caller's includechildren flag. The map, the flags
     * and the widget list always pass false.
     */
    @Override
    protected void addAdditionalFieldsToJSONMap(JSONObject ret,  boolean includechildren) throws SharedException {
        ret.addProperty("backgroundProcessDefinition", JSONSerializer.parseObjectToJSON(this.backgroundProcessDefinition, false));
        ret.addProperty("community", JSONSerializer.parseObjectToJSON(this.community, includechildren));
        ret.addProperty("copySubcommunities", JSONSerializer.parseObjectToJSON(this.copySubcommunities, false));
        ret.addProperty("createExternal", JSONSerializer.parseObjectToJSON(this.createExternal, false));
        ret.addProperty("widgets", JSONSerializer.parseObjectToJSON(this.widgets, false));
    }

    /**
     * True for the copy (2) and merge (3) modes only. For example, mode 0, which removes widgets,
     * yields false.
     */
    @Override
    public boolean isCopyMode() {
        return MODE_COPY_COMMUNITY == mode || MODE_MERGE_COMMUNITY == mode;
    }

    /**
     * The logged-in user and the inherited log user are one value, so setting either one through
     * these methods changes both.
     */
    @Override
    public String getLoggedInUser() {
        return getLogUser();
    }

    @Override
    public void setLoggedInUser(String userName) {
        setLogUser(userName);
    }

    /**
     * Always reports that a running process of this command cannot be aborted.
     */
    @Override
    public boolean isAbortable() {
        return false;
    }

}
