/*
 * Holds a widget definition as a GWT-serializable transfer object and converts it to and from the
 * JSON tree types of JSONSerializer. WidgetTO keeps string-valued definition parameters, an item
 * set, a list of Location placements and an optional Lifecycle handler. The defId parameter is
 * tied to the uid inherited from AbstractTO: setWidgetDefParameter routes defId through setUid,
 * which writes it back into the parameter map. Each class pairs getJSONMap with an instance
 * initializeFromJson that reads the same keys, and a static factory that builds a new instance
 * from a JSON value. Location and Lifecycle also produce change-list rows of three strings:
 * section, field and value.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializable;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WidgetTO extends AbstractTO {

	/**
	 * Keys of widgetDefParameters; defId is handled apart from the others because
	 * setWidgetDefParameter stores it through setUid.
	 */
	public static final String WIDGETDEF_PARAM_DEFID = "defId";
	public static final String WIDGETDEF_PARAM_DESCRIPTION = "description";
	public static final String WIDGETDEF_PARAM_CATEGORY = "category";
	public static final String WIDGETDEF_PARAM_PREREQUISITE = "prerequisite";
	public static final String WIDGETDEF_PARAM_REQUIREDFEATURES = "requiredFeatures";
	public static final String WIDGETDEF_PARAM_URL = "url";
	public static final String WIDGETDEF_PARAM_ICONURL = "iconUrl";
	public static final String WIDGETDEF_PARAM_UNIQUEINSTANCE = "uniqueInstance";
	public static final String WIDGETDEF_PARAM_NAVBARLINKTEXT = "navBarLinkText";
	public static final String WIDGETDEF_PARAM_NAVBARLINK = "navBarLink";
	public static final String WIDGETDEF_PARAM_HELPLINK = "helpLink";
	public static final String WIDGETDEF_PARAM_FIXEDPOSITION = "fixedPosition";
	public static final String WIDGETDEF_PARAM_MODES = "modes";
	public static final String WIDGETDEF_PARAM_SHOWINPALETTE = "showInPalette";
	public static final String WIDGETDEF_PARAM_RESOURCEOWNERWIDGET = "resourceOwnerWidget";
	public static final String WIDGETDEF_PARAM_LOGINREQUIRED = "loginRequired";
	public static final String WIDGETDEF_PARAM_DISPLAYLOGINREQUIRED = "displayLoginRequired";
	public static final String WIDGETDEF_PARAM_HIDEWIDGETMYPROFILE = "hideWidgetForMyProfile";
	public static final String WIDGETDEF_PARAM_PRIMARYWIDGET = "primaryWidget";
	public static final String WIDGETDEF_PARAM_BUNDLEREFID = "bundleRefId";
	public static final String WIDGETDEF_PARAM_SKINTYPE = "skinType";
	public static final String WIDGETDEF_PARAM_INLINE = "inline";
	
	/**
	 * Placement of one widget instance: a page id or the template, a UI location and an instance
	 * id; equality compares all four fields.
	 */
	public static class Location implements IsSerializable, JSONSerializable {
		public static final String PAGEID_PROFILES_VIEW = "profilesView";
		public static final String PAGEID_EDIT_PROFILES_VIEW = "editProfileView";
		public static final String PAGEID_SEARCH_RESULT_VIEW = "searchResultView";
		public static final String PAGEID_SEARCH_VIEW = "searchView";
		public static final String PAGEID_NETWORK_VIEW = "networkView";
		/**
		 * Arrays.asList returns a fixed-size list, so calling add or remove on these shared
		 * constants throws UnsupportedOperationException.
		 */
		public static final List<String> PAGEIDS_PROFILES = Arrays.asList(PAGEID_PROFILES_VIEW, PAGEID_EDIT_PROFILES_VIEW, PAGEID_SEARCH_RESULT_VIEW, PAGEID_SEARCH_VIEW, PAGEID_NETWORK_VIEW);
		
		public static final String PAGEID_COMMUNITIY_OVERVIEW = "communityOverview";
		public static final String PAGEID_COMMUNITIY_ALL = "allCommunities";
		public static final String PAGEID_COMMUNITIY_MY = "myCommunities";
		public static final List<String> PAGEIDS_COMMUNITIES = Arrays.asList(PAGEID_COMMUNITIY_OVERVIEW, PAGEID_COMMUNITIY_ALL, PAGEID_COMMUNITIY_MY);
		
		/**
		 * pageId starts as null while the other strings start empty; equals tolerates this through
		 * sameString, and toString then prints "Page null".
		 */
		private String pageId;
		private String uiLocation = "";
		private String instanceId = "";
		private boolean isTemplate = false;
		
		public void setPageId(String pageId) {
			this.pageId = pageId;
		}
		public String getPageId() {
			return this.pageId;
		}
		public void setUiLocation(String uiLocation) {
			this.uiLocation = uiLocation;
		}
		public String getUiLocation() {
			return this.uiLocation;
		}
		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}
		public String getInstanceId() {
			return this.instanceId;
		}
		public void setTemplate(boolean isTemplate) {
			this.isTemplate = isTemplate;
		}
		public boolean isTemplate() {
			return this.isTemplate;
		}
		
		/**
		 * Builds three rows of {section, field, value}; the first value is "Template" for a
		 * template whatever pageId holds, otherwise "Page " plus pageId, e.g. "Page networkView".
		 */
		public List<String[]> toChangeList() {
			List<String[]> ret = new ArrayList<String[]>();
			ret.add(new String[]{"Location", "XML Location", isTemplate ? "Template" : "Page " + pageId});
			ret.add(new String[]{"Location", "instanceId", instanceId});
			ret.add(new String[]{"Location", "uiLocation", uiLocation});
			return ret;
		}
		
		@Override
		public String toString() {
			// Lines are joined with "<br>", so the text is meant for HTML display rather than
			// plain logs.
			String ret = "XML Location: " + (isTemplate ? "Template" : "Page " + pageId) + "<br>";
			ret += "instanceId: " + instanceId + "<br>";
			ret += "uiLocation: " + uiLocation;
			return ret;
		}
		
		@Override
		public boolean equals(Object o) {
			// instanceof is false for null, so equals(null) returns false without a cast.
			if (o instanceof Location == false) {
				return false;
			}
			Location l = (Location) o;
			// All four fields must match; the strings are compared by value and may be null on
			// either side.
			return l.isTemplate == this.isTemplate &&
					sameString(l.instanceId, this.instanceId) &&
					sameString(l.pageId, this.pageId) &&
					sameString(l.uiLocation, this.uiLocation);
		}
		
		// null-safe string comparison by value
		private static boolean sameString(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
		
		/**
		 * Returns null for any JSON value that is not an object, e.g. an array;
		 * WidgetTO.initializeFromJson adds that null straight into its location list.
		 */
		public static Location initializeFromJson(JSON object) {
			if (object instanceof JSONObject) {
				Location ret = new Location();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			}
			return null;
		}
		
		@Override
		public void initializeFromJson(JSONObject json) {
			// The four keys are read with no type check, so the JSON is expected to carry each of
			// them, as getJSONMap always writes them.
			instanceId = json.getProperty("instanceId").getString();
			isTemplate = json.getProperty("isTemplate").getBoolean();
			pageId = json.getProperty("pageId").getString();
			uiLocation = json.getProperty("uiLocation").getString();
		}
		
		@Override
		public JSONObject getJSONMap(boolean includechildren) throws SharedException {
			// includechildren is ignored; the key names written here must stay equal to those read
			// in initializeFromJson.
			JSONObject ret = new JSONObject();
			ret.addProperty("instanceId", JSONSerializer.parseObjectToJSON(instanceId, false));
			ret.addProperty("isTemplate", JSONSerializer.parseObjectToJSON(isTemplate, false));
			ret.addProperty("pageId", JSONSerializer.parseObjectToJSON(pageId, false));
			ret.addProperty("uiLocation", JSONSerializer.parseObjectToJSON(uiLocation, false));
			return ret;
		}
	}
	
	/**
	 * Handler settings for lifecycle events: a handler, a remote URL and alias, the subscribed
	 * event names and a per-event flag.
	 */
	public static class Lifecycle implements IsSerializable, JSONSerializable {
		public static final String EVENT_WIDGET_ADDED = "widget.added";
		public static final String EVENT_WIDGET_REMOVED = "widget.removed"; 
		public static final String EVENT_WIDGET_RENAMED = "widget.renamed";
		
		public static final String EVENT_MANAGEDAPP_ADDED = "managed.app.added";
		public static final String EVENT_MANAGEDAPP_REMOVED = "managed.app.removed"; 
		
		public static final String EVENT_REMOTEAPP_ADDED = "remote.app.added"; 
		public static final String EVENT_REMOTEAPP_REMOVED = "remote.app.removed"; 
		public static final String EVENT_REMOTEAPP_TRANSFER = "remote.app.transfer"; 
		
		public static final String EVENT_COMMUNITY_VISIBILITY = "community.visibility.changed"; 
		public static final String EVENT_COMMUNITY_UPDATED = "community.updated"; 
		public static final String EVENT_COMMUNITY_PREPAREDELETE = "community.prepare.delete"; 
		public static final String EVENT_COMMUNITY_ORG = "community.org.changed"; 
		public static final String EVENT_COMMUNITY_MEMBERS_ADDED = "community.members.added"; 
		public static final String EVENT_COMMUNITY_MEMBERS_REMOVED = "community.members.removed"; 
		public static final String EVENT_COMMUNITY_MEMBERS_MODIFIED = "community.members.modified"; 
		
		/**
		 * All fifteen event names defined above, grouped as widget, managed app, remote app and
		 * community events.
		 */
		public static final List<String> EVENTS = Arrays.asList(Lifecycle.EVENT_WIDGET_ADDED, Lifecycle.EVENT_WIDGET_REMOVED, Lifecycle.EVENT_WIDGET_RENAMED, 
				Lifecycle.EVENT_MANAGEDAPP_ADDED, Lifecycle.EVENT_MANAGEDAPP_REMOVED, Lifecycle.EVENT_REMOTEAPP_ADDED, Lifecycle.EVENT_REMOTEAPP_REMOVED, Lifecycle.EVENT_REMOTEAPP_TRANSFER, 
				Lifecycle.EVENT_COMMUNITY_VISIBILITY, Lifecycle.EVENT_COMMUNITY_UPDATED, Lifecycle.EVENT_COMMUNITY_PREPAREDELETE, Lifecycle.EVENT_COMMUNITY_ORG, 
				Lifecycle.EVENT_COMMUNITY_MEMBERS_ADDED, Lifecycle.EVENT_COMMUNITY_MEMBERS_REMOVED, Lifecycle.EVENT_COMMUNITY_MEMBERS_MODIFIED);
		
		private String handler = "";
		private String remoteHandlerURL = "";
		private String remoteHandlerAuthenticationAlias = "";
		private List<String> events = new ArrayList<String>();
		/**
		 * Maps an event name to its flag; events with no entry count as false in the single-event
		 * getter.
		 */
		private HashMap<String, Boolean> eventDoesNotRequireWidget = new HashMap<>();
		
		public void setEventDoesNotRequireWidget(String event, boolean doesNotRequireWidget) {
			this.eventDoesNotRequireWidget.put(event, doesNotRequireWidget);
		}
		public boolean getEventDoesNotRequireWidget(String event) {
			// A missing entry yields false instead of unboxing null; e.g. after setting
			// "widget.added" to true, "widget.added" gives true and "widget.removed" gives false.
			return this.eventDoesNotRequireWidget.get(event) == null ? false : this.eventDoesNotRequireWidget.get(event);
		}
		
		public void setHandler(String handler) {
			this.handler = handler;
		}
		public String getHandler() {
			return handler;
		}
		public void setRemoteHandlerURL(String remoteHandlerURL) {
			this.remoteHandlerURL = remoteHandlerURL;
		}
		public String getRemoteHandlerURL() {
			return remoteHandlerURL;
		}
		public void setRemoteHandlerAuthentiactionAlias(String remoteHandlerAuthentiactionAlias) {
			this.remoteHandlerAuthenticationAlias = remoteHandlerAuthentiactionAlias;
		}
		public String getRemoteHandlerAuthentiactionAlias() {
			return remoteHandlerAuthenticationAlias;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof Lifecycle) {
				// Only handler, URL and alias are compared; two lifecycles with different event
				// lists or flags are still equal. The other object's fields are dereferenced, so
				// they must be non-null.
				return ((Lifecycle) o).handler.equals(this.handler) && 
						((Lifecycle) o).remoteHandlerURL.equals(this.remoteHandlerURL) && 
						((Lifecycle) o).remoteHandlerAuthenticationAlias.equals(this.remoteHandlerAuthenticationAlias);
			}
			return false;
		}
		
		public void setEvents(List<String> events) {
			// Stores the caller's list itself, so later changes to that list show up here and in
			// serialization.
			this.events = events;
		}
		public List<String> getEvents() {
			return events;
		}
		
		public List<String[]> toChangeList() {
			List<String[]> ret = new ArrayList<String[]>();
			ret.add(new String[]{"Lifecycle", "handler", handler});
			ret.add(new String[]{"Lifecycle", "remoteHandlerAuthenticationAlias", remoteHandlerAuthenticationAlias});
			ret.add(new String[]{"Lifecycle", "remoteHandlerURL", remoteHandlerURL});
			for (String event : events) {
				// One row per event; the value comes from the raw map, so an event without a flag
				// shows "doesNotRequireWidget=null" where the getter would report false.
				ret.add(new String[]{"Lifecycle Event", event, "doesNotRequireWidget=" + eventDoesNotRequireWidget.get(event)});
			}
			return ret;
		}
		@Override
		public JSONObject getJSONMap(boolean includeChildren)
				throws SharedException {
			JSONObject ret = new JSONObject();
			// includeChildren is ignored; the event list and the flag map are serialized whole.
			ret.addProperty("events", JSONSerializer.parseObjectToJSON(events, false));
			ret.addProperty("eventDoesNotRequireWidget", JSONSerializer.parseObjectToJSON(eventDoesNotRequireWidget, false));
			ret.addProperty("handler", JSONSerializer.parseObjectToJSON(handler, false));
			ret.addProperty("remoteHandlerAuthenticationAlias", JSONSerializer.parseObjectToJSON(remoteHandlerAuthenticationAlias, false));
			ret.addProperty("remoteHandlerURL", JSONSerializer.parseObjectToJSON(remoteHandlerURL, false));
			return ret;
		}
		@Override
		public void initializeFromJson(JSONObject json) {
			// The list and the map are replaced only when the JSON has the matching type;
			// otherwise the earlier values, initially empty, stay in place.
			JSON events = json.getProperty("events");
			if (events instanceof JSONArray) {
				this.events = ((JSONArray) events).getStringList();
			}
			JSON e = json.getProperty("eventDoesNotRequireWidget");
			if (e instanceof JSONObject) {
				// A fresh map is built so that flags absent from the JSON do not linger from an
				// earlier state.
				this.eventDoesNotRequireWidget = new HashMap<>();
				for (String s : ((JSONObject) e).keySet()) {
					this.eventDoesNotRequireWidget.put(s, ((JSONObject) e).getProperty(s).getBoolean());
				}
			}
			// The three handler strings are read with no type check, unlike events and flags
			// above.
			handler = json.getProperty("handler").getString();
			remoteHandlerAuthenticationAlias = json.getProperty("remoteHandlerAuthenticationAlias").getString();
			remoteHandlerURL = json.getProperty("remoteHandlerURL").getString();
		}
		public HashMap<String, Boolean> getEventDoesNotRequireWidget() {
			return eventDoesNotRequireWidget;
		}
		/**
		 * Returns null for non-object values, which leaves WidgetTO.lifeCycle null when the JSON
		 * holds no lifecycle object.
		 */
		public static Lifecycle initializeFromJson(JSON object) {
			if (object instanceof JSONObject) {
				Lifecycle ret = new Lifecycle();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			}
			return null;
		}
	}
	
	
	/**
	 * All twenty-two parameter keys in declaration order.
	 */
	public static final List<String> WIDGETDEF_PARAMS = 
			Arrays.asList(WIDGETDEF_PARAM_DEFID, WIDGETDEF_PARAM_DESCRIPTION, WIDGETDEF_PARAM_CATEGORY, 
					WIDGETDEF_PARAM_PREREQUISITE, WIDGETDEF_PARAM_REQUIREDFEATURES,
					WIDGETDEF_PARAM_URL, WIDGETDEF_PARAM_ICONURL, 
					WIDGETDEF_PARAM_UNIQUEINSTANCE, WIDGETDEF_PARAM_NAVBARLINKTEXT, WIDGETDEF_PARAM_NAVBARLINK, 
					WIDGETDEF_PARAM_HELPLINK, WIDGETDEF_PARAM_FIXEDPOSITION, 
					WIDGETDEF_PARAM_MODES, WIDGETDEF_PARAM_SHOWINPALETTE, WIDGETDEF_PARAM_RESOURCEOWNERWIDGET, 
					WIDGETDEF_PARAM_LOGINREQUIRED, WIDGETDEF_PARAM_DISPLAYLOGINREQUIRED, 
					WIDGETDEF_PARAM_HIDEWIDGETMYPROFILE, WIDGETDEF_PARAM_PRIMARYWIDGET, 
					WIDGETDEF_PARAM_BUNDLEREFID, WIDGETDEF_PARAM_SKINTYPE, WIDGETDEF_PARAM_INLINE);
	
	/**
	 * The nine keys whose values are booleans; they are still stored as strings in
	 * widgetDefParameters, and widgetDefParameterIsBoolean checks membership here.
	 */
	public static final List<String> WIDGETDEF_PARAMS_BOOLEAN = 
			Arrays.asList(WIDGETDEF_PARAM_UNIQUEINSTANCE, WIDGETDEF_PARAM_FIXEDPOSITION, WIDGETDEF_PARAM_SHOWINPALETTE, 
					WIDGETDEF_PARAM_RESOURCEOWNERWIDGET, WIDGETDEF_PARAM_LOGINREQUIRED, WIDGETDEF_PARAM_DISPLAYLOGINREQUIRED, 
					WIDGETDEF_PARAM_HIDEWIDGETMYPROFILE, WIDGETDEF_PARAM_PRIMARYWIDGET,
					WIDGETDEF_PARAM_INLINE);

	//types
	public static final byte TYPE_WIDGET = 0;
	/**
	 * Byte codes for widget and gadget; this class keeps its own kind in the boolean gadget field
	 * and does not read these.
	 */
	public static final byte TYPE_GADGET = 1;
	
	public static final String WIDGET_HOMEPAGE = "homepage";
	public static final String WIDGET_COMMUNITIES = "community";
	public static final String WIDGET_PROFILES = "profile";
	
	/**
	 * Empty rather than null so that JSON output always has a string.
	 */
	private String widgetType = "";
	private List<Location> locations = new ArrayList<Location>();
	/**
	 * Stays null until set or read from JSON; getJSONMap passes it to the serializer as it is.
	 */
	private Lifecycle lifeCycle;
	
	/**
	 * Contains all parameters that should be set for the widget definition.
	 */
	private HashMap<String, String> widgetDefParameters = new HashMap<String, String>();
	/**
	 * the hashmap that defines the itemset
	 */
	private HashMap<String, String> itemSet = new HashMap<String, String>();
	

	private static final long serialVersionUID = 4226123656766842399L;
	
	/**
	 * true if this widget is a gadget
	 */
	private boolean gadget = false;
	
	/**
	 * adds a parameter for the widget def correctly, i.e. sets the uid also to defId for defId
	 * @param key widget def parameter
	 * @param value its value
	 */
	public void setWidgetDefParameter(String key, String value) {
		// defId goes through setUid so uid and map stay equal, e.g. ("defId", "w1") sets uid "w1"
		// and map entry "w1"; any other key, url included, is stored directly.
		if (key.equals(WIDGETDEF_PARAM_DEFID)) {
			this.setUid(value);
		} else {
			this.widgetDefParameters.put(key, value);
		}
	}
	
	public void setWidgetDefParameters(HashMap<String, String> params) {
		// Replaces the whole map, defId entry included, without touching the uid, so uid keeps its
		// previous value even if the new map holds another defId.
		this.widgetDefParameters = params;
	}
	
	public static boolean widgetDefParameterIsBoolean(String widgetDefParam) {
		return WIDGETDEF_PARAMS_BOOLEAN.contains(widgetDefParam);
	}
	
	/**
	 * @param uid sets this value as uid and also as defId for the widget definition parameters
	 */
	@Override
	public void setUid(String uid) {
		// The superclass uid is set first, then the same value is mirrored into the map as defId.
		super.setUid(uid);
		this.widgetDefParameters.put(WIDGETDEF_PARAM_DEFID, uid);
	}
	
	/**
	 * checks if the mandatory widgetDef parameters (defId and url) are set
	 * @return true if the mandatory parameters are set
	 */
	public boolean hasMandatoryWidgetDefParametersSet() {
		String uid = this.widgetDefParameters.get(WIDGETDEF_PARAM_DEFID);
		String uri = this.widgetDefParameters.get(WIDGETDEF_PARAM_URL);
		// Both must be non-null and non-empty, e.g. defId "w1" with url "" gives false; defId is
		// read from the map, not from the uid.
		return uid != null && !uid.isEmpty() && uri != null && !uri.isEmpty();
	}
	
	/**
	 * @param gadget boolean value indicating if the widget is a gadget
	 */
	public void setGadget(boolean gadget) {
		this.gadget = gadget;
	}
	
	/**
	 * @return true if the widget is a gadget
	 */
	public boolean isGadget() {
		return gadget;
	}
	
	@Override
	public String toString() {
		// Uses the name, or the uid when the name is null, followed by defId in parentheses; e.g.
		// name null and uid "w1" give "w1 (w1)".
		return (getName() != null ? getName() : getUid()) + " (" + this.widgetDefParameters.get(WIDGETDEF_PARAM_DEFID) + ")"; 
	}
	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}
	public String getWidgetType() {
		return widgetType;
	}
	public HashMap<String, String> getWidgetDefParameters() {
		return widgetDefParameters;
	}
	public void setItemSet(HashMap<String, String> itemSet) {
		this.itemSet = itemSet;
	}
	public HashMap<String, String> getItemSet() {
		return itemSet;
	}
	public void setLifeCycle(Lifecycle lifeCycle) {
		this.lifeCycle = lifeCycle;
	}
	public Lifecycle getLifeCycle() {
		return lifeCycle;
	}
	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}
	public List<Location> getLocations() {
		return locations;
	}
	
	@Override
	public WidgetTO clone(){
		WidgetTO clone = new WidgetTO();
		try {
			// copy is passed false as its second argument; on success its result is returned.
			return copy(clone, false);
		} catch (SharedException e) {
			// On SharedException the stack trace is printed and the same new instance is returned
			// in whatever state copy left it, so the caller gets no sign of the failure.
			e.printStackTrace();
			return clone;
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// Inherited fields come from the superclass map; includeChildren is not passed on, and
		// every nested value is serialized with false.
		JSONObject ret = super.getJSONMap(false);
		ret.addProperty("gadget", JSONSerializer.parseObjectToJSON(gadget, false));
		ret.addProperty("widgetType", JSONSerializer.parseObjectToJSON(widgetType, false));
		ret.addProperty("lifeCycle", JSONSerializer.parseObjectToJSON(lifeCycle, false));
		ret.addProperty("widgetDefParameters", JSONSerializer.parseObjectToJSON(widgetDefParameters, false));
		ret.addProperty("locations", JSONSerializer.parseObjectToJSON(locations, false));
		ret.addProperty("itemSet", JSONSerializer.parseObjectToJSON(itemSet, false));
		return ret;
	}
	@Override
	public void initializeFromJson(JSONObject json) {
		// Inherited fields are restored first; gadget and widgetType are then read with no type
		// check, so both keys must be present.
		super.initializeFromJson(json);
		gadget = json.getProperty("gadget").getBoolean();
		widgetType = json.getProperty("widgetType").getString();
		// Null when lifeCycle is missing or not a JSON object.
		lifeCycle = Lifecycle.initializeFromJson(json.getProperty("lifeCycle"));
		JSON itemSet = json.getProperty("itemSet");
		if (itemSet instanceof JSONObject) {
			// A new map replaces the old one only when itemSet is an object; each value is read as
			// a string.
			this.itemSet = new HashMap<>();
			for (String key : ((JSONObject) itemSet).keySet()) {
				this.itemSet.put(key, ((JSONObject) itemSet).getProperty(key).getString());
			}
		}
		JSON locs = json.getProperty("locations");
		if (locs instanceof JSONArray) {
			locations = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) locs).size(); i++) {
				// Every array entry goes through Location.initializeFromJson, so an entry that is
				// not an object becomes a null element of locations.
				locations.add(Location.initializeFromJson(((JSONArray) locs).getObject(i)));
			}
		}
		JSON params = json.getProperty("widgetDefParameters");
		if (params instanceof JSONObject) {
			// defId arrives here as a plain map entry and does not pass through setUid.
			widgetDefParameters = new HashMap<>();
			for (String key : ((JSONObject) params).keySet()) {
				widgetDefParameters.put(key, ((JSONObject) params).getProperty(key).getString());
			}
		}
	}
	
	/**
	 * Returns null for any value that is not a JSON object; otherwise a new instance filled by
	 * initializeFromJson.
	 */
	public static WidgetTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			WidgetTO ret = new WidgetTO();
			ret.initializeFromJson((JSONObject) object);
			return ret;
		}
		return null;
	}
}
