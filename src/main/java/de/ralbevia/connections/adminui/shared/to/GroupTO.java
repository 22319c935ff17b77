/*
 * Describes a group by name, creator and member list, serialized as JSON on top of AbstractTO's
 * fields. initializeFromJSON checks ___className before delegating to initializeFromJson, which
 * rebuilds the creator and each member through MemberTO.initializeFromJSON. The name lives in this
 * class's own field through the overridden getName and setName, not in AbstractTO.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupTO extends AbstractTO implements IsSerializable,Serializable
{
	private static final long serialVersionUID = 4666892894965961273L;
    
	public JSONSerializer.JSONObject getJSONMap(boolean includeChildren) throws SharedException {
	    JSONSerializer.JSONObject ret = super.getJSONMap(includeChildren); 
	    
	    ret.addProperty("name", JSONSerializer.parseObjectToJSON(this.name, false));
	    ret.addProperty("members", JSONSerializer.parseObjectToJSON(this.members, false));
	    ret.addProperty("creator", JSONSerializer.parseObjectToJSON(this.creator, false));
	    
	    return ret;
	}

    /**
     * Always rebuilds the creator from its property. The member list is replaced only when members
     * is a JSON array; otherwise it keeps its current value, which is null for a new group.
     */
    public void initializeFromJson(JSONSerializer.JSONObject json) {
	    super.initializeFromJson(json);
	    
	    this.name = json.getProperty("name").getString();
	    
	    JSONSerializer.JSON creator = json.getProperty("creator");
	    this.creator = MemberTO.initializeFromJSON(creator);
		{
		    JSONSerializer.JSON memberArray = json.getProperty("members");
		    if ( memberArray instanceof JSONSerializer.JSONArray ) {
		        this.members = new ArrayList<MemberTO>();
		        
		        for ( int i = 0; i < ((JSONSerializer.JSONArray) memberArray).size(); i++ ) {
		            this.members.add(MemberTO.initializeFromJSON(((JSONSerializer.JSONArray) memberArray).getObject(i)));
		        }
		    }
		}
	}
    
    /**
     * Throws a RuntimeException for a JSON object with any other class name. Non-object input
     * returns null.
     */
    public static GroupTO initializeFromJSON(JSONSerializer.JSON object) {
        if ( object instanceof JSONSerializer.JSONObject ) {

            
            String classname = ((JSONSerializer.JSONObject) object).getProperty("___className").getString();
            
            String targetClassname = GroupTO.class.getName();
            
            if ( targetClassname.equals(classname)) {
                GroupTO ret = new GroupTO();
               ret.initializeFromJson((JSONSerializer.JSONObject) object); 
                
                return ret;
            } else {
                throw new RuntimeException(object + " ist kein GroupTO objekt");
            }          
        }
        return null;
    }

	public MemberTO getCreator(){
		return this.creator;
	}
	
	public void setCreator(MemberTO creator){
		this.creator = creator;
	}

	public List<MemberTO> getMembers(){
		return this.members;
	}
	
	public void setMembers(List<MemberTO> members){
		this.members = members;
	}

    @Override
	public String getName(){
		return this.name;
	}
	
    @Override
	public void setName(String name){
		this.name = name;
	}
	
	private MemberTO creator;
	
	private String name;
	
	/**
	 * Has no initializer, so getMembers returns null until members are set or read from JSON.
	 */
	private List<MemberTO> members;
}
