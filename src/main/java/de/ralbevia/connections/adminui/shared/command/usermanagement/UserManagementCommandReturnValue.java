/*
 * Carries the result of a user-management command and converts it to and from a JSON object.
 * getJSONMap writes every field under a fixed key, plus "___className", and initializeFromJson
 * reads the same keys back. errorMsg and count are read on every call without a check. The lists
 * and the timestamp map are replaced only when the JSON holds an array or an object there.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.DuplicateTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TimeStampTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserManagementCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = 675401796752114471L;
    
    /**
     * users, duplicates and ids start as empty lists and errorMsg is preset. synchronizedFeatures
     * and timeStamps start as null until they are set or read from JSON.
     */
    private List<MemberTO> users = new ArrayList<MemberTO>();
    private String errorMsg = "";
    private List<String> synchronizedFeatures;
    private HashMap<String, TimeStampTO> timeStamps;
    private List<DuplicateTO> duplicates = new ArrayList<>();
    private List<String> ids = new ArrayList<>();
    private int count = 0;
    
    public UserManagementCommandReturnValue() {
	}
    
    @Override
    public void initializeFromJson( JSONObject json ) {
        // Read with no presence or type check, so both keys are expected in every JSON object this
        // class reads.
        errorMsg = json.getProperty("errorMsg").getString();
        count = json.getProperty("count").getInt();
        
        JSON userArray = json.getProperty( "users" );
        if(userArray instanceof JSONArray ) {
            // A fresh list replaces the old one, so users added earlier through addUser are
            // dropped whenever the JSON holds a "users" array; duplicates below is rebuilt the
            // same way.
            users = new ArrayList<MemberTO>();
            for(int i=0;i<((JSONArray) userArray).size();i++) {
                users.add(MemberTO.initializeFromJSON(((JSONArray) userArray).getObject( i )));
            }
        }
        
        JSON duplicateArray = json.getProperty("duplicates");
        if(duplicateArray instanceof JSONArray) {
            duplicates = new ArrayList<DuplicateTO>();
            for (int i=0; i<((JSONArray) duplicateArray).size(); i++) {
                duplicates.add(DuplicateTO.initializeFromJSON(((JSONArray) duplicateArray).getObject( i )));
            }
        }
        
        JSON id = json.getProperty("ids");
        if (id instanceof JSONArray) {
        	ids = ((JSONArray) id).getStringList();
        }

        JSON syns = json.getProperty("synchronizedFeatures");
        if (syns instanceof JSONArray) {
        	synchronizedFeatures = ((JSONArray) syns).getStringList();
        }
        
        JSON timeMapJson = json.getProperty( "timeStamps" );
        if (timeMapJson instanceof JSONObject) {
        	timeStamps = new HashMap<>();
        	for (String key : ((JSONObject) timeMapJson).keySet()) {
        		JSON value = ((JSONObject) timeMapJson).getProperty(key);
        		// As in UserManagementCommand, a key whose value comes back null is kept with a
        		// null entry, so the map's key set matches the JSON object.
        		if (value != null) {
        			timeStamps.put(key, TimeStampTO.initializeFromJSON(value));
        		} else {
        			timeStamps.put(key, null);
        		}
        	}
        }
    }

    @Override
    public JSONObject getJSONMap( boolean includechildren ) throws SharedException {
        JSONObject object = new JSONObject();
        
        object.addProperty( "___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false) );
        object.addProperty("users", JSONSerializer.parseObjectToJSON(users, false));
        object.addProperty("errorMsg", JSONSerializer.parseObjectToJSON(errorMsg, false));
        object.addProperty("duplicates", JSONSerializer.parseObjectToJSON(duplicates, false));
        object.addProperty("ids", JSONSerializer.parseObjectToJSON(ids, false));
        object.addProperty("synchronizedFeatures", JSONSerializer.parseObjectToJSON(synchronizedFeatures, false));
        object.addProperty("timeStamps", JSONSerializer.parseObjectToJSON(timeStamps, false));
        object.addProperty("count", JSONSerializer.parseObjectToJSON(count, false));
        
        return object;
    }

	public List<MemberTO> getUsers() {
		return users;
	}

	public void setUsers(List<MemberTO> users) {
		this.users = users;
	}
	
	/**
	 * Appends to whatever list is currently held. After setUsers with null this throws
	 * NullPointerException, and with a fixed-size list such as one from Arrays.asList it throws
	 * UnsupportedOperationException.
	 */
	public void addUser(MemberTO user) {
	    users.add(user);
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List<String> getSynchronizedFeatures() {
		return synchronizedFeatures;
	}

	public void setSynchronizedFeatures(List<String> synchronizedFeatures) {
		this.synchronizedFeatures = synchronizedFeatures;
	}

	/**
	 * Returns the stored map itself, not a copy, as the list getters here do.
	 */
	public HashMap<String, TimeStampTO> getTimeStamps() {
		return timeStamps;
	}

	public void setTimeStamps(HashMap<String, TimeStampTO> timeStamps) {
		this.timeStamps = timeStamps;
	}

    public List<DuplicateTO> getDuplicates() {
        return duplicates;
    }

    public void setDuplicates(List<DuplicateTO> duplicates) {
        this.duplicates = duplicates;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
