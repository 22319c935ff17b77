package de.ralbevia.connections.adminui.shared.to.oauth;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/** Transfer-Object für OAuth Gadget Zuordnungen (also OAuth Bindings) unserer Connections Services.
 * <p>
 * Diese Klasse ist als DTO (Data Transfer Object) ggf. Teil des Frontend-Backends.
 * Sie implementiert {@link java.io.Serializable}.
 * <p>
 * Attribute:
 * <ul>
 * <li><b>secureUri</b> - OAuth Requestur
 * <li><b>clientName</b> - Clientname auf Connections
 * <li><b>uri</b> - Verweis auf unser Connections Gadget XML
 * <li><b>serviceName</b> - Name des Connections Services, mit dem wir uns verbinden wollen
 * <li><b>widgetId</b> - Name des Widgets für welches der User sich anmelden will (also auswählt)
 * <li><b>allowModuleOverride</b> - Möglichkeit zum Überschreiben. Wenn das false ist, dann ignorieren wir einfach, wenn unser Widget uns selber sein OAuth eintragen wollte 
 * </ul>
 */
public class OAuthBindingTO extends OAuthTO {
	private static final long serialVersionUID = -758024081030670206L;
	private OAuthClientTO client;
	private OAuthProviderTO provider;

	
	/** Name des binding */
	private String serviceName = "";
	/** widgetId */
	private String widgetId = "";
	/** Flag zum Überschreiben */
	private boolean allowModuleOverride = false;
	/** SecureUri für Oauth Request an Connections */
	private String secureUri = "";
	/** Client Name für Oauth an Connections */
	private String clientName = "";
	/** URI auf unser Gadget XML */
	private String uri = "";
	
