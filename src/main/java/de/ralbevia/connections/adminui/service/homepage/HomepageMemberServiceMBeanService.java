/*
 * Declares homepage member operations: inactivating a member by extId or email, syncing by extId,
 * optionally with a map of string parameters, and reading or updating a member's extId by email or
 * login name.
 */
package de.ralbevia.connections.adminui.service.homepage;

import java.util.HashMap;

public interface HomepageMemberServiceMBeanService {

	
	public int inactivateMemberByExtId(String extId);
	public int inactivateMemberByEmail(String email);
	public int syncAllMembersByExtId(String extId);

	public int syncMemberByExtIdExt(String extId, HashMap<String, String> params);

	public String getMemberExtIdByEmail(String email,
			String string2);

	public String getMemberExtIdByLogin(String loginName);

	public void updateMemberExtIdByEmail(String email, String extId);

	public void updateMemberExtIdByLoginName(String loginName, String extId);

}
