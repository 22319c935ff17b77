/*
 * Requests the profile list and names FetchProfilesCommandReturnValue as its result type through
 * getCommandReturnValueInstance. The command's only data is a list of ProfileTO, written under
 * profilesTO by getJSONMap and rebuilt from the same key by initializeFromJson.
 */
package de.ralbevia.connections.adminui.shared.command.profiles;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ProfileTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("fetchProfilesCommandImpl")
public class FetchProfilesCommand implements JSONCommand<FetchProfilesCommandReturnValue> {

	private static final long serialVersionUID = -5589217892611733442L;

	private List<ProfileTO> profilesTO = new ArrayList<ProfileTO>();

	@Override
	public void initializeFromJson(JSONObject json) {

		JSON profileArray = json.getProperty("profilesTO");
		// A fresh list is built only when profilesTO is a JSON array, each element turned into a
		// ProfileTO in array order; an array of three objects yields a list of three profiles. Any
		// other value keeps the current list.
		if (profileArray instanceof JSONArray) {
			profilesTO = new ArrayList<ProfileTO>();
			for (int i = 0; i < ((JSONArray) profileArray).size(); i++) {
				profilesTO.add(ProfileTO.initializeFromJSON(((JSONArray) profileArray).getObject(i)));
			}
		}

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("profilesTO", JSONSerializer.parseObjectToJSON(profilesTO, false));
		return object;
	}

	public List<ProfileTO> getProfilesTO() {
		return profilesTO;
	}

	public void setProfilesTO(List<ProfileTO> profilesTO) {
		this.profilesTO = profilesTO;
	}

	/**
	 * Leaves this command unchanged whatever command is passed.
	 */
	public void merge(Command command) {
	}

	@Override
	public FetchProfilesCommandReturnValue getCommandReturnValueInstance() {
		return new FetchProfilesCommandReturnValue();
	}

}
