/*
 * Carries one user-management request as a flat set of optional parameters and converts it to and
 * from a JSON object. getJSONMap writes every field under a fixed key, plus "___className" holding
 * the runtime class name, and initializeFromJson reads the same keys back. A field added to one
 * method must therefore be added to the other under the same key, or it is lost on the way. Scalar
 * fields are overwritten on every read, while list and map fields are replaced only when the JSON
 * holds the matching array or object type. The MODE_, FILTER_ and FEATURE_ constants are plain
 * string values for callers to store in the fields, and nothing in this class checks a field
 * against them.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TimeStampTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSONCommand type argument ties this command to UserManagementCommandReturnValue, which is
 * the type getCommandReturnValueInstance has to return.
 */
@CommandBean( "userManagementCommandImpl" )
public class UserManagementCommand implements JSONCommand<UserManagementCommandReturnValue> {
    
    /**
     * A single member payload, written to and read from the "userTO" key; it stays null until it
     * is set or read from JSON.
     */
    private MemberTO userTO;
    
    /**
     * Constants for the mode values
     */
    public static final String MODE_GET_MULTIPLE = "getMultiple";
    public static final String MODE_UPDATE = "update";
    public static final String MODE_GDPR_ANONYMIZE = "gdprPseudonym";
    public static final String MODE_DELETE_DUPLICATE = "deleteDuplicate";
    public static final String MODE_SWAP_EXTID_FEATURES = "swapExtIdFeatures";
    public static final String MODE_SYNCH_USER_WITH_PROFILES = "syncUserWithProfiles";
    public static final String MODE_SYNCH_FEATURE_WITH_PROFILES = "syncDirectory";
    public static final String MODE_SEARCH_USER_SELECT_ONE = "selectOneUserInFeature";
    public static final String MODE_SYNCH_SELECTED_USERS = "syncSelectedInFeature";
    public static final String MODE_SWAP_EXTID_PROFILES = "swap";
    public static final String MODE_PUSH_PROFILES_TO_FEATURES = "pushProfiles";
    public static final String MODE_CHECK_DUPLICATE = "checkForDuplicates";
    public static final String MODE_ACTIVATE_USER = "activateUser";
    public static final String MODE_ACTIVATE_FEATURE = "activateFeature";
    public static final String MODE_GET_LASTSYNCHRONIZE_TIMESTAMPS = "getTimestamps";
    public static final String MODE_GET_ALL_DETAILS = "getAllDetails";
    public static final String MODE_DELETE_PROFILE_PICTURE = "deleteProfPic";
    public static final String MODE_SAVE_REST_ATTRIBUTES = "saveRestAttributes";
    public static final String MODE_INACTIVATE_FEATURE = "inactivateFeature";
    public static final String MODE_GET_DETAILS_SMALL = "smallDetails";
    public static final String MODE_INACTIVATE_USER = "inactivateUser";
    public static final String MODE_EXTERNAL_USER_INTERACTION = "externalUserInteraction";
    
    
    /**
     * Constants for the filters
     */
    public static final String FILTER_STATE_ALL = "";
    /**
     * The state and type filters both use the codes "0" and "1", so a code alone does not tell
     * which filter it belongs to; the field it is stored in does.
     */
    public static final String FILTER_STATE_ACTIVE = "0";
    public static final String FILTER_STATE_INACTIVE = "1";
    public static final String FILTER_TYPE_ALL = "";
    public static final String FILTER_TYPE_INTERNAL = "0";
    public static final String FILTER_TYPE_EXTERNAL = "1";
    
    /**
     * Used by Java serialization; changing it makes instances serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5055125574962379926L;
    
    /**
     * Constants for the features
     */
    public static final String FEATURE_ACTIVITIES = "activities";
    public static final String FEATURE_BLOGS = "blogs";
    public static final String FEATURE_BOOKMARKS = "dogear";
    public static final String FEATURE_COMMUNITIES = "communities";
    public static final String FEATURE_FILES = "files";
    public static final String FEATURE_FORUMS = "forum";
    public static final String FEATURE_HOMEPAGE = "homepage";
    public static final String FEATURE_WIKIS = "wikis";
    
    /**
     * Holds the eight FEATURE_ values in the order listed. Arrays.asList gives a fixed-size list,
     * so add and remove throw UnsupportedOperationException. set still works, and because the list
     * is public and static, a set would change it for every user of the class.
     */
    public static final List<String> FEATURES = Arrays.asList(FEATURE_ACTIVITIES, FEATURE_BLOGS, FEATURE_BOOKMARKS, FEATURE_COMMUNITIES, FEATURE_FILES, FEATURE_FORUMS, FEATURE_HOMEPAGE, FEATURE_WIKIS);
    
