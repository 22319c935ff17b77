/*
 * Describes a community fetch request by extending AbstractFetchFeaturesCommand with a mode byte,
 * a single community and a list of communities. The two overridden JSON methods read and write
 * only the keys "mode", "community" and "communities", and getCommandReturnValueInstance pairs the
 * request with LoadCommunitiesCommandReturnValue as its reply.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("loadCommunitiesCommandImpl")
public class LoadCommunitiesCommand
		extends
		AbstractFetchFeaturesCommand<CommunityTO, LoadCommunitiesCommandReturnValue> {

	
	public static final String SORT_COLUMN_NAME = "name";
	public static final String SORT_COLUMN_CREATOR = "creator";
	public static final String SORT_COLUMN_CREATED = "createDate";
	public static final String SORT_COLUMN_EXTERNAL = "external";
	
	
	/**
	 * The role filter codes are numeric strings whose values do not follow declaration order:
	 * FILTER_ROLE_OWNER is "3" while FILTER_ROLE_MEMBER is "2".
	 */
	public static final String FILTER_ROLE_ALL = "0";
	public static final String FILTER_ROLE_CREATOR = "1";
	public static final String FILTER_ROLE_OWNER = "3";
	public static final String FILTER_ROLE_MEMBER = "2";
	
	/**
	 * These modes take the values 0, 1, 2 and 4, and value 3 is declared further down as
	 * MODE_GET_STATUSUPDATES. Together the five modes cover 0 to 4 with no gaps and no duplicates,
	 * so a new mode needs a value outside that range.
	 */
	public static final byte MODE_SUBMIT_FILTER = 0;
	public static final byte MODE_GET_DETAILS = 1;
	public static final byte MODE_LOAD_MEMBERS_ONLY = 2;
	public static final byte MODE_SUBMIT_FILTER_WITH_RECENT_UPDATE_DATE = 4;
	
	
	private static final long serialVersionUID = -447253878912549452L;

	public static final String FILTER_TYPE_ACTIVE = "active";

	public static final String FILTER_TYPE_PUBLIC = "public";

	public static final String FILTER_TYPE_MODERATED = "moderated";

	public static final String FILTER_TYPE_RESTRICTED = "restricted";

	public static final String FILTER_TYPE_SUBCOMMUNITY = "sub";

	public static final String FILTER_TYPE_INTERNAL = "interanl";

	public static final String FILTER_TYPE_EXTERNAL = "extrenal";

	public static final String FILTER_TYPE_DELETED = "deleted";

	public static final String FILTER_TYPE_ORPHAN = "orphan";
	
	public static final byte MODE_GET_STATUSUPDATES = 3;

	/**
	 * Holds one community on its own, separate from the communities list, and both travel in the
	 * JSON.
	 */
	private CommunityTO community;

	/**
	 * @return the communities
	 */
	public List<CommunityTO> getCommunities() {
		return communities;
	}

	/**
	 * @param communities
	 *            the communities to set
	 */
	public void setCommunities(List<CommunityTO> communities) {
		this.communities = communities;
	}

	/**
	 * @param community
	 *            the community to set
	 */
	public void setCommunity(CommunityTO community) {
		this.community = community;
	}

	/**
	 * @return the community
	 */
	public CommunityTO getCommunity() {
		return community;
	}

	/**
	 * The -1 default is none of the MODE constants, marking a request whose mode was never set.
	 */
	private byte mode = -1;

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	/**
	 * This field is declared after the accessors that use it, but field initializers run at
	 * construction, so a new instance starts with an empty list.
	 */
	private List<CommunityTO> communities = new ArrayList<CommunityTO>();

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {
		
		mode = json.getProperty("mode").getByte();

		community = CommunityTO.initializeFromJSON(json
				.getProperty("community"));

		JSON comm = json.getProperty("communities");

		// The list is replaced only when the JSON holds an array under "communities"; otherwise
		// the current list stays as it is.
		if (comm instanceof JSONArray) {
			communities = new ArrayList<CommunityTO>();
			for (int i = 0; i < ((JSONArray) comm).size(); i++) {
				communities.add(CommunityTO.initializeFromJSON(((JSONArray) comm)
						.getObject(i)));
			}
		}

	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret)
			throws SharedException {
		
		ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode,false));
		// The mode is written with includechildren false, while community and communities pass
		// true so that their nested data is included.
		ret.addProperty("community", JSONSerializer.parseObjectToJSON(community,true));
		ret.addProperty("communities", JSONSerializer.parseObjectToJSON(communities,true));

	}

	@Override
	public LoadCommunitiesCommandReturnValue getCommandReturnValueInstance() {
		return new LoadCommunitiesCommandReturnValue();
	}

}
