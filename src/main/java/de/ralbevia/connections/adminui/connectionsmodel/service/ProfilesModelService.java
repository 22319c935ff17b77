package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.shared.to.DuplicateTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberAllPropertiesTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Normalizes access to all profile features to be provided by any whitelabel implementations.
 *
 */
public interface ProfilesModelService{

	/**
	 * Returns the People DB user count
	 * @param alsoCountExternalUsers Whether external users are counted too
	 * 
	 * @return Number of all members in the People DB
	 */
	public int getPeopleDBUserCount(boolean alsoCountExternalUsers);

	/**
	 * Returns the user details as list
	 * @param isExact 
	 * 
	 * @return The user details SELECT statement
	 */
	public List<String> getUserDetails(String param, String value, boolean isExact);

	/**
	 * Gets all users for a list of UUIDs
	 * 
	 * @param ids
	 * @return
	 */
	public List<MemberTO> getUsers(final List<String> ids);

	/**
	 * Returns the user status in a feature for introduction into the UserTO
	 * 
	 * @param user
	 * @return
	 */
	public String getUserStatusInFeature(MemberTO user, String feature);

	/**
	 * Finds a list of users in a feature.
	 * 
	 * @param user
	 * @return
	 */
	public List<MemberTO> getUsersInFeature(MemberTO user, String feature);

	/**
	 * Look up a list of users matching filters
	 * @param isIntersection 
	 * 
	 * @param tags Must not be empty when calling this method
	 * @return A list of GUIDs of members matching(!) the given 
	 */
	public List<String> getUsersByTags(List<String> tags, boolean isIntersection);

	/**
	 * Get all Tags of an entity
	 * 
	 * @param like
	 * @param typeahead	Whether to cap the result for a typeahead
	 * @return	The tag list 
	 */
	public List<String> getTags(String like, boolean typeahead);
	
	/**
	 * Get all Tags of an entity including their count of taggers. 
	 * 
	 * @param userUuid The user UUID
	 * @return	The tag list 
	 * 
	 */
	public List<TagTO> getAllTagsForUser(String userUuid);

	/**
	 * Get all users (GUIDs) who tagged a user with a certain tag
	 * 
	 * @param tag
	 * @param userId
	 * @return
	 */
	public List<String> getTaggers(String tag, String userId);

	/**
	 * Lists all GUIDS adhering to the community's filter criteria. Inactive users are not included.
	 * 
	 * @param query	The name or email pattern to look for
	 * @param addExternal Whether external users shall be listed too
	 * 
	 * @return a list of user UUIDs matching the filters
	 **/
	public ArrayList<String> getMembersDB(String query, boolean addExternal);
	
	/**
	 * Return all unique login names contained in the set of input filters. Variable 
	 * identifier is used here to be re-used for UID and email search. Optional parameter to
	 * potentially filter by community.
	 * 
	 * @param like The login pattern to look for
	 * @param noExternalUsers	If true external users are left out of the resulting list
	 * @return a list of unique login names matching the filters
	 */
	public List<String> getLogins(String like, boolean noExternalUsers);
	
	/**
	 * Return all unique GUIDs contained in the set of input filters. Variable identifier is 
	 * used here to be re-used for UID and email search. Optional parameter to potentially 
	 * filter by community. Differentiate between getLogins since the return refers to OIDs!
	 * 
	 * @param like The UID pattern to look for
	 * @param noExternalUsers Whether external users shall be left out of the search
	 * @return a list of unique GUIDs matching the filters of the variable set
	 */
	public List<String> getUids(String like, boolean noExternalUsers);
	
	/**
	 * Return all unique email addresses contained in the set of input filters. Variable 
	 * identifier is used here to be re-used for UID and email search. Optional parameter to
	 * potentially filter by community.
	 * 
	 * @param like The email pattern to look for
	 * @param noExternalUsers Whether external users shall be left out of the search
	 * @return a list of unique email addresses matching the filters of the variable set
	 */
	public List<String> getEmails(String like, boolean noExternalUsers);

	/**
	 * Gets profile-types used by the user.
	 * 
	 * @return
	 */
	public List<String> getProfileTypesSetting();

	/**
	 * Checks the properties for uniqueness and returns details of all duplicates
	 * 
	 * @param props
	 * @return
	 */
	public List<DuplicateTO> checkForDuplicates(MemberTO props);

