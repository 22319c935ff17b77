package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.shared.to.BookmarkTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;

import java.util.List;

/**
 * Normalizes access to bookmark features. It extends AbstractDatabaseAccessService, so
 * implementations must also provide all the generic data-source methods, not just the three
 * bookmark methods declared below.
 */
public interface BookmarksModelService extends AbstractDatabaseAccessService {

	/**
	 * (Private) bookmarks of a user, i.e. not belonging to a community. 
	 * Grouped by user and filter criteria.
	 * 
	 * @param like
	 */
	public List<String> getBookmarksDB(String like);
	/**
	 * Returns TOs for the specific item which are specified by the filter criteria.
	 * @param excludeIDs May be null or empty
	 * @param sortOrder 
	 * 
	 * @return
	 * @throws Exception 
	 */
	public List<BookmarkTO> getBookmarks(List<FilterTO> filters, List<String> excludeIDs, int start, int count, boolean sortAscending, String sortOrder) throws Exception;
	/**
	 * Counts the bookmarks matching the given filters.
	 * 
	 * @param filters The list of filters
	 * @param excludeIDs May be null or empty
	 * @return The # of matching bookmarks
	 */
	int countBookmarks(List<FilterTO> filters, List<String> excludeIDs);
	
	/**
	 * Returns a list of all URLs of a bookmark.
	 * 
	 * @param like
	 * @return
	 */
	List<String> getBookmarkUrls(String like);


}
