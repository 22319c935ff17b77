package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.NoSerialization;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This command contains the information specific for a community widget (defined
 * by the community UUID, paging information,  sorting information, that is: all 
 * information that can be defined for a widget instance).<br>
 * 
 * <b>Do not design objects that transport any logged in information on sub-commands
 * here (for example, the MemberTO object of the logged in user: every caller needs
 * to find this out and provide the information by itself!)</b>
 */
@CommandBean("communityWidgetContentCommandImpl")
public class CommunityWidgetContentCommand implements JSONCommand<CommunityWidgetContentCommandReturnValue > {

    private static final long serialVersionUID = 2095119648190174132L;

    /**
     * A public no-argument constructor; initializeFromJson then fills in every serialized field.
     */
    public CommunityWidgetContentCommand() {
        super();
    }

    /**
     * Does nothing, so merging another command into this one leaves all of its fields unchanged.
     */
    public void merge(Command command) {
    }
   
    /**
     * @return the widgetType
     */
    public byte getWidgetType() {
        return widgetType;
    }

    /**
     * @param widgetType the widgetType to set
     */
    public void setWidgetType(byte widgetType) {
        this.widgetType = widgetType;
    }

    /**
     * @return the pageSize
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @param pageSize the pageSize to set
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @return the start
     */
    public int getStart() {
        return start;
    }

    /**
     * @param start the start to set
     */
    public void setStart(int start) {
        this.start = start;
    }

    /**
     * @return the communityUuids
     */
    public List<String> getSourceCommunityUuids() {
        return communityUuids;
    }

    /**
     * @param communityUuids the communityUuids to set
     */
    public void setSourceCommunityUuids(List<String> communityUuids) {
        this.communityUuids = communityUuids;
    }

    /**
     * @return the parsed source community entries as String arrays
     */
    public List<String[]> getSourceCommunityUuidsParsed() {
        // Parsed again from communityUuids on every call and never stored; changes to the returned
        // arrays do not touch this command.
        return CommunityWidgetTO.getSourceCommunityUuidsParsed(this.communityUuids);
    }
    /** adds a source community entry (community UUID, zip file path, source widget UUID) */
    public void addSourceCommunityUuid(String communityUuid, String zipFilePath, String sourceWidgetUuid) {
        // The entry goes into the list this command holds. That list is the one passed to
        // setSourceCommunityUuids, kept by reference and not copied.
        CommunityWidgetTO.addSourceCommunityInfo(communityUuid, zipFilePath, sourceWidgetUuid, this.communityUuids);
    }

    /**
     * @return the sortAscending
     */
    public boolean isSortAscending() {
        return sortAscending;
    }

    /**
     * @param sortAscending the sortAscending to set
     */
    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    /**
     * @return the sortOrder
     */
    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * @param sortOrder the sortOrder to set
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * @return the loadDetails
     */
    public boolean isLoadDetails() {
        return loadDetails;
    }

    /**
     * @param loadDetails the loadDetails to set
     */
    public void setLoadDetails(boolean loadDetails) {
        this.loadDetails = loadDetails;
    }
    
    /** {@inheritDoc} */
    @Override
    public void initializeFromJson(JSONObject jsonObject) {
        // Reads all nine serialized properties under the same keys that getJSONMap writes.
        // loadedMembersMap is not read, so after a JSON round trip it is null and
        // getLoadedMembersMap returns an empty map.
        communityUuids = jsonObject.getProperty("communityUuids").getStringList();
        this.loadDetails=jsonObject.getProperty("loadDetails").getBoolean();
        this.loadDeleted=jsonObject.getProperty("loadDeleted").getBoolean();
        this.loadDummyUsers=jsonObject.getProperty("loadDummyUsers").getBoolean();
        this.pageSize=jsonObject.getProperty("pageSize").getInt();
        this.sortAscending=jsonObject.getProperty("sortAscending").getBoolean();
        this.sortOrder=jsonObject.getProperty("sortOrder").getString();
        this.start=jsonObject.getProperty("start").getInt();
        this.widgetType=jsonObject.getProperty("widgetType").getByte();
    }