	/**
	 * Deletes a login from a feature. If login is blank then all of the user's logins are deleted
	 * @param feature
	 * @param guid
	 * @param login
	 * @return
	 */
	public String deleteLoginFromFeature(String feature, String guid, String login);

	
	/**
	 * Retrieves the display name of a certain member
	 * @param loggedInUser
	 * @return
	 * @throws Exception 
	 */
	public String getMemberDisplayName(String loggedInUser) throws Exception;

	/**
	 * Returns TOs for the specific item which are specified by the filter criteria.
	 * 
	 * @param filters
	 * @param excludedIDs
	 * @return
	 * @throws Exception 
	 */
	public List<MemberTO> getUsers(List<FilterTO> filters, List<String> excludedIDs, int start, int maxResults, String asc, String orderBy) throws Exception;

	/**
	 * Contains user count for all tabs
	 * @param filters
	 * @param excludedIDs
	 * @return
	 */
	public int getUserCount(List<FilterTO> filters, List<String> excludedIDs);

	/**
	 * Sum of user count in the given features
	 * @param features
	 * @return
	 * @throws Exception 
	 */
	public String getUserCountInFeatures(List<String> features) throws Exception;
	
	
	/**
	 * Compares two lists of logins. reporting missing logins which do not lead to a user
	 * 
	 * @param profilesToCheck
	 * @return
	 * @throws Exception 
	 */
	public Set<String[]> getBrokenLoginUsers(List<MemberTO> profilesToCheck) throws Exception;

	
	/**
	 * Get list of users matching the provided GUIDs. Fallback has been implemented in case no 
	 * preferred names or display names are set.
	 * 
	 * @param guids
	 * @return
	 */
	public List<MemberTO> getUsersFromGuids(List<String> guids);
	
	/**
	 * Tests the JPA datasource with a query to ensure its availability.
	 * 
	 * @return
	 * @throws Exception 
	 */
	public boolean testOpenJPAAccess() throws Exception;
	
	/**
	 * Returns the corresponding database access service for the given feature such as {@code Feature.FILES}
	 * 
	 * @param feature
	 * @return
	 */
	public AbstractDatabaseAccessService getDatabaseService(String feature);
	
	/**
	 * Get list of users matching the provided UIDs. Fallback has been implemented in case no 
	 * preferred names or display names are set.
	 * 
	 * @param uids
	 * @return
	 */
	public List<MemberTO> getUsersFromUids(List<String> uids);

	
	/**
	 * Fetches the details for a given user with this GUID 
	 * 
	 * @param guid
	 * @return the details as a MemberTO
	 */
	public MemberTO getUserFromGuid(String guid);
	
	/**
	 * Executes a "sql" query or command.
	 * 
	 * @param query The query to be executed
	 * @return a List of results
	 */
	public List executeQuery(String query);
	
	/**
	 * Executes a Native SQL query.
	 * 
	 * @param toResult
	 * @param query
	 * @return
	 */
	public <T> List<T> executeNativeQuery(Class<T> toResult, String query);
	
	/**
	 * Get inactive user account
	 * 
	 * @param feature
	 * @param allProfGuids
	 * @return
	 */
	public List<MemberTO> getFeatureUsersInactive(String feature, String allProfGuids);
	
	
	/**
	 * Get inactive user account
	 * 
	 * @param feature
	 * @param mails
	 * @return
	 */
	public List<MemberTO> getFeatureUsersFromEmail(String feature, String mails);

	/**
	 * Get duplicate GUIDs from a feature
	 * 
	 * @param feature
	 * @param guids
	 * @return
	 */
	public List<MemberTO> getFeatureDuplicateGUIDs(String feature, String guids);
	
	/**
	 * Get list of users matching the provided email addresses. Fallback has been implemented in case no 
	 * preferred names or display names are set.
	 * 
	 * @param emailaddresses
	 * @return
	 */
	public List<MemberTO> getUsersFromEmails(List<String> emailaddresses);

	/**
	 * Returns users with all attributes set.
	 * 
	 * @param listOfFilters
	 * @return
	 */
	public List<MemberAllPropertiesTO> getUsersWithAllProperties(List<FilterTO> listOfFilters);
	
	/**
	 * Static conversion method to get a diff of changes for converting into or from local user
	 * 
	 * @param guid
	 * @param diff
	 */
	void makeExternalUserToInternal(String guid, PrintWriter diff) throws Exception;
}
