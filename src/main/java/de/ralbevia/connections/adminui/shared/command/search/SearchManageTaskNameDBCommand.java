/*
 * Requests task name data without parameters: its JSON holds only the ___className entry, and it
 * names SearchManageTaskNameDBCommandReturnValue as its result type.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean(value = "searchManageTaskNameDBCommandImpl")
public class SearchManageTaskNameDBCommand implements JSONCommand<SearchManageTaskNameDBCommandReturnValue> {
    private static final long serialVersionUID = -5354160238355505854L;

    /**
     * Nothing to read, since the command has no fields.
     */
    @Override
    public void initializeFromJson(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject json) {
        
    }

    @Override
    public de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject getJSONMap(boolean includechildren)
            throws SharedException {
        JSONObject object = new JSONObject();
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        
        return object;
    }

    /**
     * Leaves this command unchanged, whatever command is passed in.
     */
    public void merge(Command command) {
    }

    /**
     * Each call returns a new, empty return value instance.
     */
    @Override
    public SearchManageTaskNameDBCommandReturnValue getCommandReturnValueInstance() {
        return new SearchManageTaskNameDBCommandReturnValue();
    }
}
