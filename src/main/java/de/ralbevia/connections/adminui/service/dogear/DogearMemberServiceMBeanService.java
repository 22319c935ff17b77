/*
 * Declares the same member-upkeep signatures as the communities member service, for dogear,
 * without extending AbstractJMXService or defining a DEFAULT_ORGID constant.
 */
package de.ralbevia.connections.adminui.service.dogear;

import java.util.HashMap;

/**
 * Provides an interface to the DogearMemberService
 */
public interface DogearMemberServiceMBeanService {

	public int inactivateMemberByExtId(String extId);
	
	public int inactivateMemberByEmail (String email);
	
	public int syncAllMembersByExtId (String profilesExtId);

	public int syncMemberByExtIdExt (String profilesExtId, HashMap<String,String> params);
	
	public String getMemberExtIdByEmail(java.lang.String email, java.lang.String domain);
	
	public String getMemberExtIdByLogin (java.lang.String loginName);
	
	public void updateMemberExtIdByEmail (java.lang.String email, java.lang.String domain);

	/**
	 * Takes a domain argument, although getMemberExtIdByLogin takes only the login name.
	 */
	public void updateMemberExtIdByLoginName (java.lang.String loginName, java.lang.String domain);
	
}
