package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;

import java.io.PrintWriter;
import java.util.List;

/**
 * Normalizes access to community feature to be provided by any whitelabel implementations.
 *
 */
public interface CommunitiesModelService {

	/**
	 * (Private) communities of a user incl. private ones
	 * 
	 * @param like
	 * @param type
	 */
	public List<String> getCommunitiesDB(String like, String type);
	
	/**
	 * Returns detailed data for the given community TO.
	 * More precise: The data would additionally be available via the active flow.
	 * 
	 * @param community
	 * @return
	 */
	public CommunityTO getDetailsForCommunity(CommunityTO community);
	
	/**
	 * Fetches a certain community from DB
	 * 
	 * @param param
	 * @param value
	 * @return
	 * @throws Exception 
	 */
	public CommunityTO getCommunity(String param, String value) throws Exception;
	
	/**
	 * @param like
	 * @return
	 */
	public List<String> getCommunityTags(String like);
	
	/**
	 * Find all members of a community or all community owners.
	 * 
	 * @param communityUuid		the community UUID to lookup
	 * @param query		the name or email pattern of the members to find, may be empty
	 * @return
	 */
	public List<MemberTO> getMembersForCommunity(String communityUuid, String query);

	/**
	 * Find communities 
	 * 
	 * @param filters
	 * @param excluded
	 * @param first
	 * @param pageSize
	 * @param order
	 * @param orderBy
	 * 
	 * @return
	 * @throws Exception 
	 */
	public List<CommunityTO> getCommunities(List<FilterTO> filters, List<String> excluded, int first, int pageSize, String order, String orderBy) throws Exception;
	
	/**
	 * Count communities 
	 * @param filters
	 * @param excluded
	 * 
	 * @return
	 */
	public int getCommunitiesCount(List<FilterTO> filters, List<String> excluded);

	/**
	 * Returns a LDAP group from DB 
	 * 
	 * @param name	OID or group name of group
	 * @return
	 */
	public LDAPGroupTO getGroupFromDB(String name) throws Exception;

	/**
	 * Returns a list of widgets for a given community
	 * 
	 * @param oid
	 * @return
	 */
	public List<CommunityWidgetTO> getCommunityWidgets(String oid);

	/**
	 * Static conversion method to get a diff of changes for converting into or from local user
	 * 
	 * @param oid
	 * @param execDiff
	 * @return	success status
	 */
	public String convertInternalCommunityToExternal(String oid, PrintWriter execDiff);

	/**
	 * Fetches the events for a given community
	 * 
	 * @param oid
	 * @return
	 */
	public List<CommunityEventTO> getCommunityEvents(String oid);

	/**
	 * Returns the description of the event
	 * 
	 * @param oid
	 * @return
	 */
	public CommunityEventTO loadCommunityEventDetails(String oid);

	/**
	 * Sets a new widget-item-set JSON in the DB for a given community widget
	 * 
	 * @param oid
	 * @param widget
	 * @throws Exception 
	 */
	public void setCommunityWidgetItemSet(String oid, CommunityWidgetTO widget) throws Exception;

}
