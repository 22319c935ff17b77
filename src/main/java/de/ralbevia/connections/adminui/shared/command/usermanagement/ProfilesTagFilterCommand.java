/*
 * A command with no fields. Its JSON form holds only ___className, initializeFromJson reads
 * nothing and merge does nothing, so the command carries nothing beyond its type.
 * getCommandReturnValueInstance pairs it with ProfilesTagFilterCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean(value="profilesTagFilterCommandImpl")
public class ProfilesTagFilterCommand implements JSONCommand<ProfilesTagFilterCommandReturnValue> {

	private static final long serialVersionUID = 1224466689705428870L;

	/**
	 * Nothing is read, so any JSON object leaves the command unchanged.
	 */
	@Override
	public void initializeFromJson(JSONObject json) {
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		return ret;
	}

	public void merge(Command command) {
	}

	@Override
	public ProfilesTagFilterCommandReturnValue getCommandReturnValueInstance() {
		return new ProfilesTagFilterCommandReturnValue();
	}
}
