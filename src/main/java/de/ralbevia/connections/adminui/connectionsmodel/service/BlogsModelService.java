package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Normalizes access to blog features for any whitelabel implementation. Because it extends
 * AbstractDatabaseAccessService, every implementation must also supply the generic data-source
 * methods, such as executeQuery, executeNativeQuery, getFileReport and the JPQL name getters, not
 * just the blog methods declared here.
 */
public interface BlogsModelService extends AbstractDatabaseAccessService {

	/**
	 * Returns all blog id of a community
	 * 
	 * @param query
	 * @return
	 */
	public List<String> getBlogsDB(String query);

	/**
	 * Returns the tags of a blog
	 * 
	 * @param query
	 * @return
	 */
	public List<String> getBlogTags(String query);

	/**
	 * Returns the property "blog type" of a blog
	 * 
	 * @param propertyName
	 * @return
	 */
	public String getBlogProperty(String propertyName);
	
	/**
	 * Loads members of the blog with permission flags
	 * 
	 * @param oid
	 * @return
	 */
	public List<MemberTO> getBlogMembers(String oid);

	/**
	 * Fetch details of a blog incl. blog type name
	 * 
	 * @param blog
	 * @param includeExtendedDetails	whether to get extended details of the blog
	 * @return
	 */
	public BlogTO getBlogDetails(BlogTO blog, boolean includeExtendedDetails);

	/**
	 * 
	 * @param request
	 * @return A list of BlogTOs or subclasses
	 * @throws Exception 
	 */
	public List<AbstractTO> getBlogsForRequestParameters(HttpServletRequest request) throws Exception ;

	/**
	 * Returns the community UUID of a community blog
	 * 
	 * @param blogUuid
	 * @return
	 */
	public String getCommunityUuidForCommunityBlog(String blogUuid);

	/**
	 * Executes a static query 
	 * @param filters
	 * @param excludedIDs
	 * @return
	 */
	int getBlogsCount(List<FilterTO> filters, List<String> excludedIDs);
	
	/**
	 * Returns TOs for the specific item which are specified by the filter criteria.
	 * @param excludedIDs 
	 * 
	 * @return
	 * @throws Exception 
	 */
	public List<BlogTO> getBlogs(List<FilterTO> filters, List<String> excludedIDs, int start, int count, String asc, String orderBy) throws Exception;

	/**
	 * Fetches all blog pages for a blog along with the latest version and the corresponding user
	 * 
	 * @param replacementUrl
	 * @return
	 */
	public List<BlogTO> getPreviewForFixBrokenUrls(String replacementUrl);
	
	/**
	 * 
	 * @param blogUuid
	 * @return
	 * @throws Exception 
	 */
	public String getOrgId(String blogUuid) throws Exception;

	/**
	 * Returns the unique handle of a blog (used in URL)
	 * 
	 * @param handle
	 * @return
	 */
	public String getUniqueBlogHandle(String handle);

}
