package de.ralbevia.connections.adminui.service.activities;

import java.util.HashMap;

/**
 * The Interface ActivitiesMemberServiceMBeanService.
 */
public interface ActivitiesMemberServiceMBeanService {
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
}
