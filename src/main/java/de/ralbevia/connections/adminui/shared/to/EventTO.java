/*
 * Transfers one event: a name, a selection flag and two configuration properties, enabled and
 * sender, each held as a ConfigurationPropertyTO. getJSONMap and initializeFromJson map these to
 * JSON keys by name. The NotificationFeatureTO is written only when children are requested. The
 * static initializeFromJSON checks the ___className marker before it builds an instance.
 * updateConfigurationProperty puts an incoming property into the enabled or sender slot by
 * matching its name.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.util.Arrays;
import java.util.List;

public class EventTO extends AbstractTO {

	private static final long serialVersionUID = -4340905513480603543L;

	private String name;
	/**
	 * The enabled state lives in a property whose string value isEnabled parses. Either property
	 * may be null.
	 */
	private ConfigurationPropertyTO enabled;
	private ConfigurationPropertyTO sender;

	private boolean selected;
	private NotificationFeatureTO notificationFeatureTO;
	
	public EventTO() {
		// empty
	}
	
	@Override
	public JSONSerializer.JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONSerializer.JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("name",JSONSerializer.parseObjectToJSON(name, false));
		ret.addProperty("sender",JSONSerializer.parseObjectToJSON(sender, false));
		ret.addProperty("enabled",JSONSerializer.parseObjectToJSON(enabled, false));
		// The notification feature is nested only when includeChildren is true. initializeFromJson
		// still reads that key and passes whatever it finds to
		// NotificationFeatureTO.initializeFromJSON.
		if (includeChildren)
			ret.addProperty("notificationFeatureTO",JSONSerializer.parseObjectToJSON(notificationFeatureTO, false));
		ret.addProperty("selected",JSONSerializer.parseObjectToJSON(selected, false));
		
		return ret;
	}
	
	
	@Override
	public void initializeFromJson(JSONSerializer.JSONObject json) {
		super.initializeFromJson(json);
			
		this.name = json.getProperty("name").getString();
		this.selected = json.getProperty("selected").getBoolean();
		
		JSONSerializer.JSON sender = json.getProperty("sender");
		// Nested objects are rebuilt through their own static initializeFromJSON methods, which
		// receive the raw property whatever its JSON type.
		this.sender = ConfigurationPropertyTO.initializeFromJSON(sender);
		JSONSerializer.JSON enabled = json.getProperty("enabled");
		this.enabled = ConfigurationPropertyTO.initializeFromJSON(enabled);
		
		JSONSerializer.JSON notificationFeatureTO = json.getProperty("notificationFeatureTO");
		this.notificationFeatureTO = NotificationFeatureTO.initializeFromJSON(notificationFeatureTO);

	}
	

	/**
	 * Same contract as the other transfer types: a non-object gives null, and a JSONObject naming
	 * another class throws.
	 */
	public static EventTO initializeFromJSON(JSONSerializer.JSON object) {
		if (object instanceof JSONSerializer.JSONObject) {
			String classname = ((JSONSerializer.JSONObject) object).getProperty("___className").getString() ;
			String targetClassname = EventTO.class.getName();
			if(targetClassname.equals(classname)){
				EventTO ret = new EventTO();
				ret.initializeFromJson((JSONSerializer.JSONObject) object);
				return ret;
			} else {
				throw new RuntimeException(object + " ist kein EventTO objekt");
			}

		}
		return null;
	}


	public EventTO(String name) {
		super();
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	
	@Override
	public void setName(String name) {
		this.name = name;
	}

	

	public boolean isEnabled() {
		// A missing property counts as disabled. Otherwise Boolean.parseBoolean decides, so only
		// "true" in any letter case gives true, and values such as "yes" or "1" give false.
		return enabled != null ? Boolean.parseBoolean(enabled.getValue()) : false;
	}

	/**
	 * Updates the matching property with the given one
	 * 
	 * @param update
	 */
	public void updateConfigurationProperty(ConfigurationPropertyTO update) {
		// The match is a case-insensitive substring test, and "enable" is tried first, so a name
		// like "senderEnabled" lands in the enabled slot. A name containing neither word is
		// ignored.
		if (update.getName().toLowerCase().contains("enable")) {
			this.enabled = update;
		} else if (update.getName().toLowerCase().contains("sender")) {
			this.sender = update;
		}
	}
	


	/**
	 * @return the enabled and sender configuration properties
	 */
	public List<ConfigurationPropertyTO> getConfigurationProperties() {
		// The list is fixed-size, always has enabled first and sender second, and may contain null
		// entries.
		return Arrays.asList(enabled, sender);
	}

	public String getSenderContent() {
		// Returns null when no sender property is set.
		return sender == null ? null : sender.getValue();
	}


	public boolean isSelected() {
		return selected;
	}


	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return the notificationFeatureTO
	 */
	public NotificationFeatureTO getNotificationFeatureTO() {
		return notificationFeatureTO;
	}


	/**
	 * @param notificationFeatureTO the notificationFeatureTO to set
	 */
	public void setNotificationFeatureTO(NotificationFeatureTO notificationFeatureTO) {
		this.notificationFeatureTO = notificationFeatureTO;
	}

	public void setEnabled(ConfigurationPropertyTO enabled) {
		this.enabled = enabled;
	}

	public ConfigurationPropertyTO getEnabled() {
		return enabled;
	}

	public ConfigurationPropertyTO getSender() {
		return sender;
	}

	public void setSender(ConfigurationPropertyTO sender) {
		this.sender = sender;
	}


}
