/*
 * Asks for either the stored search tasks or the search nodes, chosen by a byte mode, together
 * with a filter string. Both values are carried as JSON under their own keys next to a
 * ___className entry.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean(value = "searchManageDBCommandImpl")
public class SearchManageDBCommand implements JSONCommand<SearchManageDBCommandReturnValue> {
	private static final long serialVersionUID = -341761363112208477L;

	/**
	 * Starts as null until set or read from JSON.
	 */
	private String filter;

	// the modes
	private byte mode = MODE_LOAD_SEARCHTASKS;

	/**
	 * A new command loads search tasks (mode 0) unless setMode or initializeFromJson changes it; 1
	 * selects search nodes.
	 */
	public static final byte MODE_LOAD_SEARCHTASKS = 0;
	public static final byte MODE_LOAD_SEARCHNODES = 1;

	@Override
	public void initializeFromJson(JSONObject json) {
		this.filter = json.getProperty("filter").getString();
		// The mode is read with getByte to match the byte field; nothing here rejects values other
		// than 0 and 1.
		this.mode = json.getProperty("mode").getByte();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("filter", JSONSerializer.parseObjectToJSON(this.filter, false));
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(this.mode, false));

		return object;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * Leaves this command unchanged, whatever command is passed in.
	 */
	public void merge(Command command) {
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * Each call creates a fresh SearchManageDBCommandReturnValue, the result type paired with this
	 * command.
	 */
	@Override
	public SearchManageDBCommandReturnValue getCommandReturnValueInstance() {
		return new SearchManageDBCommandReturnValue();
	}
}
