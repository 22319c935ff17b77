package de.ralbevia.connections.adminui.shared.to.oauth;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Transfer-Object für OAuth Clients.
 * <p>
 * Diese Klasse ist als DTO Teil des Frontend-Backends.
 * Sie implementiert {@link java.io.Serializable}.
 * <p>
 * Attribute:
 * <ul>
 * <li><b>grantType</b> - GrantType des Request (AuthorizationCode (Server-Server) oder Implicit (z.B. für mobil gedachte Clients))
 * <li><b>allowedDomains</b> - Erlaubten Domänen unseres Clients (fixe Werte: alle, intern, extern, eigene (mehere Domains als Array oder als Komma-getrennter String))
 * <li><b>providerName</b> - Name des Providers
 * <li><b>ctype</b> - Type des clients (regular - normaler Client, oauth - wir uns selbst authentifizieren über oauth, onetime - nur für einen Login gedacht, dann wird er gelöscht)
 * </ul>
 */
public class OAuthClientTO extends OAuthTO {
	private static final long serialVersionUID = -3591341859515872891L;


	/** provider objekt, einen Provider übergeordnet */
	private OAuthProviderTO provider;
	/** List aller binding objekte */
	private List<OAuthBindingTO> bindings = new ArrayList<OAuthBindingTO>();

	/** GrantType des Request (AuthorizationCode (Server-Server) oder Implicit (z.B. für mobil gedachte Clients)) */
	private String grantType = "";
	/** Erlaubte Domänen unseres Clients  (fixe Werte: alle, intern, extern, eigene (mehere Domains als Array oder als Komma-getrennter String)) */
	private String allowedDomains = "";
	/** Name des Providers */
	private String providerName = "";
	/** Type des clients (regular - normaler Client, oauth - wir uns selbst authentifizieren über oauth, onetime - nur für einen Login gedacht, dann wird er gelöscht) */
	private String ctype = "";
	