    /**
     * modes:
     */
    public static final String MODE_GET_NUMBER_ACTIVE = "numberActive";

    
    public static final String FILTER_TYPE_INTERNAL_EXT = "internalExt";
    public static final String FILTER_TYPE_INTERNAL_NO_EXT = "internalNoExt";
    
    
    
    public static final String MODE_DELETE_DUPLICATE_GUIDS = "deleteDuplicateGUIDs";
    public static final String MODE_EXTERNAL_TO_INTERNAL = "externalToInternal";

    private String email;
    /**
     * Null by default; initializeFromJson fills it only when "featuresToSync" is a JSON array.
     */
    private List<String> featuresToSync;
    private String ID;
    /**
     * The list of ids under the JSON key "UUID". Like featuresToSync, users, idMap, activateArgs
     * and timeStamps, it starts null and stays null unless it is set or the JSON carries it with
     * the expected type.
     */
    private List<String> UUID;
    private List<MemberTO> users;
    private String newID;
    /**
     * Declared as Map, whereas activateArgs and timeStamps are declared as HashMap, so those two
     * setters accept only HashMap instances.
     */
    private Map<String, String> idMap;
    private String mode;
    private String user;
    private HashMap<String, String> activateArgs;
    private String name;
    private String login;
    private String feature;
    private HashMap<String, TimeStampTO> timeStamps;
    private String applicationLogUser;
    private String applicationLogDescription;
    private String applicationLogInformation;
    private String comment;
    /**
     * On a freshly built object this starts as an empty list rather than null, as do filterSets
     * and excludedIDs, so these three can be iterated without a null check until a setter or a
     * JSON read replaces them.
     */
    private List<String> tags = new ArrayList<String>();
    private String type;
    
    // paging
    private boolean isExact = true;
    private int start = 0;
    private int length = 0;
    /**
     * The default sort key string, sent unchanged under "orderBy".
     */
    private String orderBy = "x.profDisplayName";
    private boolean asc = true;
    private boolean tagsCombined = true;
    private List<FilterTO> filterSets = new ArrayList<FilterTO>();
    private List<String> excludedIDs = new ArrayList<String>();
    private boolean count = false;
    
    /**
     * Fills this command from a JSON object shaped like the one getJSONMap produces. Scalar
     * properties are read through getProperty(key) followed by getString, getInt or getBoolean,
     * with no presence or type check, so each of those keys is expected in the JSON. Collection
     * and map properties are type-checked first. When such a property is not the expected array or
     * object, the field keeps its previous value, which on a new instance is the initial default.
     */
    @Override
    public void initializeFromJson( JSONObject json ) {
        email = json.getProperty( "email" ).getString();
        start = json.getProperty( "start" ).getInt();
        length = json.getProperty( "length" ).getInt();
        ID = json.getProperty( "ID" ).getString();
        newID = json.getProperty( "newID" ).getString();
        mode = json.getProperty( "mode" ).getString();
        user = json.getProperty( "user" ).getString();
        name = json.getProperty( "name" ).getString();
        login = json.getProperty( "login" ).getString();
        feature = json.getProperty( "feature" ).getString();
        applicationLogUser = json.getProperty( "applicationLogUser" ).getString();
        applicationLogDescription = json.getProperty( "applicationLogDescription" ).getString();
        applicationLogInformation = json.getProperty( "applicationLogInformation" ).getString();
        comment = json.getProperty( "comment" ).getString();
        type = json.getProperty( "type" ).getString();
        
        isExact = json.getProperty( "isExact" ).getBoolean();
        count = json.getProperty( "count" ).getBoolean();
        orderBy = json.getProperty( "orderBy" ).getString();
        asc = json.getProperty( "asc" ).getBoolean();
        tagsCombined = json.getProperty( "tagsCombined" ).getBoolean();
        
        // The assignment happens on every read, taking whatever MemberTO.initializeFromJSON
        // returns for the "userTO" value.
        userTO = MemberTO.initializeFromJSON(json.getProperty("userTO"));
        
        JSON filterArray = json.getProperty( "filterSets" );
        // Builds a new list with one FilterTO per array element, in array order. For example, an
        // array of two objects gives a list of size two, and an empty array gives an empty list
        // rather than keeping the old one.
        if( filterArray instanceof JSONArray ) {
            filterSets = new ArrayList<FilterTO>();
            for( int i=0; i<((JSONArray) filterArray).size(); i++ ) {
                filterSets.add( FilterTO.initializeFromJSON((((JSONArray) filterArray).getObject( i ))));
            }
        }
        
        JSON tag = json.getProperty( "tags" );
        if( tag instanceof JSONArray ) {
        	// Replaces the default empty list; excludedIDs, featuresToSync and UUID below follow
        	// the same pattern.
        	tags = ((JSONArray) tag).getStringList();
        }
        
        JSON exclds = json.getProperty( "excludedIDs" );
        if( exclds instanceof JSONArray ) {
            excludedIDs = ((JSONArray) exclds).getStringList();
        }
        
        JSON fets = json.getProperty( "featuresToSync" );
        if( fets instanceof JSONArray ) {
        	featuresToSync = ((JSONArray) fets).getStringList();
        }
        
        JSON uuidArray = json.getProperty( "UUID" );
        if( uuidArray instanceof JSONArray ) {
        	UUID = uuidArray.getStringList();
        }
        
        JSON userArray = json.getProperty( "users" );
        if(userArray instanceof JSONArray ) {
            // As with filterSets, a fresh list is built on each read, so an earlier users list is
            // never appended to.
            users = new ArrayList<MemberTO>();
            for(int i=0;i<((JSONArray) userArray).size();i++) {
                users.add(MemberTO.initializeFromJSON(((JSONArray) userArray).getObject( i )));
            }
        }
        
        JSON idMapJson = json.getProperty( "idMap" );
        // Both string maps are taken from getStringHashMap, and only when the value is a JSON
        // object.
        if (idMapJson instanceof JSONObject) {
            idMap = idMapJson.getStringHashMap();
        }
        
        JSON activateMapJson = json.getProperty( "activateArgs" );
        if (activateMapJson instanceof JSONObject) {
            activateArgs = activateMapJson.getStringHashMap();
        }
        
        JSON timeMapJson = json.getProperty( "timeStamps" );
        // Every key of the JSON object is copied. A key whose value comes back null is stored with
        // a null entry instead of being dropped, so the map's key set matches the JSON's. For
        // example, {"files": {...}, "wikis": null} yields two entries, with wikis mapped to null.
        if (timeMapJson instanceof JSONObject) {
            timeStamps = new HashMap<>();
        	for (String key : ((JSONObject) timeMapJson).keySet()) {
        		JSON value = ((JSONObject) timeMapJson).getProperty(key);
        		if (value != null) {
        			timeStamps.put(key, TimeStampTO.initializeFromJSON(value));
        		} else {
        			timeStamps.put(key, null);
        		}
        	}
        }
    }

