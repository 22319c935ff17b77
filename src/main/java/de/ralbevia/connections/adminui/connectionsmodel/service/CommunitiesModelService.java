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
	 * @param communityUuid
	 * @param orphan
	 */
	public List<String> getCommunitiesDB(String communityUuid, String orphan);
	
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
	 * @param communityUuid
	 * @param systemProperty
	 * @return
	 * @throws Exception 
	 */
	public CommunityTO getCommunity(String communityUuid, String systemProperty) throws Exception;
	
	/**
	 * @param oid
	 * @return
	 */
	public List<String> getCommunityTags(String oid);
	
	/**
	 * Find all members of a community or all community owners.
	 * 
	 * @param oid		the community UUID to lookup
	 * @param role		the member role or role selector to use the correct table
	 * @return
	 */
	public List<MemberTO> getMembersForCommunity(String oid, String role);

	/**
	 * Find communities 
	 * 
	 * @param filters
	 * @param tags
	 * @param first
	 * @param pageSize
	 * @param sortField
	 * @param sortOrder
	 * 
	 * @return
	 * @throws Exception 
	 */
	public List<CommunityTO> getCommunities(List<FilterTO> filters, List<String> tags, int first, int pageSize, String sortField, String sortOrder) throws Exception;
	
	/**
	 * Count communities 
	 * @param filters
	 * @param tags
	 * 
	 * @return
	 */
	public int getCommunitiesCount(List<FilterTO> filters, List<String> tags);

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
