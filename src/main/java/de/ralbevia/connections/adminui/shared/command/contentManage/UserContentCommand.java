/*
 * Asks for the content that belongs to one member, carrying a MemberTO and a numeric mode. It is
 * serialized by hand under "___className", "member" and "mode", and read back from "mode" and
 * "member". Only one mode constant, 0, is defined.
 */
package de.ralbevia.connections.adminui.shared.command.contentManage;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("userContentCommandImpl")
public class UserContentCommand implements JSONCommand<UserContentCommandReturnValue>{
	
	public static final int MODE_LOAD_COMPLETECONTENT_ONEUSER = 0;
	
	private static final long serialVersionUID = 2109778777781020039L;
	
	
	
	private MemberTO member;
	/**
	 * The default of -1 matches no defined mode constant, so a command sent without setMode
	 * carries -1.
	 */
	private int mode = -1;

	@Override
	public void initializeFromJson(JSONObject json) {
		// Both properties are read with no check on what getProperty returns; the member is
		// rebuilt by MemberTO.initializeFromJSON.
		mode = json.getProperty("mode").getInt();
		member = MemberTO.initializeFromJSON(json.getProperty("member"));
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		final JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("member", JSONSerializer.parseObjectToJSON(member, false));
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
		return object;
	}

	/**
	 * Nothing is combined when commands are merged.
	 */
	public void merge(Command command) {
		//do nothing
	}


	public void setMember(MemberTO member) {
		this.member = member;
	}


	public MemberTO getMember() {
		return member;
	}


	public void setMode(int mode) {
		this.mode = mode;
	}


	public int getMode() {
		return mode;
	}

	@Override
	public UserContentCommandReturnValue getCommandReturnValueInstance() {
		return new UserContentCommandReturnValue();
	}

}
