package de.ralbevia.connections.adminui.service.activities;

import com.ibm.openactivities.exception.OpenActivitiesException;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The Interface MemberServiceMBeanService.
 */
public interface MemberServiceMBeanService extends AbstractJMXService {

	/**
	 * Interface fields are implicitly public, static and final, so these constants cannot be
	 * reassigned even though final is not written. Each value is a plain, case-sensitive string.
	 */
	public static String MEMBER_ID = "memberId";
	public static String DISPLAY_NAME = "displayName";
	/**
	 * The constant is named E_MAIL, but its value is "email" with no underscore.
	 */
	public static String E_MAIL = "email";
	/**
	 * MEMBER_EXID holds "externalId", which matches the externalId parameter name used elsewhere
	 * in these services.
	 */
	public static String MEMBER_EXID = "externalId";
	public static String STATIC_PROFILE = "staticProfile";
	/**
	 * MEMBER_TYPE and MEMBER_TYPE_INT are two different strings. "memberTypeInt" is not derived
	 * from "memberType" at run time.
	 */
	public static String MEMBER_TYPE = "memberType";
	public static String MEMBER_TYPE_INT = "memberTypeInt";
	/**
	 * The three member type values are lowercase, so a String.equals check against "Group" or
	 * "PERSON" will not match them.
	 */
	public static String MEMBER_TYPE_GROUP = "group";
	public static String MEMBER_TYPE_PERSON = "person";
	public static String MEMBER_TYPE_UNKNOWN = "unknown";
	/** The Constant MEMBER_PROFILE. */
	public static String MEMBER_PROFILE = "memberProfile";

	/**
	 * Fetch communities by name.
	 *
	 * @param name
	 *            the name
	 * @return the vector
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	@SuppressWarnings({ "rawtypes" })
	public Vector fetchCommunitiesByName(String name)
			throws OpenActivitiesException;

	/**
	 * Fetch members.
	 *
	 * @param communityId
	 *            the community id
	 * @return the vector
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	@SuppressWarnings({ "rawtypes" })
	public Vector fetchMembers(String communityId)
			throws OpenActivitiesException;

	/**
	 * Fetch Member by Id.
	 *
	 * @param memberId
	 *            the member id
	 * @return the hashtable
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	@SuppressWarnings({ "rawtypes" })
	public Hashtable fetchMemberById(String memberId)
			throws OpenActivitiesException;

	/**
	 * Fetch Member by external Id.
	 *
	 * @param extId
	 *            the ext id
	 * @return the hashtable
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	@SuppressWarnings({ "rawtypes" })
	public Hashtable fetchMemberByExtId(String extId)
			throws OpenActivitiesException;

	/**
	 * Fetch Member by Email.
	 *
	 * @param email
	 *            the email
	 * @return the hashtable
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	@SuppressWarnings({ "rawtypes" })
	public Hashtable fetchMemberByEmail(String email)
			throws OpenActivitiesException;

	/**
	 * Fetch Member by login name.
	 *
	 * @param loginName
	 *            the login name
	 * @return the hashtable
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	@SuppressWarnings({ "rawtypes" })
	public Hashtable fetchMemberByLoginName(String loginName)
			throws OpenActivitiesException;

	/**
	 * Fetch Member by name.
	 *
	 * @param name
	 *            the name
	 * @return the hashtable
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	@SuppressWarnings({ "rawtypes" })
	public Hashtable fetchMemberByName(String name)
			throws OpenActivitiesException;

	/**
	 * Update member profile.
	 *
	 * @param member
	 *            the member
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	@SuppressWarnings({ "rawtypes" })
	public void updateMember(Hashtable member) throws OpenActivitiesException;

	/**
	 * Sync ExtId of all members.
	 *
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	public void syncAllMemberExtIds() throws OpenActivitiesException;

	/**
	 * Sync ExtId of all members that match the specified pattern.
	 *
	 * @param patternString
	 *            the pattern string
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	public void syncBatchMemberExtIds(String patternString)
			throws OpenActivitiesException;

	/**
	 * Sync ExtId of a member.
	 *
	 * @param memberId
	 *            the member id
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	public void syncMemberExtId(String memberId)
			throws OpenActivitiesException;

	/**
	 * Sync ExtId and LoginId of all members that match the specified
	 * pattern string.
	 *
	 * @param patternString
	 *            the pattern string
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	public void syncBatchMemberExtIdsByLoginName(String patternString)
			throws OpenActivitiesException;

	/**
	 * Sync ExtId and LoginId of the specified member.
	 *
	 * @param id
	 *            the id
	 * @throws OpenActivitiesException
	 *             the open activities exception
	 */
	public void syncMemberExtIdByLoginName(String id)
			throws OpenActivitiesException;

}
