package de.ralbevia.connections.adminui.service.blogs;

import java.util.HashMap;

/**
 * This interface does not extend AbstractJMXService, unlike most services here.
 * getMemberExtIdByEmail takes an extId as well as the email. updateMemberExtIdByLoginName takes
 * the external id first and the login name second, the reverse of updateMemberExtIdByEmail.
 */
public interface BlogsMemberServiceMBeanService {
	/**
	 * Inactivate member.
	 * 
	 * @param email
	 *            the email
	 * @return the int
	 */
	public int inactivateMemberByEmail(String email);

	/**
	 * Inactivate member.
	 * 
	 * @param externalId
	 *            the external id
	 * @return the int
	 */
	public int inactivateMemberByExtId(String externalId);

	/**
	 * Sync all members.
	 * 
	 * @param externalId
	 *            the external id
	 * @return the int
	 */
	public int syncAllMembersByExtId(String externalId);

	/**
	 * Sync member.
	 * 
	 * @param externalId
	 *            the external id
	 * @param params
	 *            the params
	 * @return the int
	 */
	public int syncMemberByExtIdExt(String externalId,
		HashMap<String, String> params);

	/**
	 * Gets the ext id by email.
	 * 
	 * @param email
	 *            the email
	 * @param extId
	 *            the ext id
	 * @return the ext id by email
	 */
	public String getMemberExtIdByEmail(String email, String extId);

	/**
	 * Gets the ext id by login name.
	 * 
	 * @param loginName
	 *            the login name
	 * @return the ext id by login name
	 */
	public String getMemberExtIdByLogin(String loginName);

	/**
	 * Update member ext id by email.
	 * 
	 * @param email
	 *            the email
	 * @param extId
	 *            the ext id
	 */
	public void updateMemberExtIdByEmail(String email, String extId);

	/**
	 * Update member ext id by login name.
	 * 
	 * @param externalId
	 *            the external id
	 * @param loginName
	 *            the login name
	 */
	public void updateMemberExtIdByLoginName(String externalId,
		String loginName);

}
