/*
 * Holds a set of filter criteria as a map from string to string, with the FILTER_ constants as
 * keys. The map is the object's whole content. get, put, remove, containsKey and keySet act on it
 * directly, toString and hashCode delegate to it, and getJSONMap and initializeFromJson carry it
 * under the single key "parameters".
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class FilterTO extends AbstractTO implements IsSerializable,Serializable
{

    public static final String FILTER_EXTERNAL = "external";
    
    public static final String FILTER_NAME = "name"; 
    
    public static final String FILTER_MEMBER_NAME_EMAIL = "memberNameEmail"; 
    
    public final static String FILTER_MEMBER_ROLE = "role"; 

    public static final String FILTER_CREATE_DATE = "createDate"; 

    public static final String FILTER_COMMUNITY = "community"; 

    public static final String FILTER_MODIFIED_DATE = "modifiedDate"; 

    public static final String FILTER_MAXIMUM_SIZE = "maxSize"; 

    public static final String FILTER_USED_SIZE = "usedSize"; 

    public static final String FILTER_STATE_ACTIVE_DELETED = "state"; 

    public static final String FILTER_TYPE = "type"; 
    
    public static final String FILTER_ORPHAN = "orphan";

    public static final String FILTER_UID = "uid"; 

    public static final String FILTER_HREF = "url"; 
    
    public static final short STATE_ACTIVE = 0;
    
    public static final short STATE_DELETED = 1;
    
    public static final short STATE_ALL = 2;

    public static final String FILTER_TAGS = "tags";
    public static final String FILTER_CREATOR = "creator";
    public static final String FILTER_LOGIN = "login";
    public static final String FILTER_DATE_START = "startDate";
    public static final String FILTER_DATE_END = "endDate";
    public static final String FILTER_MEMBER_STATE = "memberStatus";
    public static final String FILTER_VISIBILITY = "visibility";
    public static final String FILTER_GUID = "guid";
    public static final String FILTER_POLICY = "policy";
    public static final String FILTER_MODIFIER = "modifier";

	private static final long serialVersionUID = -2321982175361758584L;

    /**
     * Creates a filter only when ___className names exactly this class. A subclass name, a null
     * name or non-object input gives null rather than an exception.
     */
    public static FilterTO initializeFromJSON(JSONSerializer.JSON json) {
        if (json instanceof JSONSerializer.JSONObject) {
            String className = ((JSONSerializer.JSONObject) json).getProperty("___className").getString();
            if (className == null) return null;

            FilterTO ret = null;
            if ( className.equals(FilterTO.class.getName())) {
                ret = new FilterTO();
            }

            if (ret == null) return null;

            ret.initializeFromJson((JSONSerializer.JSONObject) json);

            return ret;
        }

        return null;
    }
    
	private HashMap<String, String> parameters = new HashMap<String, String>();

	public FilterTO() {}

	public FilterTO(HashMap<String, String> map) 
	{
		setParameters(map);
	}

	/**
	 * Returns the live map, so changes made through it alter this filter.
	 */
	public HashMap<String, String> getParameters() 
	{
		 return parameters; 
	}

	/**
	 * Merges rather than replaces. Entries of map overwrite equal keys and all other existing keys
	 * stay, so the constructor copies the given entries into this filter's own map.
	 */
	public void setParameters(HashMap<String, String> map) 
	{
		parameters.putAll(map); 
	}

	public String get(String key) 
	{ 
		return parameters.get(key); 
	}

	public void remove(String key) 
	{ 
		parameters.remove(key); 
	}

	public void put(String key, String value) 
	{ 
		parameters.put(key, value); 
	}

	public boolean containsKey(String key) 
	{ 
		return parameters.containsKey(key);
	}

	/**
	 * Overloads rather than overrides Object.equals, so it runs only when the argument's static
	 * type is FilterTO. Only the keys of this filter are compared: {name=a} against {name=a,
	 * uid=b} gives true, and the reverse gives false. An exception shows a browser alert and
	 * yields false.
	 */
	public boolean equals(FilterTO obj)
	{
		if (obj == null) return false;
		try
		{
			for( String key: parameters.keySet()){
				if ( ! obj.containsKey(key) ) 
				{
					return false;
				}
				Object value = parameters.get(key);
				if( value==null){
					if(obj.get(key) != null)return false;
				}else{
					if ( ! value.equals(obj.get(key)) ) return false;
				}
			}
			return true;
		}
		catch (Exception e)
		{
			Window.alert( "equals : "+e.getMessage() );
			return false;
		}
	}


	 public int hashCode() 
    {
        return parameters.hashCode();
    }

    public String toString() 
    {
        return parameters.toString();
    }
    
    public JSONSerializer.JSONObject getJSONMap(boolean includechildren) throws SharedException 
    {
        JSONSerializer.JSONObject ret = super.getJSONMap(includechildren);
        
        ret.addProperty("parameters", (JSONSerializer.JSONObject) JSONSerializer.parseObjectToJSON(parameters, false));
        return ret;
    }
    
    public void initializeFromJson(JSONSerializer.JSONObject json) 
    {
        super.initializeFromJson(json);

        // Replaces the map, rather than merging into it, when the property is a JSON object.
        // Otherwise the current entries stay.
        JSONSerializer.JSON parametMapJson = json.getProperty("parameters");
        if ( parametMapJson instanceof JSONSerializer.JSONObject ) {
        	this.parameters = parametMapJson.getStringHashMap();
        }
    }
    
    /**
     * A key counts only when its value is non-null, so {name=null} is empty. A null map is also
     * treated as empty.
     */
    public boolean isEmpty(){
    	if(parameters==null){
    		return true;
    	}else{
    		for( String key: parameters.keySet()){
    			if(parameters.get(key) != null){
    				return false;
    			}
    		}
    	}
    	
    	return true;
    }
    
    public Set<String> keySet(){
    	return parameters.keySet();
    }
}