	/**
	 * includeChildren goes only to the base. Client and provider are always serialized here with
	 * false.
	 */
	public  JSONObject getJSONMap(boolean includeChildren) throws SharedException{
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("serviceName", JSONSerializer.parseObjectToJSON(serviceName, false));
		ret.addProperty("allowModuleOverride", JSONSerializer.parseObjectToJSON(allowModuleOverride, false));
		ret.addProperty("widgetId", JSONSerializer.parseObjectToJSON(widgetId, false));
		ret.addProperty("secureUri", JSONSerializer.parseObjectToJSON(secureUri, false));
		ret.addProperty("uri", JSONSerializer.parseObjectToJSON(uri, false));
		ret.addProperty("clientName", JSONSerializer.parseObjectToJSON(clientName, false));
		ret.addProperty("client", JSONSerializer.parseObjectToJSON(client, false));
		ret.addProperty("provider", JSONSerializer.parseObjectToJSON(provider, false));
		return ret;
	}
	/**
	 * Reads the same keys that getJSONMap writes, so a key renamed in one must be renamed in the
	 * other. super runs first so the base fields are filled before the binding's own.
	 */
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		serviceName = json.getProperty("serviceName").getString();
		allowModuleOverride = json.getProperty("allowModuleOverride").getBoolean();
		widgetId = json.getProperty("widgetId").getString();
		secureUri =  json.getProperty("secureUri").getString();
		uri = json.getProperty("uri").getString();
		clientName = json.getProperty("clientName").getString();
		// Client and provider become null when their JSON is not an object. A nested object with a
		// different "___className" makes this whole call throw.
		JSON client = json.getProperty("client");
		this.client = OAuthClientTO.initializeFromJSON(client);
		JSON provider = json.getProperty("provider");
		this.provider = OAuthProviderTO.initializeFromJSON(provider);
	}
	/**
	 * Rebuilds a binding from JSON. Input that is not a JSON object, including null, gives null. A
	 * "___className" that is not exactly this class's fully qualified name throws, so JSON written
	 * by a subclass is rejected here as well.
	 */
	public static OAuthBindingTO initializeFromJSON(JSON object) {
		if(object instanceof JSONObject) {
			String classname = ((JSONObject)object).getProperty("___className").getString();
			String targetClassname = OAuthBindingTO.class.getName();
			if(targetClassname.equals(classname)) {
				OAuthBindingTO ret = new OAuthBindingTO();
				ret.initializeFromJson((JSONObject)object);
				return ret;
			}
			throw new RuntimeException(object+" ist kein OAuthBindingTO objekt");
		}
		return null; // ist null
	}
	/**
	 * The base handles its snake_case keys first, and keys nobody knows are ignored. A value of
	 * the wrong type throws ClassCastException. A null for allowModuleOverride throws
	 * NullPointerException when unboxed. Client and provider cannot be set through this method.
	 */
	public void setProperty(String key, Object value) {
		super.setProperty(key, value);
		if(key.equals("serviceName")) serviceName = (String)value;
		else if(key.equals("widgetId")) widgetId = (String)value;
		else if(key.equals("allowModuleOverride")) allowModuleOverride = (Boolean)value;
		else if(key.equals("secureUri")) secureUri = (String)value;
		else if(key.equals("clientName")) clientName = (String)value;
		else if(key.equals("uri")) uri = (String)value;
	}
	public void setClient(OAuthClientTO client) {
		this.client = client;
	}
	/**
	 * The name is derived from toString. For example, widgetId "w1" and serviceName "mail" give
	 * "Widget 'w1' to Service 'mail'".
	 */
	public String getName() {
		return toString();
	}
	public OAuthClientTO getClient() {
		return client;
	}
	public void setProvider(OAuthProviderTO provider) {
		this.provider = provider;
	}
	public OAuthProviderTO getProvider() {
		return provider;
	}
	
	/** Setter für Name des binding.
	 * @param name Name des binding
	 */
	public void setServiceName(String name) {
		this.serviceName = name;
	}
	/** Getter für Name des binding.
	 * @return serviceName Name des binding
	 */
	public String getServiceName() {
		return this.serviceName;
	}
	/** Setter für widgetId.
	 * @param widgetId widgetId
	 */
	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
	}
	/** Getter für widgetId.
	 * @return widgetId widgetId
	 */
	public String getWidgetId() {
		return this.widgetId;
	}
	/**
	 * A fresh instance prints "Widget '' to Service ''" because both fields start as "". A null
	 * passed to a setter prints as "null".
	 */
	public String toString() {
		return "Widget '"+widgetId+"' to Service '"+serviceName+"'";
	}
	/** Setter für Flag zum Überschreiben.
	 * @param allowModuleOverride Flag zum Überschreiben
	 */
	public void setAllowModuleOverride(boolean allowModuleOverride) {
		this.allowModuleOverride = allowModuleOverride;
	}
	/** Getter für Flag zum Überschreiben.
	 * @return allowModuleOverride Flag zum Überschreiben
	 */
	public boolean isAllowModuleOverride() {
		return this.allowModuleOverride;
	}
	/** Setter für SecureUri für Oauth Request an Connections.
	 * @param secureUri secureUri für Oauth Request an Connections
	 */
	public void setSecureUri(String secureUri) {
		this.secureUri = secureUri;
	}
	/** Getter für SecureUri für Oauth Request an Connections.
	 * @return secureUri secureUri für Oauth Request an Connections
	 */
	public String getSecureUri() {
		return this.secureUri;
	}
	/** Setter für ClientName für Oauth Request an Connections.
	 * @param clientName ClientName für Oauth Request an Connections
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	/** Getter für ClientName für Oauth Request an Connections.
	 * @return clientName ClientName für Oauth Request an Connections
	 */
	public String getClientName() {
		return this.clientName;
	}
	/** Setter für URI auf unser Gadget XML.
	 * @param uri URI auf unser Gadget XML
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}
	/** Getter für URI auf unser Gadget XML.
	 * @return uri URI auf unser Gadget XML
	 */
	public String getUri() {
		return this.uri;
	}
}
