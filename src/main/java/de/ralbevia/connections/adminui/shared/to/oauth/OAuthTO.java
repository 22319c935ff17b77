package de.ralbevia.connections.adminui.shared.to.oauth;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Holds the fields shared by provider, client and binding. Subclasses call these methods first in
 * getJSONMap, initializeFromJson and setProperty, then add their own keys.
 */
public class OAuthTO extends AbstractTO {
	private static final long serialVersionUID = 2338279561616323683L;
	public static final String TYPE_ALL = "all";
	public static final String TYPE_PROVIDER = "provider";
	public static final String TYPE_CLIENT = "client";
	public static final String TYPE_GADGET = "gadget";
	
	

	/** Der Display Name des Eintrages (Provider, Client, Gadget)*/
	private String display_name = "";
	/** Der Client_id des Eintrages (Client, Provider) */ 
	private String client_id = "";
	/** Redirect uri nach OAuth Authentifizierung */
	private String redirect_uri = "";
	/** Client secret des Providers (für Client Authentifizierung) */
	private String client_secret = "";
	
	public  JSONObject getJSONMap(boolean includeChildren) throws SharedException{
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("display_name", JSONSerializer.parseObjectToJSON(display_name, false));
		ret.addProperty("client_id", JSONSerializer.parseObjectToJSON(client_id, false));
		ret.addProperty("redirect_uri", JSONSerializer.parseObjectToJSON(redirect_uri, false));
		ret.addProperty("client_secret", JSONSerializer.parseObjectToJSON(client_secret, false));
		return ret;
	}
	/**
	 * Reads the snake_case keys written by getJSONMap, and they must stay identical.
	 */
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		display_name = json.getProperty("display_name").getString();
		client_id = json.getProperty("client_id").getString();
		redirect_uri = json.getProperty("redirect_uri").getString();
		client_secret =  json.getProperty("client_secret").getString();
	}
	
	/**
	 * Accepts only JSON whose "___className" is exactly this class's name. Subclass JSON throws
	 * here and has to go through the subclass factory. Input that is not a JSON object gives null.
	 */
	public static OAuthTO initializeFromJSON(JSON object) {
		if(object instanceof JSONObject) {
			String classname = ((JSONObject)object).getProperty("___className").getString();
			String targetClassname = OAuthTO.class.getName();
			if(targetClassname.equals(classname)) {
				OAuthTO ret = new OAuthTO();
				ret.initializeFromJson((JSONObject)object);
				return ret;
			}
			throw new RuntimeException(object+" ist kein OAuthTO objekt");
		}
		return null; // ist null
	}
		
	
	/** Setter für Der Display Name des Eintrages.
	 * @param name Der Display Name des Eintrages
	 */
	public void setDisplay_name(String name) {
		this.display_name = name;
	}
	/** Getter für Der Display Name des Eintrages.
	 * @return display_name Der Display Name des Eintrages
	 */
	public String getDisplay_name() {
		return this.display_name;
	}
	/** Setter für Der Client_id des Eintrages.
	 * @param client_id Der Client_id des Eintrages
	 */
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	/** Getter für Der Client_id des Eintrages.
	 * @return client_id Der Client_id des Eintrages
	 */
	public String getClient_id() {
		return this.client_id;
	}
	/** Setter für Redirect uri nach OAuth Authentifizierung.
	 * @param redirect_uri Redirect uri nach OAuth Authentifizierung
	 */
	public void setRedirect_uri(String redirect_uri) {
		this.redirect_uri = redirect_uri;
	}
	/** Getter für Redirect uri nach OAuth Authentifizierung.
	 * @return redirect_uri Redirect uri nach OAuth Authentifizierung
	 */
	public String getRedirect_uri() {
		return this.redirect_uri;
	}
	
	/** Setter für Client secret des Providers.
	 * (für Client Authentifizierung)
	 * @param client_secret Client secret des Providers
	 */
	public void setClient_secret(String client_secret) {
		this.client_secret = client_secret;
	}
	/** Getter für Client secret des Providers.
	 * (für Client Authentifizierung)
	 * @return client_secret Client secret des Providers
	 */
	public String getClient_secret() {
		return this.client_secret;
	}
	/**
	 * Returns client_id, which is "" on a fresh instance. The subclasses shown override this.
	 */
	public String toString() {
		return client_id;
	}		
	
	// Property handling
	
	public void setProperty(String key, Object value) {
		// Keys are the snake_case JSON names. Unknown keys fall through silently, which lets
		// subclasses call this first and then test their own keys. Values must be Strings,
		// otherwise ClassCastException.
		if(key.equals("client_id")) this.client_id = (String)value;
		else if(key.equals("redirect_uri")) this.redirect_uri = (String)value;
		else if(key.equals("client_secret")) this.client_secret = (String)value;
		else if(key.equals("display_name")) this.display_name = (String)value;
	}
}
