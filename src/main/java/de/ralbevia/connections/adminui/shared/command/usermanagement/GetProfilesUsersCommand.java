/*
 * Extends the feature fetch command with a mode byte choosing MODE_PROFILES (0) or
 * MODE_BROKEN_PROFILES (1). The mode travels through the base class's two additional-property
 * hooks under the key mode, and the result type is GetProfilesUsersCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean(value = "getProfilesUsersCommandImpl")
public class GetProfilesUsersCommand extends AbstractFetchFeaturesCommand<MemberTO, GetProfilesUsersCommandReturnValue> {
	private static final long serialVersionUID = 3313783954850395296L;
	
	public static final byte MODE_PROFILES = 0;
	public static final byte MODE_BROKEN_PROFILES = 1;
	
	public void setMode(byte mode) {
		this.mode = mode;
	}
	
	public byte getMode() {
		return mode;
	}
	
	private byte mode;
	
	{
		// Defaults to MODE_PROFILES, but initializeAdditionalJSONProperties overwrites it with
		// whatever byte the JSON holds under mode.
		mode = MODE_PROFILES;	
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {
		mode = json.getProperty("mode").getByte();
	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
		ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
	}
	
	@Override
	public GetProfilesUsersCommandReturnValue getCommandReturnValueInstance() {
		return new GetProfilesUsersCommandReturnValue();
	}
}
