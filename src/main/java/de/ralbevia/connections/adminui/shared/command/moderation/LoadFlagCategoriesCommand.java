/*
 * Requests the definitions of the flag categories. The command has no parameters. Its JSON form
 * holds only the class name, so initializeFromJson has nothing to read. The categories come back
 * in a LoadFlagCategoriesCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.moderation;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Dieses Command lädt die Definitionen der Flag-Kategorien.
 * 
 */
@CommandBean("loadFlagCategoriesCommandImpl")
public class LoadFlagCategoriesCommand implements JSONCommand<LoadFlagCategoriesCommandReturnValue> {
	
	private static final long serialVersionUID = -8973924102130590022L;
	
	/**
	 * This explicit public no-argument constructor lets the command be built with no arguments.
	 */
	public LoadFlagCategoriesCommand() {
		
	}

	@Override
	public void initializeFromJson(JSONObject json) {
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		return object;
	}

	public void merge(Command command) {
	}
	

	@Override
	public LoadFlagCategoriesCommandReturnValue getCommandReturnValueInstance() {
		// Each call returns a new, empty result object.
		return new LoadFlagCategoriesCommandReturnValue();
	}

}
