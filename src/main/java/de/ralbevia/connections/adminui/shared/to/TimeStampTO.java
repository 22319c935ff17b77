/*
 * Transfer object that pairs a feature name with a long date, and it round-trips through
 * JSONSerializer. The FEATURE constants hold the feature keys, and FEATURES collects all eight in
 * the order of their constant names. getJSONMap passes includeChildren on to the base class and
 * then adds feature and date. The static initializeFromJSON checks the stored class name before it
 * delegates to initializeFromJson, which reads the same two keys back.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.io.Serializable;

public class TimeStampTO extends AbstractTO implements IsSerializable, Serializable {

	private static final long serialVersionUID = -3850473159829779571L;

	public static final String FEATURE_COMMUNITY = "communities";

	public static final String FEATURE_ACTIVITY = "activities";

	public static final String FEATURE_BLOG = "blogs";

	/**
	 * The constant name and its value differ here, so match on the value when comparing stored
	 * feature strings.
	 */
	public static final String FEATURE_BOOKMARK = "dogear";

	public static final String FEATURE_FILES = "files";

	public static final String FEATURE_FORUMS = "forum";

	public static final String FEATURE_HOMEPAGE = "homepage";

	public static final String FEATURE_WIKIS = "wikis";

	public static final String[] FEATURES = { FEATURE_ACTIVITY, FEATURE_BLOG, FEATURE_BOOKMARK, FEATURE_COMMUNITY, FEATURE_FILES, FEATURE_FORUMS, FEATURE_HOMEPAGE, FEATURE_WIKIS };

	private String feature;

	private long date;

	@Override
	public JSONSerializer.JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONSerializer.JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("feature", JSONSerializer.parseObjectToJSON(feature, false));
		ret.addProperty("date", JSONSerializer.parseObjectToJSON(date, false));
		return ret;
	};

	@Override
	public void initializeFromJson(JSONSerializer.JSONObject json) {
		super.initializeFromJson(json);
		feature = json.getProperty("feature").getString();
		date = json.getProperty("date").getLong();
	};

	/**
	 * Returns null for anything that is not a JSON object. A JSON object whose ___className
	 * property is not exactly this class's fully qualified name causes a RuntimeException instead
	 * of a null result.
	 */
	public static TimeStampTO initializeFromJSON(JSONSerializer.JSON object) {
		if (object instanceof JSONSerializer.JSONObject) {
			String classname = ((JSONSerializer.JSONObject) object).getProperty("___className").getString();
			String targetClassname = TimeStampTO.class.getName();
			if (targetClassname.equals(classname)) {
				TimeStampTO ret = new TimeStampTO();
				ret.initializeFromJson((JSONSerializer.JSONObject) object);
				return ret;
			} else {
				throw new RuntimeException(object + " ist kein TimeStampTO objekt");
			}
		}
		return null;
	}

	public TimeStampTO() {

	}

	public TimeStampTO(String feature, long date) {
		setFeature(feature);
		setDate(date);
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	@Override
	public String toString() {
		// For example, feature "blogs" with date 1000 prints "F: blogs, D: 1000".
		return "F: " + feature + ", D: " + date;
	}
}