    /**
     * Builds the JSON form that initializeFromJson reads back. Every field is written, null ones
     * included, each passed to JSONSerializer.parseObjectToJSON with false.
     */
    @Override
    public JSONObject getJSONMap( boolean includechildren ) throws SharedException {
        JSONObject object = new JSONObject();
        
        // Records the runtime class name, so an instance of a subclass writes its own name rather
        // than this one.
        object.addProperty( "___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false) );
        object.addProperty( "email", JSONSerializer.parseObjectToJSON( email, false ));
        object.addProperty( "count", JSONSerializer.parseObjectToJSON( count, false ));
        object.addProperty( "ID", JSONSerializer.parseObjectToJSON( ID, false ));
        object.addProperty( "newID", JSONSerializer.parseObjectToJSON( newID, false ));
        object.addProperty( "mode", JSONSerializer.parseObjectToJSON( mode, false ));
        object.addProperty( "user", JSONSerializer.parseObjectToJSON( user, false ));
        object.addProperty( "name", JSONSerializer.parseObjectToJSON( name, false ));
        object.addProperty( "login", JSONSerializer.parseObjectToJSON( login, false ));
        object.addProperty( "feature", JSONSerializer.parseObjectToJSON( feature, false ));
        object.addProperty( "applicationLogUser", JSONSerializer.parseObjectToJSON( applicationLogUser, false ));
        object.addProperty( "applicationLogDescription", JSONSerializer.parseObjectToJSON( applicationLogDescription, false ));
        object.addProperty( "applicationLogInformation", JSONSerializer.parseObjectToJSON( applicationLogInformation, false ));
        object.addProperty( "comment", JSONSerializer.parseObjectToJSON( comment, false ));
        object.addProperty( "tags", JSONSerializer.parseObjectToJSON( tags, false ));
        object.addProperty( "type", JSONSerializer.parseObjectToJSON( type, false ));
        
        // Serialized through the same JSONSerializer call as the plain fields, and read back with
        // MemberTO.initializeFromJSON.
        object.addProperty( "userTO", JSONSerializer.parseObjectToJSON(userTO, false));
        
        
        object.addProperty( "isExact", JSONSerializer.parseObjectToJSON( isExact, false ));
        object.addProperty( "orderBy", JSONSerializer.parseObjectToJSON( orderBy, false ));
        object.addProperty( "asc", JSONSerializer.parseObjectToJSON( asc, false ));
        object.addProperty( "tagsCombined", JSONSerializer.parseObjectToJSON( tagsCombined, false ));
        object.addProperty( "filterSets", JSONSerializer.parseObjectToJSON( filterSets, false ));
        object.addProperty( "excludedIDs", JSONSerializer.parseObjectToJSON( excludedIDs, false ));
        object.addProperty( "featuresToSync", JSONSerializer.parseObjectToJSON( featuresToSync, false ));
        object.addProperty( "UUID", JSONSerializer.parseObjectToJSON( UUID, false ));
        object.addProperty( "users", JSONSerializer.parseObjectToJSON( users, false ));
        object.addProperty( "idMap", JSONSerializer.parseObjectToJSON( idMap, false ));
        
        object.addProperty( "activateArgs", JSONSerializer.parseObjectToJSON( activateArgs, false ));
        object.addProperty( "timeStamps", JSONSerializer.parseObjectToJSON( timeStamps, false ));
        
        // start and length are written last here, though initializeFromJson reads them among the
        // first; the two methods are linked by key names, not by order.
        object.addProperty( "start", JSONSerializer.parseObjectToJSON( start, false ));
        object.addProperty( "length", JSONSerializer.parseObjectToJSON( length, false ));
        
        return object;
    }

    public void merge( Command command ) {
    }
    
    /**
     * Getter and setter methods
     */

    public MemberTO getUserTO() {
		return userTO;
	}

	public void setUserTO(MemberTO userTO) {
		this.userTO = userTO;
	}

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    
    public List<String> getFeaturesToSync() {
		return featuresToSync;
	}

	public void setFeaturesToSync(List<String> featuresToSync) {
		this.featuresToSync = featuresToSync;
	}

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Returns the stored map itself, so a caller's changes show in this command and in its next
     * getJSONMap output; the same holds for every collection getter in this class.
     */
    public HashMap<String, String> getActivateArgs() {
        return activateArgs;
    }

    public void setActivateArgs(HashMap<String, String> activateArgs) {
        this.activateArgs = activateArgs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public HashMap<String, TimeStampTO> getTimeStamps() {
        return timeStamps;
    }

    public void setTimeStamps(HashMap<String, TimeStampTO> timeStamps) {
        this.timeStamps = timeStamps;
    }

    public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

    public Map<String, String> getIdMap() {
        return idMap;
    }

    public void setIdMap(Map<String, String> idMap) {
        this.idMap = idMap;
    }
    
    public String getNewID() {
        return newID;
    }

    public void setNewID(String newID) {
        this.newID = newID;
    }
    public String getApplicationLogUser() {
        return applicationLogUser;
    }

    public void setApplicationLogUser(String applicationLogUser) {
        this.applicationLogUser = applicationLogUser;
    }
    
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
    public void setApplicationLogDescription(String applicationLogDescription) {
        this.applicationLogDescription = applicationLogDescription;
    }

    public String getApplicationLogDescription() {
        return applicationLogDescription;
    }
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    ////// paging setter and getter
    
    public boolean isExact() {
        return isExact;
    }

    /**
     * Named setExact, so it pairs with isExact() as the boolean property "exact".
     */
    public void setExact( boolean isExact ) {
        this.isExact = isExact;
    }

    public int getStart() {
        return start;
    }

    public void setStart( int start ) {
        this.start = start;
    }

    public int getLength() {
        return length;
    }

    public void setLength( int length ) {
        this.length = length;
    }
    
    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy( String orderBy ) {
        this.orderBy = orderBy;
    }
    
    public boolean isAsc() {
        return asc;
    }

    public void setAsc( boolean asc ) {
        this.asc = asc;
    }
    

    public boolean isTagsCombined() {
        return tagsCombined;
    }

    public List<FilterTO> getFilterSets() {
        return filterSets;
    }

    public void setFilterSets( List<FilterTO> filterSets ) {
        this.filterSets = filterSets;
    }

    public List<String> getExcludedIDs() {
        return excludedIDs;
    }

    public void setExcludedIDs(List<String> excludedIDs) {
        this.excludedIDs = excludedIDs;
    }

    public boolean isCount() {
        return count;
    }

    public void setCount( boolean count ) {
        this.count = count;
    }
    
    public void setUUID(List<String> uUID) {
    	UUID = uUID;
    }
    
    public List<String> getUUID() {
    	return UUID;
    }

    public void setApplicationLogInformation(String applicationLogInformation) {
        this.applicationLogInformation = applicationLogInformation;
    }

    public String getApplicationLogInformation() {
        return applicationLogInformation;
    }

    public void setUsers(List<MemberTO> users) {
		this.users = users;
	}

	public List<MemberTO> getUsers() {
		return users;
	}

	/**
	 * Returns a new instance on each call, starting with empty users, duplicates and ids lists and
	 * a count of 0, ready to be filled with the response.
	 */
	@Override
    public UserManagementCommandReturnValue getCommandReturnValueInstance() {
        return new UserManagementCommandReturnValue();
    }

}
