/*
 * Requests dictionary configuration without parameters: its JSON form holds only the ___className
 * entry, and initializeFromJson has nothing to read.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean(value = "searchConfigureDictionaryCommandImpl")
public class SearchConfigureDictionaryCommand implements JSONCommand<SearchConfigureDictionaryCommandReturnValue> {
	private static final long serialVersionUID = -8018761269817990542L;

	/**
	 * Left empty because the command has no fields to restore.
	 */
	@Override
	public void initializeFromJson(JSONObject json) {
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

		return object;
	}

	/**
	 * Leaves this command unchanged, whatever command is passed in.
	 */
	public void merge(Command command) {
	}

	@Override
	public SearchConfigureDictionaryCommandReturnValue getCommandReturnValueInstance() {
		// Pairs the command with SearchConfigureDictionaryCommandReturnValue, which carries a
		// DictionaryTO.
		return new SearchConfigureDictionaryCommandReturnValue();
	}
}
