/*
 * Sends a feature name and a path as JSON. getJSONMap and initializeFromJson use the same two
 * keys, and getCommandReturnValueInstance supplies an empty GetMetricsCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.multi;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("getMetricsCommandImpl")
public class GetMetricsCommand implements JSONCommand<GetMetricsCommandReturnValue> {

    private static final long serialVersionUID = -6811068197879627891L;

    /**
     * Both fields start null. Nothing in this class restricts feature to the FEATURE_ constants
     * below, so any string is serialized as given.
     */
    private String feature;
    private String path;
    
    /**
     * Lower-case feature names meant for setFeature. The class itself never checks them.
     */
    public static final String FEATURE_ACTIVITIES = "activities";
    public static final String FEATURE_PROFILES = "profiles";
    public static final String FEATURE_FORUMS = "forums";
    public static final String FEATURE_BLOGS = "blogs";
    public static final String FEATURE_COMMUNITIES = "communities";
    public static final String FEATURE_HOMEPAGE = "homepage";
    public static final String FEATURE_WIKIS = "wikis";

    @Override
    public void initializeFromJson(JSONObject json) {
    	// Both properties are read unconditionally with getString, replacing whatever the command
    	// held before.
    	feature = json.getProperty("feature").getString();
    	path = json.getProperty("path").getString();
    }

    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject object = new JSONObject();
        // The output is exactly three properties: ___className holding the runtime class name,
        // then feature and path. includechildren is not used.
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

        object.addProperty("feature", JSONSerializer.parseObjectToJSON(feature, false));
        object.addProperty("path", JSONSerializer.parseObjectToJSON(path, false));

        return object;
    }

    /**
     * Does nothing: another command passed here leaves this one unchanged.
     */
    public void merge(Command command) {
    }

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	@Override
	public GetMetricsCommandReturnValue getCommandReturnValueInstance() {
		return new GetMetricsCommandReturnValue();
	}
    
}
