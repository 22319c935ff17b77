/*
 * A command that carries no data: its JSON form contains only the class name, and
 * initializeFromJson reads nothing. getCommandReturnValueInstance pairs it with a new
 * SetTrashScheduleCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.trash;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * This command sets the schedule for the trash cleanup process.
 */
@CommandBean("setTrashScheduleCommandImpl")
public class SetTrashScheduleCommand implements JSONCommand<SetTrashScheduleCommandReturnValue> {
	private static final long serialVersionUID = 1096578790647194314L;

	/**
	 * The class has no fields, so there is nothing to restore from the JSON object.
	 */
	@Override
	public void initializeFromJson(JSONObject json) {

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// ___className is the only key written.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		return object;
	}

	/**
	 * merge leaves this command unchanged.
	 */
	public void merge(Command command) {

	}

	/**
	 * Supplies a new, empty result object of the type fixed by the generic parameter.
	 */
	@Override
	public SetTrashScheduleCommandReturnValue getCommandReturnValueInstance() {
		return new SetTrashScheduleCommandReturnValue();
	}

}
