/*
 * Answers a UserContentCommand by collecting, for the command's member, activities, blogs,
 * bookmarks, owned communities, files, forums and wikis from seven model services into one
 * UserContentCommandReturnValue. execute stores the command and a fresh return value in fields and
 * dispatches on the mode. The loaders then read the member from the command and write their lists
 * and error text into that shared return value. Each loader catches its own exceptions, so one
 * failing service does not stop the rest. Because this state lives in instance fields, one
 * instance must not run two commands at the same time.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BookmarksModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.shared.command.contentManage.UserContentCommand;
import de.ralbevia.connections.adminui.shared.command.contentManage.UserContentCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class UserContentCommandImpl implements Procedure<UserContentCommand, UserContentCommandReturnValue> {

	/**
	 * Set on every execute call and read by all loaders; neither is cleared after the call
	 * returns.
	 */
	private UserContentCommand command;
	private Log log = LogFactory.getLog(getClass());
	@Autowired
	private ActivitiesModelService activitiesModelService;
	private UserContentCommandReturnValue ret;
	@Autowired
	private BlogsModelService blogsModelService;
	@Autowired
	private BookmarksModelService bookmarksModelService;
	@Autowired @Qualifier("communitiesModelService")
	private CommunitiesModelService communitiesModelService;
	@Autowired
	private FilesModelService filesModelService;
	@Autowired
	private ForumModelService forumsModelService;
	@Autowired
	private WikisModelService wikisModelService;

	@Override
	public UserContentCommandReturnValue execute(UserContentCommand command)
			throws SharedException {
		// A new return value per call keeps lists and errors from an earlier execute on the same
		// instance out of this result.
		ret = new UserContentCommandReturnValue();
		this.command = command;
		switch (command.getMode()) {
			case UserContentCommand.MODE_LOAD_COMPLETECONTENT_ONEUSER:
				loadCompleteContentOneUser();
				
				break;
				
			// An unknown mode yields only an error message; every content list stays unset.
			default:
				ret.setErrorMessage("Don't know this command: " + command.getMode());
				break;
				
		}
		return ret;
	}
	
	
	
	
	/*
	 * Loads all activities, blogs, bookmarks, owned communities, files, forums and wikis of the command's member.
	 */
	private void loadCompleteContentOneUser() {
		MemberTO user = command.getMember();
		log.trace("entering " + user);
		
		try {
		
			// The member's toString() is the filter value for every service. A null member throws
			// here and is caught below, so the message reads "user null".
			String[][] filter = {{"memberNameEmail", user.toString()}};
			List<FilterTO> filters = createFilterList(filter);
			
			// The services take the sort differently: activities, blogs and communities take the
			// "ASC" string, bookmarks take a boolean derived from it, files take the column first
			// and then a boolean, and forums and wikis take a boolean.
			loadActivities(filters, "ASC", "name");
			
			// Each service gets a freshly built filter list, so any change one service makes to
			// its filters cannot reach the next call.
			filter = new String[][]{{"memberNameEmail", user.toString()}};
			filters = createFilterList(filter);
			loadBlogs(filters, "ASC", "name");
			
			filter = new String[][]{{"memberNameEmail", user.toString()}};
			filters = createFilterList(filter);
			loadBookmarks(filters, "ASC", "name");
			
			// Both pairs go into the same FilterTO parameter map, so the communities query is
			// filtered by member and by role "0" together.
			filter = new String[][]{{"memberNameEmail", user.toString()}, {"role", "0"}};
			filters = createFilterList(filter);
			loadCommunities(filters, "ASC", "name");
			
			filter = new String[][]{{"memberNameEmail", user.toString()}};
			List<FilterTO> filesFilters = createFilterList(filter);
			// Files are sorted by the member column rather than by name.
			loadFiles(filesFilters, "memberNameEmail", true);
			
			filter = new String[][]{{"memberNameEmail", user.toString()}};
			filters = createFilterList(filter);
			loadForums(filters, true, "name");
			
			filter = new String[][]{{"memberNameEmail", user.toString()}};
			filters = createFilterList(filter);
			loadWikis(filters, true, "name");
			
			
			
			// The guard avoids building the long string when trace is off; sizeOf reports a null
			// list as 0.
			if (log.isTraceEnabled())
				log.trace("loaded activities: " + sizeOf(ret.getActivities()) + ", blogs: " + sizeOf(ret.getBlogs()) + ", bookmarks: " + sizeOf(ret.getBookmarks()) + ", files: " + sizeOf(ret.getFiles()) + ", forums: " + sizeOf(ret.getForums()) + ", wikis: " + sizeOf(ret.getWikis()));
		} catch (Exception e) {
			// The loaders catch their own exceptions, so this handler sees only failures outside
			// them, such as a null member. setErrorMessage here replaces any text the loaders have
			// already appended.
			String error = "Could not load content of user " + user + ". Reason: " + e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(error);
		}
		log.trace("leaving");
	}
	
	/**
	 * The loaders share one pattern: the returned list is stored in ret even when it is null. A
	 * null list or an exception appends "<br>" and a message to the existing error text, so errors
	 * from several loaders accumulate in call order.
	 */
	private void loadActivities(List<FilterTO> filters, String sortOrder, String sortColumn) {
		log.trace("entering");
		try {
			List<ActivityTO> activities = activitiesModelService.getActivities(filters, new ArrayList<>(), 0, 0, sortOrder, sortColumn);
			ret.setActivities(activities);
			if (activities == null)
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not load activities.");
		} catch (Exception e) {
			String error = "Could not load activities. Reason: " + e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
		}
		log.trace("leaving");
	}

	private void loadBlogs(List<FilterTO> filters, String sortOrder, String sortColumn) {
		log.trace("entering");
		try {
			List<BlogTO> blogs = blogsModelService.getBlogs(filters, new ArrayList<>(), 0, 0, sortOrder, sortColumn);
			ret.setBlogs(blogs);
			if (blogs == null)
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not load blogs.");
		} catch (Exception e) {
			String error = "Could not load blogs. Reason: " + e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
		}
		log.trace("leaving");
	}
	
	private void loadBookmarks(List<FilterTO> filters, String sortOrder, String sortColumn) {
		log.trace("entering");
		try {
			// sortOrder must be non-null here. Any value other than "ASC" produces a false
			// ascending flag.
			List<BookmarkTO> bookmarks = bookmarksModelService.getBookmarks(filters, new ArrayList<>(), -1, -1, sortOrder.equals("ASC"), sortColumn);
			ret.setBookmarks(bookmarks);
			if (bookmarks == null)
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not load bookmarks.");
		} catch (Exception e) {
			String error =  "Could not load bookmarks. Reason: " + e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
		}
		log.trace("leaving");
	}
	
	private void loadCommunities(List<FilterTO> filters, String sortOrder, String sortColumn) {
		log.trace("entering");
		try {
			List<CommunityTO> communities = communitiesModelService.getCommunities(filters, new ArrayList<>(), 0, 0, sortOrder, sortColumn);
			ret.setCommunities(communities);
			if (communities == null)
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not load communities.");
		} catch (Exception e) {
			String error = "Could not load Communities. Reason: " + e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
		}
		log.trace("leaving");
	}

	private void loadFiles(List<FilterTO> filters, String sortColumn, boolean sortOrderAscending) {
		log.trace("entering");
		try {
			List<FileTO> files = filesModelService.getFiles(filters, 0, -1, sortColumn, sortOrderAscending);
			ret.setFiles(files);
			if (files == null)
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not load files.");
		} catch (Exception e) {
			String error = "Could not load Files. Reason: " + e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
		}
		log.trace("leaving");
	}
	
	private void loadForums(List<FilterTO> filters, boolean sortOrder, String sortColumn) {
		log.trace("entering");
		try {
			List<ForumTO> forums = forumsModelService.fetchForums(filters, new ArrayList<>(), 0, 0, sortOrder, sortColumn);
			ret.setForums(forums);
			if (forums == null)
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not load forums.");
		} catch (Exception e) {
			String error ="Could not load forums. Reason: " + e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
		}
		log.trace("leaving");
	}
	
	private void loadWikis(List<FilterTO> filters, boolean sortAsc, String sortColumn) {
		log.trace("entering");
		try {
			// Unlike activities and forums, wikis take no second list argument.
			List<WikiTO> wikis = wikisModelService.getWikis(filters, 0, 0, sortAsc, sortColumn);
			ret.setWikis(wikis);
			if (wikis == null)
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not load wikis.");
		} catch (Exception e) {
			String error ="Could not load wikis. Reason: " + e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
		}
		log.trace("leaving");
	}
	
	
	// Helper methods
	private static int sizeOf(List<?> list) {
		// Lets the trace line count a loader's null result without throwing.
		return list == null ? 0 : list.size();
	}

	/**
	 * Returns a list holding exactly one FilterTO whose map contains every key/value row. For
	 * example, {{"memberNameEmail", m}, {"role", "0"}} gives one filter with two parameters. A
	 * repeated key keeps its last value, and a row shorter than two entries throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private List<FilterTO> createFilterList(String[][] sets) {
		List<FilterTO> filters = new ArrayList<FilterTO>();
		
		FilterTO filter = new FilterTO();
		HashMap<String, String> parameters = new HashMap<String, String>();
		for (String[] s : sets)
			parameters.put(s[0], s[1]);
		
		filter.setParameters(parameters);
		filters.add(filter);
		return filters;
	}


}
