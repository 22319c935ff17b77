package de.ralbevia.connections.adminui.service.blogs;

import com.ibm.ilel.seedlist.retriever.connections.blogs.data.BlogsDataSourceException;
import com.ibm.ilel.seedlist.retriever.connections.blogs.data.BlogsEntry;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Date;

/**
 * The Interface SeedlistServiceMBeanService.
 */
public interface SeedlistServiceMBeanService extends AbstractJMXService {

	/**
	 * Gets number of entries in the system
	 * 
	 * @param since
	 *            the since
	 * @return the number of entries
	 * @throws BlogsDataSourceException
	 *             the blogs data source exception
	 */
	int getNumberOfBlogsEntries(Date since) throws BlogsDataSourceException;

	/**
	 * Gets Blogs entries in the system (paged)
	 * 
	 * @param since
	 *            the since
	 * @param offset
	 *            the offset
	 * @param limit
	 *            the limit
	 * @return the Blogs entries
	 * @throws BlogsDataSourceException
	 *             the blogs data source exception
	 */
	BlogsEntry[] getBlogsEntries(Date since, int offset, int limit)
			throws BlogsDataSourceException;

	/**
	 * Gets the blogs entry.
	 * 
	 * @param orgId
	 *            the org id
	 * @param entryId
	 *            the entry id
	 * @return the blogs entry
	 * @throws BlogsDataSourceException
	 *             the blogs data source exception
	 */
	public BlogsEntry getBlogsEntry(String orgId, String entryId)
			throws BlogsDataSourceException;

}
