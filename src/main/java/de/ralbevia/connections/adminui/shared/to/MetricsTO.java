/*
 * Carries one map of metric names to text values over JSON. The map is added under "metrics" to
 * the keys AbstractTO writes and is read back after them. The static factory accepts only JSON
 * tagged with exactly this class name.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.HashMap;

/**
 * The metrics of a feature, each value under its metric name.
 */
public class MetricsTO extends AbstractTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty rather than null until a setter or JSON replaces it. Values are strings, so numbers
	 * must be parsed by the reader.
	 */
	private HashMap<String, String> metrics = new HashMap<String, String>();

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);

		ret.addProperty("metrics", JSONSerializer.parseObjectToJSON(metrics, false));

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);

		JSON map = json.getProperty("metrics");
		// A "metrics" value that is not a JSON object keeps the existing map instead of clearing
		// it.
		if (map instanceof JSONObject) {
			metrics = map.getStringHashMap();
		}
	}

	/**
	 * Returns null for a non-object input and throws RuntimeException for JSON tagged with any
	 * other class, including a subclass.
	 */
	public static MetricsTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			String classname = ((JSONObject) object).getProperty("___className").getString();
			if (MetricsTO.class.getName().equals(classname)) {
				MetricsTO ret = new MetricsTO();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			} else {
				throw new RuntimeException(object + " ist kein MetricsTO objekt");
			}
		}
		return null;
	}

	public HashMap<String, String> getMetrics() {
		return metrics;
	}

	public void setMetrics(HashMap<String, String> metrics) {
		this.metrics = metrics;
	}
}