	/**
	 * Key names here must stay in step with initializeFromJson. The bindings are written only
	 * with includeChildren, since each binding refers back to its client.
	 */
	public  JSONObject getJSONMap(boolean includeChildren) throws SharedException{
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("grantType", JSONSerializer.parseObjectToJSON(grantType, false));
		ret.addProperty("allowedDomains", JSONSerializer.parseObjectToJSON(allowedDomains, false));
		ret.addProperty("providerName", JSONSerializer.parseObjectToJSON(providerName, false));
		ret.addProperty("ctype", JSONSerializer.parseObjectToJSON(ctype, false));
		ret.addProperty("provider", JSONSerializer.parseObjectToJSON(provider, false));
		if (includeChildren)
			ret.addProperty("bindings", JSONSerializer.parseObjectToJSON(bindings, false));
		return ret;
	}
	/**
	 * super runs first. The keys read here must match those written by getJSONMap.
	 */
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		grantType = json.getProperty("grantType").getString();
		allowedDomains = json.getProperty("allowedDomains").getString();
		providerName = json.getProperty("providerName").getString();
		ctype =  json.getProperty("ctype").getString();
		JSON provider = json.getProperty("provider");
		this.provider = OAuthProviderTO.initializeFromJSON(provider);
		JSON bindingArray = json.getProperty("bindings");
		// Only a JSON array replaces the list. Any other value keeps the current list, which is
		// empty for a new instance. Each entry goes through OAuthBindingTO.initializeFromJSON, so
		// an entry that is not an object becomes a null element and a wrong "___className" throws.
		if(bindingArray instanceof JSONArray) {
			bindings = new ArrayList<OAuthBindingTO>();
			for(int i = 0; i < ((JSONArray)bindingArray).size(); i++) {
				bindings.add(OAuthBindingTO.initializeFromJSON(((JSONArray)bindingArray).getObject(i)));
			}
		}
	}
	/**
	 * Returns null for input that is not a JSON object. Throws unless "___className" equals this
	 * class's fully qualified name exactly.
	 */
	public static OAuthClientTO initializeFromJSON(JSON object) {
		if(object instanceof JSONObject) {
			String classname = ((JSONObject)object).getProperty("___className").getString();
			String targetClassname = OAuthClientTO.class.getName();
			if(targetClassname.equals(classname)) {
				OAuthClientTO ret = new OAuthClientTO();
				ret.initializeFromJson((JSONObject)object);
				return ret;
			}
			throw new RuntimeException(object+" ist kein OAuthClientTO objekt");
		}
		return null; // ist null
	}
	
	/**
	 * The base has already handled the snake_case keys. The camelCase keys below map to the same
	 * base fields, so "clientId" and "client_id" both set the client id. "name" goes to setName.
	 * Unknown keys are ignored, and provider and bindings cannot be set this way.
	 */
	public void setProperty(String key, Object value) {
		super.setProperty(key, value);
		if(key.equals("grantType")) grantType = (String)value;
		else if(key.equals("allowedDomains")) allowedDomains = (String)value;
		else if(key.equals("providerName")) providerName = (String)value;
		else if(key.equals("ctype")) ctype = (String)value;
		else if(key.equals("clientId")) setClient_id((String)value);
		else if(key.equals("clientSecret")) setClient_secret((String)value);
		else if(key.equals("name")) setName((String)value);
		else if(key.equals("redirectUri")) setRedirect_uri((String)value);
	}
	/** Methode zum Setzen der assoziierten Zuordnungen
	 *  @param bindings To-Items
	 * gehört {@link de.ralbevia.connections.adminui.shared.to.oauth.OAuthBindingTO}
	 */
	public void setBindings(List<OAuthBindingTO> bindings) {
		// Stores the given list itself, not a copy. Later changes by the caller show up here, and
		// null is accepted.
		this.bindings = bindings;
	}
	/** Methode zum Bekommen der Object abhängigen Zuordnungen
	 * @return To-Items
	 * gehört {@link de.ralbevia.connections.adminui.shared.to.oauth.OAuthBindingTO}
	 */
	public List<OAuthBindingTO> getBindings() {
		// Returns the live list, so callers that add or remove entries change this client
		// directly.
		return this.bindings;
	}
	/** Methode zum setzen des Providers
	 * @param provider Provider der oauth anbietet (Mitarbeiterportal oder Connections Server)
	 */
	public void setProvider(OAuthProviderTO provider) {
		this.provider = provider;
	}
	/** Methode zum bekommen des Providers
	 * hat {@link de.ralbevia.connections.adminui.shared.to.oauth.OAuthClientTO}
	 */
	public OAuthProviderTO getProvider() {
		return this.provider;
	}
	/** Setter für GrantType des Request.
	 * @param grantType grantType des Request
	 */
	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}
	/** Getter für GrantType des Request.
	 * @return grantType grantType des Request
	 */
	public String getGrantType() {
		return this.grantType;
	}
	/** Setter für name des Providers.
	 * @param providerName name des Providers
	 */
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	/** Getter für name des Providers.
	 * @return providerName name des Providers
	 */
	public String getProviderName() {
		return this.providerName;
	}
	/** Setter für erlaubte Domänen unseres Clients.
	 * @param allowedDomains erlaubte Domänen unseres Clients
	 */
	public void setAllowedDomains(String allowedDomains) {
		this.allowedDomains = allowedDomains;
	}
	/** Getter für erlaubte Domänen unseres Clients.
	 * @return allowedDomains erlaubte Domänen unseres Clients
	 */
	public String getAllowedDomains() {
		return this.allowedDomains;
	}
	/** Setter für Client-Type.
	 * @param ctype Client-Type
	 */
	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
	/** Getter für Client-Typ.
	 * @return ctype Client-Typ
	 */
	public String getCtype() {
		return this.ctype;
	}	
	/**
	 * Same as getName(), for example the value last set through setProperty("name", ...).
	 */
	public String toString() {
		return getName();
	}		
}
