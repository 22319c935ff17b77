/*
 * Community transfer object that holds settings, counters, members, a derived owners string and
 * nested lists of events, folders, bookmarks, tags, subcommunities and widgets, and converts all
 * of them to and from the shared JSON format. getJSONMap always writes the scalar fields and the
 * members, references, tags and library, but writes events, folders, subcommunities and widgets
 * only when includeChildren is true. initializeFromJson mirrors this and replaces a list only when
 * its property is a JSONArray, so lists left out of the JSON keep their current contents. The
 * widgets list serves as the generic children of AbstractChildrenTO. A static dispatcher builds
 * community-related objects from their "___className".
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventCommentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInfoTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInstanceTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityStatusUpdateCommentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityStatusUpdateTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The CommunityTO implementing support for GWT IsSerializable interface
 * so it can be send as parameter over RPC calls. <br />
 * This allows to use only one POJO object for both client and server code
 * <br/><br/>
 * The CommunityTO implements also Comparable so in case we need to
 * build java collections with the objects, we can sort the collection
 * <br/><br/>
 * A community has an associated library with it containing
 * files and folders attached to that community
 */
public class CommunityTO extends AbstractChildrenTO<CommunityWidgetTO> implements IsSerializable, Serializable, Comparable<CommunityTO> {

	private static final long serialVersionUID = 5652629782919302035L;

	public static final String ROLE_OWNER = "owner";
	public static final String ROLE_MEMBER = "member";

	public static final String TYPE_RESTRICTED = "private";
	public static final String TYPE_PUBLIC = "public";
	public static final String TYPE_MODERATED = "publicInviteOnly";

