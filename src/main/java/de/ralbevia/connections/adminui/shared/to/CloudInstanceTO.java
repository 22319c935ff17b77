/*
 * Transfer object for a cloud host name and its administrator user name and password, which moves
 * to and from the shared JSON format on top of the properties that AbstractTO handles. getJSONMap
 * extends the superclass map with three string properties, and initializeFromJson reads the same
 * three keys back after the superclass has read its own. The static initializeFromJSON builds an
 * instance only after checking the "___className" marker, so a map describing another type yields
 * null instead of a half-filled object.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class CloudInstanceTO extends AbstractTO{
	
	private static final long serialVersionUID = 3741855146021188320L;
	private String hostName;
	private String administratorUsername;
	private String administratorPassword;
	
	/**
	 * All three strings start as "" rather than null, so the getters on a fresh instance return
	 * empty strings until a setter or initializeFromJson replaces them.
	 */
	public CloudInstanceTO(){
		this.hostName = "";
		this.administratorUsername = "";
		this.administratorPassword = "";
	}
	
	/**
	 * @return the hostName
	 */
	public String getHostName() {
		return hostName;
	}
	/**
	 * @param hostName the hostName to set
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	/**
	 * @return the administratorUsername
	 */
	public String getAdministratorUsername() {
		return administratorUsername;
	}
	/**
	 * @param administratorUsername the administratorUsername to set
	 */
	public void setAdministratorUsername(String administratorUsername) {
		this.administratorUsername = administratorUsername;
	}
	/**
	 * @return the administratorPassword
	 */
	public String getAdministratorPassword() {
		return administratorPassword;
	}
	/**
	 * @param administratorPassword the administratorPassword to set
	 */
	public void setAdministratorPassword(String administratorPassword) {
		this.administratorPassword = administratorPassword;
	}

	
	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includechildren);
		ret.addProperty("hostName", JSONSerializer.parseObjectToJSON(hostName, false));
		ret.addProperty("administratorPassword", JSONSerializer.parseObjectToJSON(administratorPassword, false));
		ret.addProperty("administratorUsername", JSONSerializer.parseObjectToJSON(administratorUsername, false));
		
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);

		hostName = json.getProperty("hostName").getString();
		administratorPassword = json.getProperty("administratorPassword").getString();
		administratorUsername = json.getProperty("administratorUsername").getString();
	}
	
	/**
	 * Returns null for anything that is not a JSONObject, including null. It also returns null for
	 * a JSONObject whose "___className" is not exactly this class's fully qualified name, so a
	 * subclass name does not match either.
	 */
	public static CloudInstanceTO initializeFromJSON(JSON object){
		if (object instanceof JSONObject){

			JSON obj = ((JSONObject)object).getProperty("___className");

			String classname = obj.getString();
			if (! CloudInstanceTO.class.getName().equals(classname)) {return null;}

			CloudInstanceTO inst = new CloudInstanceTO();
			inst.initializeFromJson((JSONObject)object);

			return inst;
		}
		return null;
	}
	
	
	
}
