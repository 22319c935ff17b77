/*
 * Carries an event handler's settings between Java and the JSON form produced by JSONSerializer.
 * getJSONMap writes each field under a fixed key after the superclass entries, and
 * initializeFromJson reads the same keys back, so a key renamed in one must be renamed in the
 * other. Subscriptions are a nested transfer type that is serialized the same way and rebuilt one
 * element at a time from a JSON array. The static initializeFromJSON checks the ___className
 * marker before it builds an instance. toHTMLString turns the current state into an HTML summary
 * with one <br>-terminated line per item.
 */
package de.ralbevia.connections.adminui.shared.to;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Diese Klasse spiegelt einen Event Handler dar
 */
public class EventHandlerTO extends AbstractTO {
	
	
	/**
	 * Fixed value lists. SOURCE_VALUES and TYPE_VALUES start with the wildcard "*", which
	 * SubscriptionTO.toHTMLString shows as "all"; DATASET_VALUES has no wildcard.
	 */
	public static final List<String> SOURCE_VALUES = Arrays.asList("*", "ACTIVITIES", "BLOGS", "BOOKMARKS", "COMMUNITIES", "FILES", "FORUMS", "HOMEPAGE", "MOBILE", "NEWS", "PROFILES", "SEARCH", "WIKIS");
	public static final List<String> TYPE_VALUES = Arrays.asList("*", "PRECREATE", "CREATE", "READ", "UPDATE", "DELETE", "MODERATE", "AUDIT", "NOTIFY", "MEMBERSHIP", "COMMAND", "ACKCOM", "FLAG", "PENDING", "PEND", "APPROVE", "REJECT", "QUARANTINE", "DISMISS", "INACTIVE_UPDATE", "RESTORE", "RETURN");
	public static final List<String> DATASET_VALUES = Arrays.asList("CONTENT", "SCOPE", "TARGETING", "MEMBERSHIP", "NOTIFICATION", "ATTACHMENT", "CORRELATION", "MODERATION", "FLAGGEDCONTENT");
	
	/**
	 * The two invoke values. A new handler starts with INVOKE_ASYNC, and setInvoke stores any
	 * string without checking it against these.
	 */
	public static final String INVOKE_ASYNC = "ASYNC";
	public static final String INVOKE_SYNC = "SYNC";
	
	
	/**
	 * One subscription of a handler, made of three strings (source, event type and event name),
	 * each of which toHTMLString renders as "all" when it is "*".
	 */
	public static class SubscriptionTO extends AbstractTO {

		private static final long serialVersionUID = -1965535348684545344L;
		
		/**
		 * The fields start empty so that toHTMLString's equals calls work on a fresh instance.
		 * setType turns null back into an empty string, while setSource and setEventName store
		 * their argument as given.
		 */
		private String source = "";
		private String type = "";
		private String eventName = "";
		
		
		public String getSource() {
			return source;
		}
		
		@Override
		public void initializeFromJson(JSONObject json) {
			// Superclass fields are read first; the three keys below must match the ones
			// getJSONMap writes.
			super.initializeFromJson(json);
			this.source = json.getProperty("source").getString();
			this.type = json.getProperty("type").getString();
			this.eventName = json.getProperty("eventName").getString();
		}
		
		@Override
		public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
			JSONObject ret = super.getJSONMap(includeChildren);
			ret.addProperty("source", parseObjectToJSON(source, false));
			ret.addProperty("type", parseObjectToJSON(type, false));
			ret.addProperty("eventName", parseObjectToJSON(eventName, false));
			return ret;
		}
		
		public void setSource(String source) {
			this.source = source;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			if(type == null) {
				this.type = "";
			} else {
				this.type = type;
			}
			
		}

		public String getEventName() {
			return eventName;
		}
		
		@Override
		public SubscriptionTO clone() {
			SubscriptionTO s = new SubscriptionTO();
			try {
				return copy(s, false);
			} catch (SharedException e) {
				e.printStackTrace();
				return s;
			}
		}

		public void setEventName(String eventName) {
			this.eventName = eventName;
		}
		
