package de.ralbevia.connections.adminui.service.blogs;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.List;
import java.util.Map;

/**
 * deleteBatchWeblogs takes all blog ids in one String and returns a raw List.
 */
public interface BlogsAdminMBeanService extends AbstractJMXService {

	/**
	 * Interface fields are final, so DEFAULT_ORGID is always null. Passing it as orgId passes
	 * null.
	 */
	public static final String DEFAULT_ORGID = null;



	/**
	 * Export the IDs of blogs within a specified date range.
	 * 
	 * @param start
	 *            the start date for the date range of blogs to retrieve
	 * @param end
	 *            the end date for the date range of blogs to retrieve
	 * @param option
	 *            the date field used to filter the results
	 * @param format
	 *            the format used to export the results
	 *            
	 * @return the IDs of reported blogs
     *
	 */
	public String exportSyncedResourceInfo(String start, String end, String option, String format);


	/**
	 * Delete the specified Blog
	 * @param blogId the ID of the blog
	 * @param orgId the ID of the organization
	 * @return the message indicating the result of the delete operation
	 */
	public String deleteWeblog(String blogId, String orgId);

	/**
	 * Delete the specified blogs
	 * @param blogIds the blogs to be deleted
	 * @param orgId the ID of the organization
	 * @return the result list
     */
	public List deleteBatchWeblogs(String blogIds, String orgId);

	/**
	 * Unlike the delete methods, this method takes no orgId.
	 */
	public String renameWeblogHandle(String blogId, String oldHandle, String newHandle);

	/**
	 * Replace URLs in the blog entries of the specified site.
	 * @param siteId the site whose blogs should be checked
	 * @param orgId the ID of the organization
	 * @param newHandle the map consisting of URL values to be replaced
	 * @param blogAPIHost the blog API host
	 */
	public String fixBrokenUrls(String siteId, String orgId, Map<String, String> newHandle, String blogAPIHost);

	/**
	 * This method takes an entry id, not a blog id.
	 */
	public String deleteIdeationWidget(String entryId, String orgId);




}
