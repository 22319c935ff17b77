/*
 * A to-do node of an activity tree. It adds the list of assigned members to the node's JSON form,
 * rebuilds that list from JSON after the base fields, and drops section children passed to
 * addChild.
 */
package de.ralbevia.connections.adminui.shared.to.activities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityToDoTO extends ActivityNodeTO
{

    private static final long serialVersionUID = 7848353931407004629L;
    
    /**
     * Starts as an empty list rather than null, so serialization and iteration work on a fresh
     * instance.
     */
    private List<MemberTO> assignedTo = new ArrayList<MemberTO>();

    @Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		// The member list always goes to the serializer with false, whatever includeChildren the
		// caller passed.
		ret.addProperty("assignedTo", JSONSerializer.parseObjectToJSON(assignedTo, false));
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		
		JSON jAssigned = json.getProperty("assignedTo");
		// If the key is missing or is not an array, the current list is kept. Otherwise the list
		// is cleared in place and refilled in array order, which also empties a list handed in
		// through setAssignedTo.
		if (jAssigned instanceof JSONArray)
		{
			assignedTo.clear();
			for (int i = 0; i<((JSONArray)jAssigned).size(); i++)
				this.assignedTo.add(MemberTO.initializeFromJSON(((JSONArray)jAssigned).getObject(i)));
		}
	}

    
    public void setAssignedTo(List<MemberTO> assignedTo)
    {
        this.assignedTo = assignedTo;
    }


    public List<MemberTO> getAssignedTo()
    {
        return assignedTo;
    }

    @Override
    public void addChild(ActivityNodeTO child) {
        // A section child is ignored without any error or return value, so callers cannot tell it
        // was dropped.
        if (child instanceof ActivitySectionTO)
            return; //to dos können keine Sections haben
        
        super.addChild(child);
    }
    
    
}
