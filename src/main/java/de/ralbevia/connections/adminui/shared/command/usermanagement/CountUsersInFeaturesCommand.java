/*
 * Asks for user counts over a list of feature names and converts that list to and from the
 * project's JSONObject. The generic type ties the command to
 * CountUsersInFeaturesCommandReturnValue, and getCommandReturnValueInstance supplies a new, empty
 * instance of it on each call.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean(value = "countUsersInFeaturesCommandImpl")
public class CountUsersInFeaturesCommand implements
		JSONCommand<CountUsersInFeaturesCommandReturnValue> {

	private static final long serialVersionUID = 8734761629594414665L;
	/**
	 * Starts empty; initializeFromJson swaps in the parsed string list only when the features
	 * property is a JSONArray, otherwise the previous list stays.
	 */
	private List<String> features = new ArrayList<String>();

	@Override
	public void initializeFromJson(JSONObject json) {
		JSON feature = json.getProperty("features");
		if (feature instanceof JSONArray) {
			features = ((JSONArray) feature).getStringList();
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren)
			throws SharedException {

		JSONObject object = new JSONObject();
		object.addProperty("___className",
				parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("features", parseObjectToJSON(features, false));

		return object;
	}

	/**
	 * The body is empty, so merging another command leaves this one's features unchanged.
	 */
	public void merge(Command command) {

	}

	/**
	 * @param features
	 *            the features to set
	 */
	public void setFeatures(List<String> features) {
		this.features = features;
	}

	/**
	 * @return the features
	 */
	public List<String> getFeatures() {
		return features;
	}

	@Override
	public CountUsersInFeaturesCommandReturnValue getCommandReturnValueInstance() {
		// A new object on each call, so no two callers share one result instance.
		return new CountUsersInFeaturesCommandReturnValue();
	}
}
