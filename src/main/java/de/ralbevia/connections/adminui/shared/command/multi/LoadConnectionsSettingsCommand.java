/*
 * A command with no data of its own. Its JSON holds only the ___className entry, reading JSON
 * changes nothing, and getCommandReturnValueInstance supplies an empty
 * LoadConnectionsSettingsCommandReturnValue for the answer.
 */
package de.ralbevia.connections.adminui.shared.command.multi;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("loadConnectionsSettingsCommandImpl")
public class LoadConnectionsSettingsCommand implements JSONCommand<LoadConnectionsSettingsCommandReturnValue> {

    private static final long serialVersionUID = 210217043487762089L;

    public LoadConnectionsSettingsCommand() {
    }

    /**
     * Ignores its argument, since the command has no fields to restore.
     */
    @Override
    public void initializeFromJson(JSONObject json) {
    }

    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject object = new JSONObject();
        // The runtime class name is the only property written; includechildren is ignored.
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

        return object;
    }

    /**
     * Does nothing; a passed command is ignored.
     */
    public void merge(Command command) {
    }

	@Override
	public LoadConnectionsSettingsCommandReturnValue getCommandReturnValueInstance() {
		return new LoadConnectionsSettingsCommandReturnValue();
	}
}
