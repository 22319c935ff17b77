package de.ralbevia.connections.adminui.shared.to.oauth;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Transfer-Object für OAuth Provider.
 * <p>
 * Diese Klasse ist als DTO (Data Transfer Object) ggf. Teil des Frontend-Backends.
 * Sie implementiert {@link java.io.Serializable}.
 * <p>
 * Attribute:
 * <ul>
 * <li><b>clientAuth</b> - Clientauthentifizierung, welchen Typ unterstützt der Provider? basic_auth oder body_labeled
 * <li><b>authHeader</b> - Zusätzlicher Auth Header mit registrierten Daten
 * <li><b>tokenUrl</b> - TokenUrl um sich gegenüber dem Provider authentifizieren zu können 
 * <li><b>authUrl</b> - AuthUrl für den Redirect des Users (für Implicit GrantType)
 * </ul>
 */
public class OAuthProviderTO extends OAuthTO {
	private static final long serialVersionUID = 4056655433898713920L;
	
	/** List aller client objekte */
	private List<OAuthClientTO> clients = new ArrayList<OAuthClientTO>();
	// Eigenschaften aller Provider
	
	/** Clientauthentifizierung, welchen Typ unterstützt der Provider? basic_auth oder body_labeled */ 
	private String clientAuth = "";
	/** Zusätzlicher Auth Header mit registrierten Daten */
	private boolean authHeader = false;
	/** TokenUrl um sich gegenüber dem Provider authentifizieren zu können */
	private String tokenUrl = "";
	/** AuthUrl für den Redirect des Users (für Implicit GrantType) */
	private String authUrl = "";
	/** Split für Accesstoken Ermittlung auf /s für URL-Parameter (false, dann über JSON) */
	private boolean urlParam = false;
	
	
	/**
	 * The clients list is written only with includeChildren, since each client refers back to
	 * its provider.
	 */
	public  JSONObject getJSONMap(boolean includeChildren) throws SharedException{
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("clientAuth", JSONSerializer.parseObjectToJSON(clientAuth, false));
		ret.addProperty("authHeader", JSONSerializer.parseObjectToJSON(authHeader, false));
		ret.addProperty("urlParam", JSONSerializer.parseObjectToJSON(urlParam, false));
		ret.addProperty("tokenUrl", JSONSerializer.parseObjectToJSON(tokenUrl, false));
		ret.addProperty("authUrl", JSONSerializer.parseObjectToJSON(authUrl, false));
		if (includeChildren)
			ret.addProperty("clients", JSONSerializer.parseObjectToJSON(clients, false));
		return ret;
	}
	/**
	 * super runs first. Every key read here is also written by getJSONMap, so both must change
	 * together.
	 */
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		clientAuth = json.getProperty("clientAuth").getString();
		authHeader = json.getProperty("authHeader").getBoolean();
		urlParam = json.getProperty("urlParam").getBoolean();
		tokenUrl = json.getProperty("tokenUrl").getString();
		authUrl = json.getProperty("authUrl").getString();
		JSON clientArray = json.getProperty("clients");
		// Only a JSON array replaces the client list. Other values keep the current list, which is
		// empty for a new instance. Entries that are not objects become null elements, and an
		// entry with a different "___className" throws.
		if(clientArray instanceof JSONArray) {
			clients = new ArrayList<OAuthClientTO>();
			for(int i = 0; i < ((JSONArray)clientArray).size(); i++) {
				clients.add(OAuthClientTO.initializeFromJSON(((JSONArray)clientArray).getObject(i)));
			}
		}
	}
	/**
	 * Returns null for input that is not a JSON object. Throws unless "___className" equals this
	 * class's fully qualified name exactly.
	 */
	public static OAuthProviderTO initializeFromJSON(JSON object) {
		if(object instanceof JSONObject) {
			String classname = ((JSONObject)object).getProperty("___className").getString();
			String targetClassname = OAuthProviderTO.class.getName();
			if(targetClassname.equals(classname)) {
				OAuthProviderTO ret = new OAuthProviderTO();
				ret.initializeFromJson((JSONObject)object);
				return ret;
			}
			throw new RuntimeException(object+" ist kein OAuthProviderTO objekt");
		}
		return null; // ist null
	}
	
	/**
	 * "name" is handled here, not in the base. authHeader and urlParam expect Boolean values: a
	 * null throws NullPointerException on unboxing, and any other type throws ClassCastException.
	 * Unknown keys are ignored.
	 */
	public void setProperty(String key, Object value) {
		super.setProperty(key, value);
		if(key.equals("name")) setName((String)value);
		else if(key.equals("clientAuth")) clientAuth = (String)value;
		else if(key.equals("authHeader")) authHeader = (Boolean)value;
		else if(key.equals("tokenUrl")) tokenUrl = (String)value;
		else if(key.equals("authUrl")) authUrl = (String)value;
		else if(key.equals("urlParam")) urlParam = (Boolean)value;
	}
	
	/** Methode zum Setzen der assoziierten Clients
	 *  @param clients Client-Items
	 * gehört {@link de.ralbevia.connections.adminui.shared.to.oauth.OAuthClientTO}
	 */
	public void setClients(List<OAuthClientTO> clients) {
		// Stores the given list itself, not a copy, and null is accepted.
		this.clients = clients;
	}
	/** Methode zum Bekommen der Object abhängigen Zuordnungen
	 * @return Client-Items
	 * gehört {@link de.ralbevia.connections.adminui.shared.to.oauth.OAuthClientTO}
	 */
	public List<OAuthClientTO> getClients() {
		// Returns the live list. Changes made by the caller change this provider.
		return this.clients;
	}
	/** Setter für Clientauthentifizierung.
	 * @param clientAuth Clientauthentifizierung
	 */
	public void setClientAuth(String clientAuth) {
		this.clientAuth = clientAuth;
	}
	/** Getter für Clientauthentifizierung.
	 * @return clientAuth Clientauthentifizierung
	 */
	public String getClientAuth() {
		return this.clientAuth;
	}
	/** Setter für zusätzlicher Auth Header mit registrierten Daten.
	 * @param authHeader zusätzlicher Auth Header mit registrierten Daten
	 */
	public void setAuthHeader(boolean authHeader) {
		this.authHeader = authHeader;
	}
	/** Getter für zusätzlicher Auth Header mit registrierten Daten.
	 * @return authHeader zusätzlicher Auth Header mit registrierten Daten
	 */
	public boolean isAuthHeader() {
		return this.authHeader;
	}
	/** Setter für TokenUrl.
	 * @param tokenUrl TokenUrl
	 */
	public void setTokenUrl(String tokenUrl) {
		this.tokenUrl = tokenUrl;
	}
	/** Getter für TokenUrl.
	 * @return tokenUrl TokenUrl
	 */
	public String getTokenUrl() {
		return this.tokenUrl;
	}
	/** Setter für AuthURL.
	 * @param authUrl AuthURL
	 */
	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}
	/** Getter für AuthURL.
	 * @return authUrl AuthURL
	 */
	public String getAuthUrl() {
		return this.authUrl;
	}
	/** Setter für URLParam.
	 * @param urlParam URLParam
	 */
	public void setUrlParam(boolean urlParam) {
		this.urlParam = urlParam;
	}
	/** Getter für URLParam.
	 * @return urlParam URLParam
	 */
	public boolean isUrlParam() {
		return this.urlParam;
	}
	/**
	 * Same as getName(), for example the value last set through setProperty("name", ...).
	 */
	public String toString() {
		return getName();
	}		
}
