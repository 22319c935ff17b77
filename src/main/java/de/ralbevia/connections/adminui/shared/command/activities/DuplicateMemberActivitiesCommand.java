/*
 * Names one member for the command bean registered as duplicateMemberActivitiesCommandImpl. Its
 * JSON form is the class name plus memberName, and initializeFromJson reads memberName back from
 * that same key. getCommandReturnValueInstance creates the
 * DuplicateMemberActivitiesCommandReturnValue that the answer fills.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("duplicateMemberActivitiesCommandImpl")
public class DuplicateMemberActivitiesCommand implements JSONCommand<DuplicateMemberActivitiesCommandReturnValue>{

	private static final long serialVersionUID = -2994086627189263427L;
	
	/**
	 * Null until it is set or read from JSON.
	 */
	private String memberName;
	public DuplicateMemberActivitiesCommand(){
		super();
	}

	/**
	 * Empty, so merging another command into this one changes nothing.
	 */
	@Override
	public void merge(Command command) {

	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// Reads the same memberName key that getJSONMap writes.
		memberName=json.getProperty("memberName").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren)
			throws SharedException {
		JSONObject object=new JSONObject();
		object.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		// Always written with includechildren false, whatever flag the caller passed.
		object.addProperty("memberName",JSONSerializer.parseObjectToJSON(memberName,false));
		return object;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	@Override
	public DuplicateMemberActivitiesCommandReturnValue getCommandReturnValueInstance() {
		return new DuplicateMemberActivitiesCommandReturnValue();
	}
}
