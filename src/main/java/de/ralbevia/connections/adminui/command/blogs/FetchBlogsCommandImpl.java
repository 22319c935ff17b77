/*
 * Fetches blogs for the admin UI in one of two ways. If the command names a blog, its details are
 * loaded. Otherwise, if filters are set, a filtered, sorted page is loaded together with the total
 * matching count. The return value always gets a list, which may be empty.
 */
package de.ralbevia.connections.adminui.command.blogs;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.shared.command.blogs.FetchBlogsCommand;
import de.ralbevia.connections.adminui.shared.command.blogs.FetchBlogsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class FetchBlogsCommandImpl implements Procedure<FetchBlogsCommand, FetchBlogsCommandReturnValue> {
	@Autowired
	private BlogsModelService blogsModelService;

	private Log log = LogFactory.getLog(getClass());

	@Override
	public FetchBlogsCommandReturnValue execute(FetchBlogsCommand c) throws SharedException {
		log.trace("entering execute ");
		FetchBlogsCommandReturnValue result = new FetchBlogsCommandReturnValue();
		List<BlogTO> blogs = new ArrayList<BlogTO>();
		try {
			// A named details blog takes precedence: filters are then ignored and totalRows is not
			// set.
			if (c.getDetailsBlog() != null) {
				blogs.add(blogsModelService.getBlogDetails(c.getDetailsBlog(), false));
			} else if (c.getFilters() != null) {
				result.setTotalRows(blogsModelService.getBlogsCount(c.getFilters(), c.getExcludeIDs()));
				// The count runs before the page. The sort flag becomes "asc" for true and "desc"
				// for false.
				blogs.addAll(blogsModelService.getBlogs(c.getFilters(), c.getExcludeIDs(), c.getStart(), c.getPageSize(), c.isSortAscending() ? "asc" : "desc", c.getSortOrder()));
			}
		} catch (Exception e) {
			// Errors are logged and passed on to the caller in the result's error message.
			log.error(e.getMessage(), e);
			result.setErrorMessage("Could not fetch blogs: " + e.getMessage());
		}
		log.trace("leaving execute : " + blogs);
		// The list is set even after an exception. For example, if the count succeeded but
		// getBlogs threw, the caller gets totalRows together with an empty list.
		result.setFeatures(blogs);
		return result;
	}

}
