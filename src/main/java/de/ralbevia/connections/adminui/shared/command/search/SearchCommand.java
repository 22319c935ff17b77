/*
 * Sends one search criteria string as JSON and names SearchCommandReturnValue as its result type;
 * the string is written and read under the same key.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean(value = "searchCommandImpl")
public class SearchCommand implements JSONCommand<SearchCommandReturnValue> {
	private static final long serialVersionUID = 8976246508339661393L;

	private String searchCriteria;

	@Override
	public void initializeFromJson(JSONObject json) {
		// Replaces the criteria with the string stored under searchCriteria, the same key that
		// getJSONMap writes.
		this.searchCriteria = json.getProperty("searchCriteria").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		final JSONObject object = new JSONObject();
		// The runtime class name travels under ___className alongside the criteria;
		// includechildren has no effect on the output.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("searchCriteria", JSONSerializer.parseObjectToJSON(this.searchCriteria, false));

		return object;
	}

	/**
	 * Leaves this command unchanged, whatever command is passed in.
	 */
	public void merge(Command command) {
	}

	public void setSearchCriteria(String searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	public String getSearchCriteria() {
		return searchCriteria;
	}

	@Override
	public SearchCommandReturnValue getCommandReturnValueInstance() {
		return new SearchCommandReturnValue();
	}

}
