/*
 * Carries a single community as a command whose reply, RefreshMembersCommandReturnValue, holds a
 * member list. getJSONMap writes the community under "community", with the class name under
 * "___className", and initializeFromJson reads it back.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("refreshMembersCommandImpl")
public class RefreshMembersCommand implements
		JSONCommand<RefreshMembersCommandReturnValue> {

	private static final long serialVersionUID = 1435680616563549706L;

	private CommunityTO community;

	@Override
	public void initializeFromJson(JSONObject json) {
		// The community is always overwritten from the "community" key, unlike the list fields in
		// this document, which are replaced only when an array is present.
		community = CommunityTO.initializeFromJSON(json
				.getProperty("community"));

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer
				.parseObjectToJSON(getClass().getName(), false));
		// The community is written with includechildren false, whatever argument this method
		// receives.
		object.addProperty("community", JSONSerializer.parseObjectToJSON(
				community, false));
		return object;
	}

	/**
	 * Leaves this command unchanged for any command passed in.
	 */
	public void merge(Command command) {
	}

	/**
	 * @return the community
	 */
	public CommunityTO getCommunity() {
		return community;
	}

	/**
	 * @param community
	 *            the community to set
	 */
	public void setCommunity(CommunityTO community) {
		this.community = community;
	}

	@Override
	public RefreshMembersCommandReturnValue getCommandReturnValueInstance() {
		return new RefreshMembersCommandReturnValue();
	}

}
