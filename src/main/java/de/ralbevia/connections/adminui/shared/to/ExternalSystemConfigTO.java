/*
 * Holds the connection settings of an external system (server name, context root, user name,
 * password, a description and an authenticator flag) and maps them to and from JSON by field name.
 * The static initializeFromJSON builds an instance only from a JSONObject carrying this class's
 * ___className. equals and hashCode use only server name, user name, context root and password, so
 * two configurations that differ only in description or the flag are equal. assertValid checks
 * those same four fields.
 */
package de.ralbevia.connections.adminui.shared.to;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Verbindungskonfiguration eines externen Systems
 */
public class ExternalSystemConfigTO extends AbstractTO {

	private static final long serialVersionUID = 7280850409943007002L;
	/**
	 * All strings start empty. The setters store their values as given, including null, which
	 * assertValid rejects.
	 */
	private String serverName = "";
	private String contextRoot = "";
	private String userName = "";
	private String password = "";
	private String description = "";
	/**
	 * Serialized and read back like the other fields, but not used by equals, hashCode or
	 * assertValid.
	 */
	private boolean useAlltrustingAuthenticator = false;
	
	public ExternalSystemConfigTO() {
		// empty
	}
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// Every field, the password included, is written under the key that initializeFromJson
		// reads.
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("serverName", parseObjectToJSON(serverName, false));
		ret.addProperty("useAlltrustingAuthenticator", parseObjectToJSON(useAlltrustingAuthenticator, false));
		ret.addProperty("contextRoot", parseObjectToJSON(contextRoot, false));
		ret.addProperty("userName", parseObjectToJSON(userName, false));
		ret.addProperty("password", parseObjectToJSON(password, false));
		ret.addProperty("description", parseObjectToJSON(description, false));
		return ret;
	}
	
	
	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		
		
		this.serverName = json.getProperty("serverName").getString();
		this.useAlltrustingAuthenticator = json.getProperty("useAlltrustingAuthenticator").getBoolean();
		this.contextRoot = json.getProperty("contextRoot").getString();
		this.userName = json.getProperty("userName").getString();
		this.password = json.getProperty("password").getString();
		this.description = json.getProperty("description").getString();

	}
	

	/**
	 * A non-object, including null, gives null, and a JSONObject naming another class throws a
	 * RuntimeException.
	 */
	public static ExternalSystemConfigTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			String classname = ((JSONObject) object).getProperty("___className").getString() ;
			String targetClassname = ExternalSystemConfigTO.class.getName();
			if(targetClassname.equals(classname)){
				ExternalSystemConfigTO ret = new ExternalSystemConfigTO();
				 ret.initializeFromJson((JSONObject)object);
				 return ret;
			} else {
				throw new RuntimeException(object + " ist kein ExternalSystemConfigTO objekt");
			}
			
		}
		return null;
	}

	public String getServerName() {
		return serverName;
	}

	

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public String getContextRoot() {
		return contextRoot;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
	
	@Override
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public boolean equals(Object o) {
		// Any argument that is not an ExternalSystemConfigTO, null included, gives false. The
		// comparison stops at the first field that differs.
		if(!(o instanceof ExternalSystemConfigTO)) {
			return false;
		} else {
			ExternalSystemConfigTO e = (ExternalSystemConfigTO) o;
			if(!e.getServerName().equals(serverName)) {
				return false;
			}
			if(!e.getUserName().equals(userName)) {
				return false;
			}
			if(!e.getContextRoot().equals(contextRoot)) {
				return false;
			}
			if(!e.getPassword().equals(password)) {
				return false;
			}
			
			return true;
		}
	}
	
	@Override
	public int hashCode() {
		// The usual 17/31 combination over the same four fields that equals compares, with null
		// counted as 0, so equal objects get equal hashes. Example: all four fields empty gives 17
		// * 31^4 = 15699857.
		int result = 17;
		result = 31 * result + (serverName == null ? 0 : serverName.hashCode());
		result = 31 * result + (userName == null ? 0 : userName.hashCode());
		result = 31 * result + (contextRoot == null ? 0 : contextRoot.hashCode());
		result = 31 * result + (password == null ? 0 : password.hashCode());
		return result;
	}
	
	/**
	 * Check, whether all neccessary information (serverName, userName, contextRoot, password) is present.
	 */
	public void assertValid() throws Exception {
		// The checks run in the order server name, user name, context root, password. The first
		// field that is null or empty throws, so the message names only that field.
		if(serverName == null || serverName.isEmpty()) {
			throw new Exception("Server name is null / empty.");
		}
		
		if(userName == null || userName.isEmpty()) {
			throw new Exception("User name is null / empty.");
		}
		
		if(contextRoot == null || contextRoot.isEmpty()) {
			throw new Exception("Context root is null / empty.");
		}
		
		if(password == null || password.isEmpty()) {
			throw new Exception("Password is null / empty.");
		}
	}
	
	
	
	@Override
	public String toString() {
		// Example: server "host", context root "app" and user "admin" give "host/app -- user:
		// admin". The password is left out.
		return serverName + "/" + contextRoot + " -- user: " + userName;
	}

	/**
	 * @param useAlltrustingAuthenticator the useAlltrustingAuthenticator to set
	 */
	public void setUseAlltrustingAuthenticator(boolean useAlltrustingAuthenticator) {
		this.useAlltrustingAuthenticator = useAlltrustingAuthenticator;
	}

	/**
	 * @return the useAlltrustingAuthenticator
	 */
	public boolean isUseAlltrustingAuthenticator() {
		return useAlltrustingAuthenticator;
	}
}