	/**
	 * Starts as an empty list, and setMembers keeps it non-null, which updateOwnerNames relies on
	 * when it iterates.
	 */
	private List<MemberTO> members = new ArrayList<MemberTO>();
	/**
	 * Comma-separated owner names. They are rebuilt from members by updateOwnerNames, which
	 * setMembers calls, but they can also be set directly or read from JSON without touching
	 * members.
	 */
	private String owners;
	private int numberOwners;
	private int numberMembers;
	private String type;
	private String layout;
	/**
	 * Holds "default" until a setter or the "communityTheme" JSON property replaces it.
	 */
	private String communityTheme = "default";
	private List<CommunityTO> subcommunities = new ArrayList<CommunityTO>();
	private List<TagTO> tags= new ArrayList<TagTO>();
	private List<CommunityBookmarkTO> references= new ArrayList<CommunityBookmarkTO>();
	private List<FolderTO> folders = new ArrayList<FolderTO>();
	private List<CommunityEventTO> events = new ArrayList<CommunityEventTO>();
	private LibraryTO library;
	private boolean subcommunity = false;
	private String parentUUID;
	private boolean duplicateName = false;
	private int numberFollowers;
	private String orgId;
	private String communityStartPage;
	private boolean listWhenPrivate;
	private boolean preModeration;
	private boolean postModeration;
	private List<CommunityWidgetTO> widgets = new ArrayList<CommunityWidgetTO>();
	/**
	 * setMostRecentUpdateDate never lets this fall below a positive last-modified time, but
	 * initializeFromJson assigns it directly.
	 */
	private long mostRecentUpdateDate;	

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		
		ret.addProperty("communityStartPage", JSONSerializer.parseObjectToJSON(communityStartPage, false));
		ret.addProperty("communityTheme", JSONSerializer.parseObjectToJSON(communityTheme, false));
		ret.addProperty("duplicateName", JSONSerializer.parseObjectToJSON(duplicateName, false));
		// With includeChildren false the "events" key is left out entirely rather than written as
		// an empty list, so initializeFromJson later keeps whatever events the target already
		// holds.
		if (includeChildren)
			{ret.addProperty("events", JSONSerializer.parseObjectToJSON(events, true));}
		if (includeChildren)
			{ret.addProperty("folders", JSONSerializer.parseObjectToJSON(folders, true));}
		ret.addProperty("layout", JSONSerializer.parseObjectToJSON(layout, false));
		ret.addProperty("library", JSONSerializer.parseObjectToJSON(library, false));
		ret.addProperty("listWhenPrivate", JSONSerializer.parseObjectToJSON(listWhenPrivate, false));
		ret.addProperty("members", JSONSerializer.parseObjectToJSON(members, false));
		ret.addProperty("mostRecentUpdateDate", JSONSerializer.parseObjectToJSON(mostRecentUpdateDate, false));
		ret.addProperty("numberFollowers", JSONSerializer.parseObjectToJSON(numberFollowers, false));
		ret.addProperty("numberMembers", JSONSerializer.parseObjectToJSON(numberMembers, false));
		ret.addProperty("numberOwners", JSONSerializer.parseObjectToJSON(numberOwners, false));
		ret.addProperty("orgId", JSONSerializer.parseObjectToJSON(orgId, false));
		ret.addProperty("owners", JSONSerializer.parseObjectToJSON(owners, false));
		ret.addProperty("parentUUID", JSONSerializer.parseObjectToJSON(parentUUID, false));
		ret.addProperty("preModeration", JSONSerializer.parseObjectToJSON(preModeration, false));
		ret.addProperty("postModeration", JSONSerializer.parseObjectToJSON(postModeration, false));
		ret.addProperty("references", JSONSerializer.parseObjectToJSON(references, false));
		if (includeChildren)
			{ret.addProperty("subcommunities", JSONSerializer.parseObjectToJSON(subcommunities, true));}
		ret.addProperty("subcommunity", JSONSerializer.parseObjectToJSON(subcommunity, false));
		ret.addProperty("tags", JSONSerializer.parseObjectToJSON(tags, false));
		ret.addProperty("type", JSONSerializer.parseObjectToJSON(type, false));
		if (includeChildren)
			{ret.addProperty("widgets", JSONSerializer.parseObjectToJSON(widgets, true));}

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);

		communityStartPage = json.getProperty("communityStartPage").getString();
		communityTheme = json.getProperty("communityTheme").getString();
		duplicateName = json.getProperty("duplicateName").getBoolean();
		JSON events = json.getProperty("events");
		if(events instanceof JSONArray) {
			// A new list is allocated instead of clearing the old one, so a list handed in earlier
			// through setEvents is not changed.
			this.events = new ArrayList<CommunityEventTO>();
			for (int i = 0; i < ((JSONArray) events).size(); i++) {
				this.events.add(CommunityEventTO.initializeFromJSON(((JSONArray) events).getObject(i)));
			}
		}
		JSON folders = json.getProperty("folders");
		if(folders instanceof JSONArray) {
			this.folders = new ArrayList<FolderTO>();
			for (int i = 0; i < ((JSONArray) folders).size(); i++) {
				this.folders.add(FolderTO.initializeFromJSON(((JSONArray) folders).getObject(i)));
			}
		}
		layout = json.getProperty("layout").getString();
		// The raw property goes straight to LibraryTO, which decides how to handle an object, a
		// missing value or another type.
		library = LibraryTO.initializeFromJson(json.getProperty("library"));
		listWhenPrivate = json.getProperty("listWhenPrivate").getBoolean();
		JSON memberArray = json.getProperty("members");
		if(memberArray instanceof JSONArray) {
			members = new ArrayList<MemberTO>();
			for (int i = 0; i < ((JSONArray) memberArray).size(); i++) {
				members.add(MemberTO.initializeFromJSON(((JSONArray) memberArray).getObject(i)));
			}
		}
		mostRecentUpdateDate = json.getProperty("mostRecentUpdateDate").getLong();
		numberFollowers = json.getProperty("numberFollowers").getInt();
		numberMembers = json.getProperty("numberMembers").getInt();
		numberOwners = json.getProperty("numberOwners").getInt();
		orgId = json.getProperty("orgId").getString();
		owners = json.getProperty("owners").getString();
		parentUUID = json.getProperty("parentUUID").getString();
		preModeration = json.getProperty("preModeration").getBoolean();
		postModeration = json.getProperty("postModeration").getBoolean();
		JSON references = json.getProperty("references");
		if(references instanceof JSONArray) {
			this.references = new ArrayList<CommunityBookmarkTO>();
			for (int i = 0; i < ((JSONArray) references).size(); i++) {
				this.references.add(CommunityBookmarkTO.initializeFromJSON(((JSONArray) references).getObject(i)));
			}
		}
		JSON subcommArray = json.getProperty("subcommunities");
		if (subcommArray != null) {
			if(subcommArray instanceof JSONArray) {
				subcommunities = new ArrayList<CommunityTO>();
				for (int i = 0; i < ((JSONArray) subcommArray).size(); i++) {
					// Each element goes through this class's static initializeFromJSON, which
					// recurses through nested subcommunities. An element that is not a JSONObject
					// becomes a null entry in the list.
					subcommunities.add(initializeFromJSON(((JSONArray) subcommArray).getObject(i)));
				}
			}
		}
		subcommunity = json.getProperty("subcommunity").getBoolean();
		JSON tagArray = json.getProperty("tags");
		if (tagArray != null) {
			if(tagArray instanceof JSONArray) {
				tags = new ArrayList<TagTO>();
				for (int i = 0; i < ((JSONArray) tagArray).size(); i++) {
					tags.add(TagTO.initializeFromJSON(((JSONArray) tagArray).getObject(i)));
				}
			}
		}
		type = json.getProperty("type").getString();
		JSON widgets = json.getProperty("widgets");
		if(widgets instanceof JSONArray) {
			this.widgets = new ArrayList<CommunityWidgetTO>();
			for (int i = 0; i < ((JSONArray) widgets).size(); i++) {
				this.widgets.add(CommunityWidgetTO.initializeFromJSON(((JSONArray) widgets).getObject(i)));
			}
		}
	}

	public CommunityTO() {
		super();
	}

	/**
	 * Alias for getUid
	 */
	public String getCommunityID() {
		return this.getUid();
	}

	/**
	 * Alias for setUid
	 * @param communityID
	 */
	public void setCommunityID(final String communityID) {
		this.setUid(communityID);
	}

	/**
	 * @return the members
	 */
	public List<MemberTO> getMembers() {
		return members;
	}

	/**
	 * A null argument becomes an empty list. Owners are then recomputed from the members, which
	 * overwrites any value given earlier to setOwners.
	 */
	public void setMembers(final List<MemberTO> members) {
		if (members == null) {
			this.members = new ArrayList<MemberTO>();
		} else {
			this.members = members;
		}
		
		updateOwnerNames();
	}

	/**
	 * @return the type - private, public or moderated
	 */
	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	/**
	 * @return the tags
	 */
	public List<TagTO> getTags() {
		return tags;
	}

	/**
	 * @param tags the tags to set
	 */
	public void setTags(List<TagTO> tags) {
		this.tags = tags;
	}
	
	public List<CommunityBookmarkTO> getReferences() {
		return references;
	}
	
	public void setReferences(List<CommunityBookmarkTO> references) {
		this.references = references;
	}

	public LibraryTO getLibrary() {
		return library;
	}

	public void setLibrary(LibraryTO library) {
		this.library = library;
	}

	
	public String getOwners() {
		return owners;
	}

	public void setOwners(String owners) {
		this.owners = owners;
	}

	/**
	 * Joins the names of members whose role equals "Owner" exactly, case included, with ", ". For
	 * example, Ann (Owner), Bob (member) and Cy (Owner) give "Ann, Cy", and a list without owners
	 * gives "". A member whose role is null makes equals throw NullPointerException.
	 */
	public void updateOwnerNames(){
		StringBuffer ownerNames = new StringBuffer();
		// The first flag puts the separator only between names, so there is no leading or trailing
		// ", ".
		boolean first = true;
		for(MemberTO m : members){
			if(m.getRole().equals("Owner")){
				if(first){
					first = false;
				} else {
					ownerNames.append(", ");
				}
				ownerNames.append(m.getName());
			}
		}
		this.owners = ownerNames.toString();
	}
	
	public boolean isSubcommunity() {
		return subcommunity;
	}
	
	public void setSubcommunity(boolean subcommunity) {
		this.subcommunity = subcommunity;
	}
	
	public void setParentUUID(String parentUUID) {
		this.parentUUID = parentUUID;
	}
	
	public String getParentUUID() {
		return parentUUID;
	}

	@Override
	public int compareTo(CommunityTO o) {
		if (this == o){return 0;}

		return this.getName().compareToIgnoreCase(o.getName());
	}
	
	@Override
	public List<String> getHeaderForCSV() {
		List<String> props = super.getHeaderForCSV();
		props.add("number owners");
		props.add("number members");
		props.add("number followers");
		props.add("owners");
		props.add("subcommunity");
		props.add("type");
		props.add("url");
		props.add("list when private");
		return props;
	}
	
	@Override
	public List<String> getObjectAsCSV() {
		List<String> props = super.getObjectAsCSV();
		props.add(numberOwners + "");
		props.add(numberMembers + "");
		props.add(numberFollowers + "");
		props.add(owners);
		props.add(isSubcommunity() + "");
		props.add(getType());
		props.add(getConnectionsUrl());
		props.add(isListWhenPrivate() + "");
		return props;
	}
	
	/**
	 * Builds a server-relative path from the uid. For example, uid "abc" gives
	 * "/communities/service/html/communitystart?communityUuid=abc", and a null uid appends the
	 * text "null".
	 */
	public String getConnectionsUrl(){
		return "/communities/service/html/communitystart?communityUuid="+getUid();
	}

	public boolean isDuplicateName() {
		return false;
	}

	public void setDuplicateName(boolean duplicateName) {
		this.duplicateName = duplicateName;
	}
	
	@Override
	public void setDescription(String description){
		super.setDescription(description);
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public List<CommunityWidgetTO> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<CommunityWidgetTO> widgets) {
		this.widgets = widgets;
	}

	/**
	 * Creates a community from any JSONObject without checking "___className"; other input,
	 * including null, returns null. initializeFromJson calls it for each subcommunity.
	 */
	public static CommunityTO initializeFromJSON(JSON property) {
		if (property instanceof JSONObject){

			CommunityTO ret = new CommunityTO();
			ret.initializeFromJson((JSONObject)property);

			return ret;
		}
		return null;
	}
	public List<FolderTO> getFolders() {
		return folders;
	}
	public void setFolders(List<FolderTO> folders) {
		this.folders = folders;
	}
	public String getCommunityStartPage() {
		return communityStartPage;
	}
	public void setCommunityStartPage(String communityStartPage) {
		this.communityStartPage = communityStartPage;
	}
	public boolean isPreModeration() {
		return preModeration;
	}
	public void setPreModeration(boolean preModeration) {
		this.preModeration = preModeration;
	}
	public boolean isPostModeration() {
		return postModeration;
	}
	public void setPostModeration(boolean postModeration) {
		this.postModeration = postModeration;
	}
	public String getCommunityTheme() {
		return communityTheme;
	}
	public void setCommunityTheme(String communityTheme) {
		this.communityTheme = communityTheme;
	}
	public List<CommunityTO> getSubcommunities() {
		return subcommunities;
	}
	public void setSubcommunities(List<CommunityTO> subcommunities) {
		this.subcommunities = subcommunities;
	}
	public List<CommunityEventTO> getEvents() {
		return events;
	}
	public void setEvents(List<CommunityEventTO> events) {
		this.events = events;
	}
	/**
	 * Builds one of several community-related transfer objects, chosen by the "___className"
	 * property, and fills it through that object's own initializeFromJson. A class name outside
	 * the listed types throws RuntimeException with the name in its message. Input that is not a
	 * JSONObject returns null.
	 */
	public static AbstractTO initializeCommunityObjectFromJSON(JSON property) {
		if (property instanceof JSONObject){

			AbstractTO ret = null;

			JSON obj = ((JSONObject)property).getProperty("___className");
			String className = obj.getString();
			if(CommunityStatusUpdateTO.class.getName().equals(className)){
				ret = new CommunityStatusUpdateTO();
			} else if(CommunityStatusUpdateCommentTO.class.getName().equals(className)){
				ret = new CommunityStatusUpdateCommentTO();
			} else if(CommunityEventTO.class.getName().equals(className)){
				ret = new CommunityEventTO();
			} else if(CommunityEventCommentTO.class.getName().equals(className)){
				ret = new CommunityEventCommentTO();
			} else if(CommunityEventInfoTO.class.getName().equals(className)){
				ret = new CommunityEventInfoTO();
			} else if(CommunityEventInstanceTO.class.getName().equals(className)){
				ret = new CommunityEventInstanceTO();
			} else if(CommunityBookmarkTO.class.getName().equals(className)){
				ret = new CommunityBookmarkTO();
			} else if(CommunityWidgetTO.class.getName().equals(className)){
				ret = new CommunityWidgetTO();
			} else if(CommunityBookmarkTO.class.getName().equals(className)){
				ret = new CommunityBookmarkTO();				
			} 
			if (ret != null){
				ret.initializeFromJson((JSONObject)property);

				return ret;
			} else {
				throw new RuntimeException("No initializeFromJSON implementation for " + className);
			}
		}
		return null;
	}
	public long getMostRecentUpdateDate() {
		return mostRecentUpdateDate;
	}
	/**
	 * Keeps the later of the argument and the last-modified time whenever the latter is positive.
	 * For example, with last-modified 2000 an argument of 1500 stores 2000 and 2500 stores 2500.
	 * With last-modified 0 or below, the argument is stored as given.
	 */
	public void setMostRecentUpdateDate(long mostRecentUpdateDate) {
		if(getLastModifiedLong() > 0 && getLastModifiedLong() >= mostRecentUpdateDate){
			this.mostRecentUpdateDate = getLastModifiedLong();
		} else {
			this.mostRecentUpdateDate = mostRecentUpdateDate;
		}
	}
	public int getNumberFollowers() {
		return numberFollowers;
	}
	public void setNumberFollowers(int numberFollowers) {
		this.numberFollowers = numberFollowers;
	}
	public boolean isListWhenPrivate() {
		return listWhenPrivate;
	}
	public void setListWhenPrivate(boolean listWhenPrivate) {
		this.listWhenPrivate = listWhenPrivate;
	}
	public String getLayout() {
		return layout;
	}
	public void setLayout(String layout) {
		this.layout = layout;
	}
	public int getNumberOwners() {
		return numberOwners;
	}
	public void setNumberOwners(int numberOwners) {
		this.numberOwners = numberOwners;
	}
	public int getNumberMembers() {
		return numberMembers;
	}
	public void setNumberMembers(int numberMembers) {
		this.numberMembers = numberMembers;
	}

	@Override
	public List<CommunityWidgetTO> getChildren() {
		return getWidgets();
	}

	@Override
	public void setChildren(List<CommunityWidgetTO> children) {
		setWidgets(children);
	}

}
