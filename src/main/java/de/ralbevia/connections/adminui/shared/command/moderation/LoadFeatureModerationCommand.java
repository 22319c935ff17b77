/*
 * Requests the moderation settings for one feature, named by a single string. getJSONMap sends
 * that string under "feature" next to the class name, and initializeFromJson reads it back from
 * the same key. The result arrives in a LoadFeatureModerationCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.moderation;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("loadFeatureModerationCommandImpl")
public class LoadFeatureModerationCommand implements JSONCommand<LoadFeatureModerationCommandReturnValue> {

	private static final long serialVersionUID = 1L;
	/**
	 * The feature name defaults to an empty string, so an unset command still serialises a string.
	 */
	private String feature = ""; //$NON-NLS-1$
	
	@Override
	public void initializeFromJson(JSONObject json) {
		feature = json.getProperty("feature").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("feature", JSONSerializer.parseObjectToJSON(feature, false));
		return object;
	}

	public void merge(Command command) {
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getFeature() {
		return feature;
	}

	@Override
	public LoadFeatureModerationCommandReturnValue getCommandReturnValueInstance() {
		// Each call returns a fresh, unfilled result object.
		return new LoadFeatureModerationCommandReturnValue();
	}

	
}
