/*
 * A command that carries no data: its JSON form holds only the class name, and reading from JSON
 * sets nothing. getCommandReturnValueInstance pairs it with a new, empty
 * FetchTrashCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.trash;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Fetch all available trash entries.
 */
@CommandBean("fetchTrashCommandImpl")
public class FetchTrashCommand implements JSONCommand<FetchTrashCommandReturnValue> {
	private static final long serialVersionUID = 6294004248106757385L;

	/**
	 * The class has no fields, so there is nothing to restore from the JSON object.
	 */
	@Override
	public void initializeFromJson(JSONObject json) {

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// ___className is the only key written, since the class has no fields.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		return object;
	}

	/**
	 * merge leaves this command unchanged.
	 */
	public void merge(Command command) {

	}

	@Override
	public FetchTrashCommandReturnValue getCommandReturnValueInstance() {
		return new FetchTrashCommandReturnValue();
	}

}
