package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Normalizes access to all Activities features to be provided by any whitelabel implementations.
 *
 */
public interface ActivitiesModelService extends AbstractDatabaseAccessService {

	/**
	 * Returns the activity UUIDs of a community.
	 * 
	 * @param query	the activity name pattern to look for
	 * @return	list of activity UUIDs
	 */
	public List<String> getActivitiesDB(String query);
	
	/**
	 * Finds all members of an activity.
	 * 
	 * @param activityUuid	the UUID of the activity to query
	 * @return	list of MemberTO of the activity
	 */
	public List<MemberTO> getMembersForActivity(String activityUuid);
	
	/**
	 * Finds all tag names that are associated with an activity.
	 * 
	 * @param like	the tag name pattern to look for
	 * @return	the tag names as list of String
	 */
	public List<String> getActivityTags(String like);
	
	/**
	 * 
	 * @return true if the bootstrap ports are open
	 */
	public boolean checkBootstrapPorts();
	
	/**
	 * Returns all tags associated with an activity.
	 * 
	 * @param activityUuid	the UUID of the activity to query
	 * @return	list of TagTO
	 */
	List<TagTO> getTagsForActivity(String activityUuid);
	
	/**
	 * 
	 * @param activityUuid	the UUID of the activity to query
	 * @return	the names of all members of an activity as List of String
	 */
	List<String> getMemberNamesForActivity(String activityUuid);
	
	/**
	 * Returns a list of nodes that belong to an activity
	 * 
	 * @param activity	the TO containing the activity's UUID
	 */
	List<ActivityNodeTO> getActivityChildren(ActivityTO activity);

	/**
	 * Extracts the activities from the request parameters and returns it.
	 * 
	 * @param request
	 * @return
	 * @throws Exception 
	 */
	public List getActivitiesForRequestParameters(HttpServletRequest request) throws Exception ;
	
	/**
	 * Returns count of activities depending on filters and tags.
	 * 
	 * @param filters
	 * @param exceptions
	 * @return
	 */
	public int getActivitiesCount(List<FilterTO> filters, List<String> exceptions);

	/**
	 * Returns activities depending on the given filters and tags.
	 * 
	 * @param filters
	 * @param exceptions
	 * @param start
	 * @param maxResults
	 * @param order 
	 * @param sortingColumnName 
	 * @return
	 */
	public List<ActivityTO> getActivities(List<FilterTO> filters, List<String> exceptions, int start, int maxResults, String order, String sortingColumnName) throws Exception;
	
	/**
	 * Finds the whole data set of an activity.
	 * 
	 * @param activityUuid the UUID of the activity to query
	 * @return the result of all data sources as one populated ActivityTO 
	 */
	ActivityTO getActivityDetails(String activityUuid);
	
	/**
	 * Returns the ActivityNodeTO's file contents as a byte array.
	 * 
	 * @param node the node to query
	 * @return the content of the ActivityNodeTO
	 * @throws IOException 
	 */
	byte[] loadActivityNodeContent(ActivityNodeTO node) throws FileNotFoundException, IOException;

	/**
	 * Static conversion method to get a diff of changes for converting into or from local user
	 * 
	 * @param activity
	 * @param execDiff
	 * @return	success status
	 */
	String convertInternalActivityToExternal(ActivityTO activity, PrintWriter execDiff);

	/**
	 * Looks up the member for the given UUID. ForumModelService declares a method with the same
	 * name that throws Exception, but this one declares no checked exception. Implementations
	 * therefore have to handle lookup failures themselves and report them through the returned
	 * MemberTO, or null, or an unchecked exception. A class that implements both interfaces must
	 * satisfy this stricter signature, so its single method cannot throw a checked exception.
	 */
	MemberTO getUserFromUUID(String authorUuid);
	
}
