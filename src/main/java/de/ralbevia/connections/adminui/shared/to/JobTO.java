/*
 * Carries a job's name and a map of string details through the JSON model of JSONSerializer, on
 * top of the fields AbstractTO handles. getJSONMap adds both fields to the JSON object built by
 * the parent. initializeFromJson reads them back after the parent has read its own. The static
 * initializeFromJSON checks the "___className" tag before it builds an instance.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

public class JobTO extends AbstractTO implements IsSerializable, Serializable {

	private static final long serialVersionUID = 7316565599862449980L;
	private String name;
	private HashMap<String, String> jobDetails;
    
    
    @SuppressWarnings({ "incomplete-switch" })
    @Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);    	
    	ret.addProperty("name", JSONSerializer.parseObjectToJSON(this.name, false));
    	ret.addProperty("jobDetails", JSONSerializer.parseObjectToJSON(this.jobDetails, false));
    	return ret;
	}

    
	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
    	this.name = json.getProperty("name").getString();
    	// The details map is replaced only when "jobDetails" is a JSONObject. Any other value
    	// keeps the current map, which is null on a fresh instance.
    	JSON detailsMapJson = json.getProperty("jobDetails");
    	if(detailsMapJson instanceof JSONObject) {
        	this.jobDetails = detailsMapJson.getStringHashMap();
    	}
    	
	}
	
	/**
	 * Returns null for anything that is not a JSONObject. It throws when the "___className" tag
	 * names any other class, because the comparison is an exact match on JobTO's own class name.
	 */
	public static JobTO initializeFromJSON(JSON object) {
		if(object instanceof JSONObject) {
			String classname = ((JSONObject)object).getProperty("___className").getString();
			String targetClassname = JobTO.class.getName();
			if(targetClassname.equals(classname)) {
				JobTO ret = new JobTO();
				ret.initializeFromJson((JSONObject)object);
				return ret;
			}
			throw new RuntimeException(object + " ist kein JobTO objekt");
		}
		return null;
	}


	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}


	public HashMap<String, String> getJobDetails() {
		return jobDetails;
	}


	public void setJobDetails(HashMap<String, String> jobDetails) {
		this.jobDetails = jobDetails;
	}
	
}
