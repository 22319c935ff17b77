/*
 * Carries a scheduled task's settings, four text values and two boolean flags, as JSON. getJSONMap
 * adds them to the AbstractTO keys, and initializeFromJson reads the same set back after the base
 * keys. The static factory builds an instance only for JSON whose ___className is exactly this
 * class. interval, autoCompletionPeriod and trashRetentionInDays stay text throughout, so any
 * conversion to numbers happens outside this class.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * A scheduled task of a Connections feature (name and description from AbstractTO) with its
 * interval, scope, enabled flag and task arguments.
 */
public class SchedulerTO extends AbstractTO {

	private static final long serialVersionUID = 1L;

	private String interval;
	private String scope;
	/**
	 * The two flags default to false; after a read they hold getBoolean of their keys.
	 */
	private boolean enabled;
	private String autoCompletionPeriod;
	private boolean prenotification;
	/**
	 * Kept as a string rather than a number, so this class does no range or format check on it.
	 */
	private String trashRetentionInDays;

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);

		ret.addProperty("interval", JSONSerializer.parseObjectToJSON(interval, false));
		ret.addProperty("scope", JSONSerializer.parseObjectToJSON(scope, false));
		// Booleans are written from primitive fields, so these two entries always start from true
		// or false, never null.
		ret.addProperty("enabled", JSONSerializer.parseObjectToJSON(enabled, false));
		ret.addProperty("autoCompletionPeriod", JSONSerializer.parseObjectToJSON(autoCompletionPeriod, false));
		ret.addProperty("prenotification", JSONSerializer.parseObjectToJSON(prenotification, false));
		ret.addProperty("trashRetentionInDays", JSONSerializer.parseObjectToJSON(trashRetentionInDays, false));

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// super runs first, so id, uid, name and description are set before the scheduler keys.
		// Each of the six keys below is read unconditionally, with no instanceof check as other
		// transfer objects use for arrays and maps.
		super.initializeFromJson(json);

		interval = json.getProperty("interval").getString();
		scope = json.getProperty("scope").getString();
		enabled = json.getProperty("enabled").getBoolean();
		autoCompletionPeriod = json.getProperty("autoCompletionPeriod").getString();
		prenotification = json.getProperty("prenotification").getBoolean();
		trashRetentionInDays = json.getProperty("trashRetentionInDays").getString();
	}

	/**
	 * Null for a non-object input; RuntimeException when the tag names another class.
	 */
	public static SchedulerTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			String classname = ((JSONObject) object).getProperty("___className").getString();
			if (SchedulerTO.class.getName().equals(classname)) {
				SchedulerTO ret = new SchedulerTO();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			} else {
				throw new RuntimeException(object + " ist kein SchedulerTO objekt");
			}
		}
		return null;
	}

	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * The boolean getters use the is prefix. getJSONMap and initializeFromJson access the fields
	 * directly, not through these methods, so overriding a getter does not change the JSON.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getAutoCompletionPeriod() {
		return autoCompletionPeriod;
	}

	public void setAutoCompletionPeriod(String autoCompletionPeriod) {
		this.autoCompletionPeriod = autoCompletionPeriod;
	}

	public boolean isPrenotification() {
		return prenotification;
	}

	public void setPrenotification(boolean prenotification) {
		this.prenotification = prenotification;
	}

	public String getTrashRetentionInDays() {
		return trashRetentionInDays;
	}

	public void setTrashRetentionInDays(String trashRetentionInDays) {
		this.trashRetentionInDays = trashRetentionInDays;
	}
}
