package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.shared.exception.CreationException;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.ManageTaskTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityStatusUpdateTO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Normalizes access to HomePage features from any whitelabel implementation 
 *
 */
public interface HomepageModelService extends AbstractDatabaseAccessService{

	/**
	 * Fetch via DB the task group names and the names of their tasks
	 * 
	 * @return An Arraylist containing the manage task group name as ManageTaskTO and the related task names as Strings
	 */
	public ArrayList<ManageTaskTO> getManageTasksDB(String filter);
	
	/**
	 * Fetch via DB the task group names
	 * 
	 * @return A List containing the manage task group names as Strings
	 */
	public List<String> getManageTaskNameDB() ;

	/**
	 * Fetches anything ready to show on homepage for member oid
	 * 
	 * @param filter
	 * @return
	 */
	public List<WidgetTO> getWidgets(FilterTO filter);

	/**
	 * Call the handling to fix duplicates
	 * 
	 * @param guid
	 * @param mail
	 * @param out
	 * @throws NotFoundException
	 * @throws CreationException
	 * @throws IOException
	 */
	public void fixDuplicateGUID(String guid, String mail, PrintWriter out) throws NotFoundException, CreationException, IOException;

	/**
	 * Retrieves the currently active search node to construct issue report text
	 * 
	 * @return
	 */
	public String getCurrentlyActiveSearchNode();
	
	/**
	 * Converts a community from an external one to an internal one. Changes values directly in the database
	 * according to the current selected flow.
	 * 
	 * @param member The user Entity
	 * @param diff
	 * @return	the data source access result
	 */
	public String convertInternalCommunityToExternal(MemberTO member, PrintWriter diff);
	
	/**
	 * Loads the community status updates passed to the given user
	 * 
	 * @param statusUpdateWidgetId 
	 * @param communityUuid 
	 * @return
	 */
	public List<CommunityStatusUpdateTO> getCommunityStatusUpdates(String statusUpdateWidgetId, String communityUuid);

	/**
	 * Returns the time (in milliseconds since epoche) of the most recent status update for a 
	 * community.
	 * 
	 * @param communityUuid	The community's UUID
	 * @return				The date
	 */
	public long getMostRecentUpdateDateForCommunity(String communityUuid);
}
