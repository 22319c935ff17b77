package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Normalizes access to all Forum features to be provided by any whitelabel implementations.
 *
 */
public interface ForumModelService extends AbstractDatabaseAccessService {

	/**
	 * 
	 * Feature: Forum
	 * Find all forums of a community
	 * 
	 * @param query the forum name pattern to look for
	 * @return a list of forums
	 */
	public List<String> getForumNames(String query, String state, String type);

	/**
	 * Returns forum topics for filters and tags.
	 * 
	 * @param request
	 * @return
	 * @throws Exception 
	 */
	public List<ForumTO> getForumsForRequestParameters(HttpServletRequest request) throws Exception;
	
	/**
	 * Returns TOs for the specific item which are specified by the filter criteria.
	 * 
	 * @param filters
	 * @param excludedIDs 
	 * @param sortingColumn 
	 * @param order 
	 * 
	 * @return
	 * @throws Exception 
	 */
	public List<ForumTO> fetchForums(List<FilterTO> filters, List<String> excludedIDs, int first, int maxResults, boolean order, String sortingColumn) throws Exception;

	/**
	 * Returns the count of forums that match the given filters and tags.
	 * 
	 * @param filters
	 * @param excludedIDs
	 * @return
	 */
	public int getForumsCount(List<FilterTO> filters, List<String> excludedIDs);
	
	/**
	 * It is very difficult to find a distinct forum topic by UUID since there are no UUIDs for old topics.
	 * In case of forum replies it is easy since they have UUIDs.
	 * 
	 * @param oid the forum topic UUID
	 * @return	the Forum TO or null
	 * @throws Exception 
	 */
	public ForumTO findForumByUuid(String oid) throws Exception;
	
	/**
	 * Undeletes a forum reply
	 * 
	 * @param oid the reply
	 * @return
	 */
	public String undeleteForumReply(String oid);
	
	/**
	 * Returns a list of all forums belonging to a community.
	 * 
	 * @param community
	 * @return
	 * @throws Exception 
	 */
	public List<ForumGeneralTO> getForumsForCommunity(CommunityTO community) throws Exception;
	
	/**
	 * Returns a more detailed TO of a given forum TO.
	 * 
	 * @param forumUuid
	 * @param attachments 
	 * @return
	 * @throws Exception 
	 */
	public ForumGeneralTO loadCompleteForum(String forumUuid, boolean attachments) throws Exception;
	
	/**
	 * Initializes the single answers of a forum.
	 * 
	 * @param forum
	 * @param from
	 * @param count
	 * @return
	 */
	public List<ForumTO> loadChildren(ForumTO forum, int from, int count);

	/**
	 * Looks up certain details of the forum TO and puts them into the TO.
	 * This depends on which layer is used: Get corresponding forum TO with correct details. 
	 * 
	 * @param forum
	 * @return
	 * @throws Exception 
	 */
	public ForumTO loadDetailsOfForumTO(ForumTO forum) throws Exception;

	/**
	 * Gets user from UUID
	 * 
	 * @param uuid
	 * @return
	 * @throws Exception 
	 */
	public MemberTO getUserFromUUID(String uuid) throws Exception;
}
