/*
 * Declares member upkeep for the communities application: inactivating members, syncing them by a
 * profiles external id, and reading or updating a member's external id by email and domain or by
 * login name. Unlike most services here it does not extend AbstractJMXService.
 */
package de.ralbevia.connections.adminui.service.communities;

import java.util.HashMap;

/**
 * Provides an interface to the CommunitiesMemberService
 */
public interface CommunitiesMemberServiceMBeanService {

	/**
	 * Default orgId
	 */
	String DEFAULT_ORGID = "default";
	
	public int inactivateMemberByExtId(String extId);
	
	public int inactivateMemberByEmail (String email);
	
	public int syncAllMembersByExtId (String profilesExtId);

	/**
	 * Extra options travel as a string-to-string map.
	 */
	public int syncMemberByExtIdExt (String profilesExtId, HashMap<String,String> params);
	
	public String getMemberExtIdByEmail(java.lang.String email, java.lang.String domain);
	
	/**
	 * Unlike the email lookup above, this lookup takes no domain.
	 */
	public String getMemberExtIdByLogin (java.lang.String loginName);
	
	public void updateMemberExtIdByEmail (java.lang.String email, java.lang.String domain);

	public void updateMemberExtIdByLoginName (java.lang.String loginName, java.lang.String domain);
	
}
