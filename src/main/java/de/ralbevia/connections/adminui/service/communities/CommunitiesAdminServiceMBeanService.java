/*
 * Declares the calls a client can make on the communities administration service. They cover
 * membership changes keyed by community uuid and by member email or directory uuid, community
 * creation and edits, refreshes of member external ids and logins, subcommunity moves, recovery of
 * soft-deleted communities, and catalog control. The interface fixes only signatures and extends
 * AbstractJMXService. Org-scoped methods take an orgId string, and DEFAULT_ORGID gives the value
 * "default". Collections are Vector and HashSet with raw or wildcard element types, so
 * implementations and callers must agree on element types without compiler checks.
 */
package de.ralbevia.connections.adminui.service.communities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Provides an interface to the CommunitiesAdminService
 */
public interface CommunitiesAdminServiceMBeanService extends AbstractJMXService {

	/**
	 * Default orgId
	 */
	String DEFAULT_ORGID = "default";
		
	
	public void addAlternateOwner (java.lang.String uuid, java.lang.String email, java.lang.String directoryUuid, java.lang.String orgId);
	
	/**
	 * Returns a raw Vector, while the member-uuid variant below returns Vector<String>, so callers
	 * of this method get no compile-time element type.
	 */
	public Vector addMembersToCommunityByEmail(java.lang.String uuid, java.lang.Integer role, HashSet<?> emails, java.lang.String orgId);
	
	public Vector<String> addMembersToCommunityByMemberUuid (java.lang.String uuid, java.lang.Integer role, HashSet<?> directoryUuids, java.lang.String orgId);
	
	public void removeMembersFromCommunityByMemberUuid(java.lang.String uuid, HashSet<?> directoryUuids, java.lang.String orgId);
	
	public Vector<?> removeAllMembershipByDirectoryUuid(java.lang.String directoryUuid, java.lang.String orgId);
	
	public void createCommunityWithEmail (java.lang.String name, java.lang.String description, java.lang.Integer access, HashSet<?> emails, java.lang.String orgId);
	
	public void createCommunityWithLoginName (java.lang.String name, java.lang.String description, java.lang.Integer access, HashSet<?> loginNames, java.lang.String orgId);

	/**
	 * All four parameters are strings: the property selection arrives as JSON text and
	 * includeMembershipSummary as text rather than a boolean, so the implementation must interpret
	 * both.
	 */
	public Vector<HashMap<String,Object>> fetchCommunities (java.lang.String orgId, java.lang.String propJsonString, java.lang.String userUuid, java.lang.String includeMembershipSummary);
	
	/**
	 * Takes only the community uuid, with no orgId, yet returns a Vector of maps rather than a
	 * single map.
	 */
	public Vector<HashMap<String,Object>> fetchCommunityById (java.lang.String uuid);
	
	public Vector<?> fetchMemberList (Vector<?> uuids);
	
	public Vector<?> fetchReferences (Vector<?> uuids);
	
	public void removeTagsFromCommunity (java.lang.String uuid, HashSet<?> tags);
	
	public void removeReferencesByUri (java.lang.String uuid, HashSet<?> uri);
	
	public void updateCommunityDescription (java.lang.String uuid, java.lang.String description);
	
	public void updateCommunityName (java.lang.String uuid, java.lang.String name);
	
	public void updateAllMemberExtIdsByEmail ();
	
	public void updateAllMemberExtIdsByLoginName ();

	public void updateMemberExtIdByEmail (java.lang.String uuid);
	
	public void updateMemberExtIdByLoginName (java.lang.String uuid);
	
	public void updateMemberExtIdBatchByEmail (HashSet<?> emails);
	
	public void updateMemberExtIdBatchByLoginName (HashSet<?> email);
	
	public void updateAllMemberLogins ();
	
	public void mergeDirectoryUuid (java.lang.String oldUuid, java.lang.String newUuid); 
	
	public String getWidgetInfo (java.lang.String memberUuid);
	
	public Integer fixupWidgetInfo (java.lang.String memberUuid, java.lang.String primaryOwner, java.lang.String bluePagesUrl);
	
	/**
	 * Takes the same two arguments as moveCommunityToSubcommunity below but returns a String,
	 * where that method returns nothing.
	 */
	public String moveCommunityToSubcommunityNewParent (java.lang.String uuid, java.lang.String parentCommunityUuid);
	
	public void moveCommunityToSubcommunity (java.lang.String uuid, java.lang.String parentCommunityUuid);
	
	public void moveSubcommunityToCommunity (java.lang.String uuid);
	
	/**
	 * The uuid strings returned for an org match the argument type of unDeleteCommunity, which
	 * takes one uuid with an orgId.
	 */
	public Vector<String> getSoftDeletedCommunityUuidList (java.lang.String orgId);
	
	public void unDeleteCommunity (java.lang.String uuid, java.lang.String orgId);

	/**
	 * The catalog methods take no arguments, return nothing and declare no checked exceptions, so
	 * a caller learns of failure only from an unchecked exception.
	 */
	public void catalogRestartCrawling ();
	
	public void catalogBackupIndex ();
	
	public void catalogRestoreIndex ();
	
	public void catalogDisableAllCrawlers ();
	
	public void catalogEnableAllCrawlers ();
	
	public void catalogStopEngine ();
	
	public void catalogStartEngine ();

}