    /** {@inheritDoc} */
    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject ret = new JSONObject();
        // The runtime class name goes under "___className" and is always written with false,
        // whatever includechildren is.
        ret.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
        /* communityUuids  List<java.lang.String>  */
        ret.addProperty("communityUuids",JSONSerializer.parseObjectToJSON(communityUuids,includechildren));
        /* loadDetails  boolean  */
        ret.addProperty("loadDetails",JSONSerializer.parseObjectToJSON(loadDetails,includechildren));
        /* loadDeleted  boolean  */
        ret.addProperty("loadDeleted",JSONSerializer.parseObjectToJSON(loadDeleted,includechildren));
        /* loadDummyUsers  boolean  */
        ret.addProperty("loadDummyUsers",JSONSerializer.parseObjectToJSON(loadDummyUsers,includechildren));
        /* pageSize  int  */
        ret.addProperty("pageSize",JSONSerializer.parseObjectToJSON(pageSize,includechildren));
        /* sortAscending  boolean  */
        ret.addProperty("sortAscending",JSONSerializer.parseObjectToJSON(sortAscending,includechildren));
        /* sortOrder  java.lang.String  */
        ret.addProperty("sortOrder",JSONSerializer.parseObjectToJSON(sortOrder,includechildren));
        /* start  int  */
        ret.addProperty("start",JSONSerializer.parseObjectToJSON(start,includechildren));
        /* widgetType  byte  */
        ret.addProperty("widgetType",JSONSerializer.parseObjectToJSON(widgetType,includechildren));
        return ret;
    }    
    
    /** {@inheritDoc} */
    @Override
    public CommunityWidgetContentCommandReturnValue getCommandReturnValueInstance() {
        return new CommunityWidgetContentCommandReturnValue();
    }
    
    /* - serialized properties */
    private byte widgetType = -1;
    private boolean loadDetails = false;
    /**
     * Default pageSize is -1 and start is 0. These defaults hold only for objects built with the
     * constructor; initializeFromJson overwrites them.
     */
    private int pageSize = -1;
    private int start = 0;
    private boolean sortAscending = true;
    private String sortOrder = "name";
    /**
     * Starts as an empty list, so addSourceCommunityUuid works without calling
     * setSourceCommunityUuids first.
     */
    private List<String> communityUuids = new ArrayList<String>();
    
    /** when TRUE, trashed community items will be loaded */
	private boolean loadDeleted = false;

	/**
	 * When TRUE, dummy users will be loaded; serialized like the other flags.
	 */
	private boolean loadDummyUsers = false;
	
	/** hashmap with all MemberTO we want to be included in the loading process (not serialized) */
	@NoSerialization()
	private HashMap<String, MemberTO> loadedMembersMap;

	public boolean isLoadDeleted() {
		return loadDeleted;
	}

	public void setLoadDeleted(boolean loadDeleted) {
		this.loadDeleted = loadDeleted;
	}

	public boolean isLoadDummyUsers() {
		return loadDummyUsers;
	}

	public void setLoadDummyUsers(boolean loadDummyUsers) {
		this.loadDummyUsers = loadDummyUsers;
	}

	/**
	 * get pre-loaded community members; an empty map if none were set
	 */
	public HashMap<String, MemberTO> getLoadedMembersMap() {
	    // When nothing was set, a new empty map is returned on each call, so entries put into it
	    // are not kept.
	    if (this.loadedMembersMap == null) {
	        return new HashMap<String, MemberTO>();
	    }
		return loadedMembersMap;
	}

	/**
	 * provide membersTO objects to this map if the resulting community TOs are going
	 * to be ...Details TO objects (containing a member list).
	 */
	public void setLoadedMembersMap(HashMap<String, MemberTO> loadedMembersMap) {
		// Stored by reference. Because of @NoSerialization this map is not sent with the JSON form
		// of the command.
		this.loadedMembersMap = loadedMembersMap;
	}
	
}
