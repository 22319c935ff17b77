/*
 * Reports a boolean status and an info string for a metrics-file search and converts both to and
 * from the project's JSONObject. getJSONMap writes ___className, info and status;
 * initializeFromJson reads info first, then status, from the same two keys.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class SearchMetricsFileCommandReturnValue implements
		JSONCommandReturnValue {
	private static final long serialVersionUID = -4246311809155060099L;

	/**
	 * Defaults to false until it is set or read from JSON.
	 */
	private boolean status;
	/**
	 * Has no initializer, so it stays null until setInfo or initializeFromJson assigns it.
	 */
	private String info;

	@Override
	public void initializeFromJson(JSONObject json) {
		info = json.getProperty("info").getString();
		// Read from the status key as a boolean, matching the key getJSONMap writes.
		status = json.getProperty("status").getBoolean();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {

		JSONObject object = new JSONObject();
		object.addProperty("___className",
				parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("info", parseObjectToJSON(info, false));
		object.addProperty("status", parseObjectToJSON(status, false));

		return object;
	}

	/**
	 * @return the status
	 */
	public boolean isStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * @param info
	 *            the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}
}
