/*
 * A request command holding one boolean flag, true by default, that converts itself to and from a
 * JSON object whose only data keys are ___className and files. getCommandReturnValueInstance
 * supplies a fresh GetMimeTypesCommandReturnValue each time it is called.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("getMimeTypesCommandImpl")
public class GetMimeTypesCommand implements JSONCommand<GetMimeTypesCommandReturnValue>{
	
	private static final long serialVersionUID = -3930305540317491325L;

    private boolean files = true;


    @Override
    public void initializeFromJson(JSONObject json) {
        // Replaces the flag, including the default true, with the stored value; it reads the same
        // key that getJSONMap writes.
        files = json.getProperty("files").getBoolean();
    }

    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject object = new JSONObject();
        // Stores the runtime class name; initializeFromJson never reads this key back.
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        object.addProperty("files", JSONSerializer.parseObjectToJSON(files, false));
        return object;
    }

	public boolean isFiles() {
		return files;
	}

	public void setFiles(boolean files) {
		this.files = files;
	}

	public void merge(Command command) {
	}

	@Override
	public GetMimeTypesCommandReturnValue getCommandReturnValueInstance() {
		return new GetMimeTypesCommandReturnValue();
	}

}
