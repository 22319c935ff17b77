/*
 * Declares forum member operations, each able to throw ForumException. They cover finding
 * communities by name or members by login, and reading one member as a raw Hashtable by id,
 * external id, email, login name or full name. They also cover writing a member back, setting an
 * external id, and syncing external ids for all members, a batch or a single member, keyed by
 * external id or login name.
 */
package de.ralbevia.connections.adminui.service.forum;

import com.ibm.lconn.forum.exception.ForumException;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Hashtable;
import java.util.Vector;

public interface ForumMemberServiceMBeanService extends AbstractJMXService {
	
	/**
	 * Interface fields are implicitly public, static and final, so these string constants are
	 * shared by every implementing class and can be used there without qualification.
	 */
	public static final String MEMBER_ID = "memberId";
	public static final String DISPLAY_NAME = "displayName";
	public static final String E_MAIL = "email";
	public static final String MEMBER_EXID = "externalId";
	public static final String STATIC_PROFILE = "staticProfile";
	public static final String MEMBER_TYPE = "memberType";
	public static final String MEMBER_TYPE_INT = "memberTypeInt";
	/**
	 * These three hold plain words, while the constants above hold camel-case names.
	 */
	public static final String MEMBER_TYPE_GROUP = "group";
	public static final String MEMBER_TYPE_PERSON = "person";
	public static final String MEMBER_TYPE_UNKNOWN = "unknown";
	public static final String MEMBER_PROFILE = "memberProfile";

    public Vector fetchCommunitiesByName(String community) throws ForumException;

	public Vector fetchMembers(String loginId) throws ForumException;

	public Hashtable fetchMemberById(String memberId) throws ForumException;

	public Hashtable fetchMemberByExtId(String extId) throws ForumException;

	public Hashtable fetchMemberByEmail(String eMail) throws ForumException;

	public Hashtable fetchMemberByLoginName(String loginName) throws ForumException;

	public Hashtable fetchMemberByName(String fullName) throws ForumException;

   /**
    * Takes a raw Hashtable, the same type the fetchMemberBy methods return, so a fetched member's
    * table can be passed straight back.
    */
   public void updateMember(Hashtable member) throws ForumException;

   public void updateMemberExtId(String memberId, String extId) throws ForumException;

   /**
    * The sync methods come in three scopes: every member, a batch for a given value, or one
    * member. The batch and single forms each exist once for external id and once for login name.
    */
   public void syncAllMemberExtIds() throws ForumException;

   public void syncBatchMemberExtIds(String extId) throws ForumException;

   public void syncMemberExtId(String extId) throws ForumException;

   public void syncBatchMemberExtIdsByLoginName(String loginName) throws ForumException;

   public void syncMemberExtIdByLoginName(String loginName) throws ForumException;

}
