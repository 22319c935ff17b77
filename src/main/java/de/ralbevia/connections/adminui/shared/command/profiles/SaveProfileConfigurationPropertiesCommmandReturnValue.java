/*
 * Carries the text result of saving profile configuration properties as a single resultMessage,
 * read and written under that JSON key.
 */
package de.ralbevia.connections.adminui.shared.command.profiles;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class SaveProfileConfigurationPropertiesCommmandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 1313488719791098941L;
	/**
	 * Defaults to the empty string, so getResultMessage returns the empty string until a setter or
	 * a JSON read replaces it.
	 */
	private String resultMessage = "";

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	@Override
	public void initializeFromJson(JSONObject json) {

		resultMessage = json.getProperty("resultMessage").getString();

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		// The class is given to the JSONObject constructor here, instead of adding ___className by
		// hand as the other results do.
		JSONObject ret = new JSONObject(this.getClass());
		ret.addProperty("resultMessage", JSONSerializer.parseObjectToJSON(resultMessage, false));
		return ret;
	}

}