		public String toHTMLString() {
			// Example: source "FILES", type "*" and event name "*" give "Subscribe to FILES
			// feature(s): all event types, all event(s)".
			return "Subscribe to " + (getSource().equals("*") ? "all" : getSource()) + " feature(s): " + (getType().equals("*") ? "all" : getType()) + " event types, " + (getEventName().equals("*") ? "all" : getEventName()) + " event(s)";
		}
		
		
		/**
		 * Returns null for anything that is not a JSONObject, including null. Unlike
		 * EventHandlerTO.initializeFromJSON, this does not check ___className.
		 */
		public static SubscriptionTO initializeFromJson(JSON object) {
			if(object instanceof JSONObject) {
				SubscriptionTO ret = new SubscriptionTO();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			} 
			
			return null;
		}
		
	}

	
	
	/**
	 * Accepts only a JSONObject whose ___className equals this class's fully qualified name. A
	 * JSONObject with any other value raises a RuntimeException, and a non-object, including null,
	 * yields null.
	 */
	public static EventHandlerTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			String classname = ((JSONObject) object).getProperty("___className").getString() ;
			String targetClassname = EventHandlerTO.class.getName();
			if(targetClassname.equals(classname)){
				EventHandlerTO ret = new EventHandlerTO();
				 ret.initializeFromJson((JSONObject)object);
				 return ret;
			} else {
				throw new RuntimeException(object + " ist kein EventHandlerTO objekt");
			}   
			
		}
		return null;
	}
	
	

	
	private static final long serialVersionUID = -849123154824974328L;
	
	private String className = "";
	private boolean enabled = false;
	private boolean post = false;
	/**
	 * initializeFromJson replaces this list wholesale when the JSON holds a subscriptions array.
	 * getSubscriptions hands out this same list object, so callers that change it change the
	 * handler.
	 */
	private List<SubscriptionTO> subscriptions = new ArrayList<EventHandlerTO.SubscriptionTO>();
	private List<String> requestedDataSets = new ArrayList<String>();
	/**
	 * toHTMLString shows this value only when post is true.
	 */
	private String invoke = INVOKE_ASYNC;
	private boolean transactionalDelivery = false;
	/**
	 * Together with post, this gates whether toHTMLString prints transactionalDelivery. It is
	 * serialized as its own key.
	 */
	private boolean transactionalDeliverySet = false;
	/**
	 * Free-form string settings. toHTMLString prints each one as a Property line.
	 */
	private HashMap<String, String> properties = new HashMap<String, String>();
	

	public EventHandlerTO() {
		
	}
		
	@Override
	public EventHandlerTO clone() {
		// Same fallback as SubscriptionTO.clone: when copying fails, the empty default instance
		// comes back.
		EventHandlerTO emptyClone = new EventHandlerTO();
		try {
			return copy(emptyClone, false);
		} catch (SharedException e) {
			e.printStackTrace();
			return emptyClone;
		}
	}



	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// The write order of the keys does not matter for reading, because initializeFromJson
		// looks up each key by name.
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("className", parseObjectToJSON(className, false));
		ret.addProperty("enabled", parseObjectToJSON(enabled, false));
		ret.addProperty("invoke", parseObjectToJSON(invoke, false));
		ret.addProperty("post", parseObjectToJSON(post, false));
		ret.addProperty("properties", parseObjectToJSON(properties, false));
		ret.addProperty("requestedDataSets", parseObjectToJSON(requestedDataSets, false));
		ret.addProperty("subscriptions", parseObjectToJSON(subscriptions, false));
		ret.addProperty("transactionalDelivery", parseObjectToJSON(transactionalDelivery, false));
		ret.addProperty("transactionalDeliverySet", parseObjectToJSON(transactionalDeliverySet, false));
		return ret;
	}


	@Override
	public void initializeFromJson(JSONObject json) {
		// Scalar fields are read unconditionally. The three collections below are replaced only
		// when the JSON holds the expected type; otherwise the current values are kept.
		super.initializeFromJson(json);

		this.className = json.getProperty("className").getString();
		this.enabled = json.getProperty("enabled").getBoolean();
		this.invoke = json.getProperty("invoke").getString();
		this.post = json.getProperty("post").getBoolean();
		this.transactionalDelivery = json.getProperty("transactionalDelivery").getBoolean();
		this.transactionalDeliverySet = json.getProperty("transactionalDeliverySet").getBoolean();
		
		JSON properties = json.getProperty("properties");
		if(properties instanceof JSONObject) {
			this.properties =  ((JSONObject) properties).getStringHashMap();
		}
		

		JSON reqDS = json.getProperty("requestedDataSets");
		if(reqDS instanceof JSONArray) {
			this.requestedDataSets = ((JSONArray)reqDS).getStringList();
		}
		
		JSON subscriptions = json.getProperty("subscriptions");
		// A fresh list is built rather than appended to, so re-initializing an existing instance
		// drops its old subscriptions. An array element that is not a JSONObject is added as null,
		// because SubscriptionTO.initializeFromJson returns null for it.
		if(subscriptions != null && subscriptions instanceof JSONArray) {
		    this.subscriptions = new ArrayList<EventHandlerTO.SubscriptionTO>();
		    for(int i = 0; i < ((JSONArray) subscriptions).size();i++) {
		    	this.subscriptions.add(SubscriptionTO.initializeFromJson(((JSONArray) subscriptions).getObject(i)));
		    }
		}
	}




	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<SubscriptionTO> getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(List<SubscriptionTO> subscriptions) {
		this.subscriptions = subscriptions;
	}

	public boolean isPost() {
		return post;
	}

	public void setPost(boolean post) {
		this.post = post;
	}

	public String getInvoke() {
		return invoke;
	}

	public void setInvoke(String invoke) {
		this.invoke = invoke;
	}
	
	
	public List<String> getRequestedDataSets() {
		return requestedDataSets;
	}

	/**
	 * A null argument becomes a new empty list, and toHTMLString's isEmpty check relies on this.
	 */
	public void setRequestedDataSets(List<String> requestedDataSets) {
		if(requestedDataSets == null) {
			this.requestedDataSets = new ArrayList<String>();
		} else {
			this.requestedDataSets = requestedDataSets;
		}
	}

	public boolean isTransactionalDelivery() {
		return transactionalDelivery;
	}

	public void setTransactionalDelivery(boolean transactionalDelivery) {
		this.transactionalDelivery = transactionalDelivery;
	}
	
	public HashMap<String, String> getProperties() {
		return properties;
	}

	public void setProperties(HashMap<String, String> properties) {
		this.properties = properties;
	}
	
	

	public boolean isTransactionalDeliverySet() {
		return transactionalDeliverySet;
	}

	public void setTransactionalDeliverySet(boolean transactionalDeliverySet) {
		this.transactionalDeliverySet = transactionalDeliverySet;
	}

	/**
	 * Lines come in a fixed order: name, enabled, class name, data sets if there are any, then
	 * invoke and transactional delivery only for post handlers, then one line per subscription and
	 * per property. Property lines follow HashMap iteration order, which is unspecified. Example:
	 * a handler that is not post, with no data sets, subscriptions or properties, yields three
	 * lines, starting "Name: ...<br>Enabled: false<br>".
	 */
	public String toHTMLString() {
		StringBuilder build = new StringBuilder();
		build.append("Name: " + getName() + "<br>");
		build.append("Enabled: " + isEnabled() + "<br>");
		build.append("Classname: " + getClassName() + "<br>");
		if(!requestedDataSets.isEmpty()) {
			build.append("Requested Datasets: " + getRequestedDataSets() + "<br>");
		}
		if(isPost()) {
			build.append("Invoke: " + getInvoke() + "<br>");
			
			if(isTransactionalDeliverySet()) {
				build.append("Transactional Delivery: " + isTransactionalDelivery() + "<br>");
			}
		}

		for(SubscriptionTO s : subscriptions) {
			build.append(s.toHTMLString() + "<br>");
		}
		for(String name : properties.keySet()) {
			build.append("Property '" + name + "': " + properties.get(name) + "<br>");
		}
		return build.toString();
	}

}
