/*
 * Serves admin-UI downloads over Spring MVC: each mapped handler loads a list of transfer objects
 * and passes it to createCSVFile, which writes a tab-separated attachment whose header row comes
 * from the first item. Most list exports go through getListFromModelService, which builds filters
 * from the request, picks a model service by feature key and records progress messages under the
 * request's "username" parameter; createCSVFile adds a writing message and calls
 * ProgressState.finish only on success. Member exports wrap each parent object with each of its
 * members in MemberWithTO, giving one row per pair. exportBrokenWikiPages writes an HTML page
 * instead. Failures are logged and answered with status 500.
 */
package de.ralbevia.connections.adminui.servlets;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.background.BackgroundDAO;
import de.ralbevia.connections.adminui.background.CopyWikiPagesBackgroundProcess;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BookmarksModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.LoadService;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.files.FileVersionTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ExportController {

	/**
	 * Used both to URL-decode the "filters" parameter and as the response character encoding.
	 */
	private static final String ENCODING = "UTF-8";

	@Autowired
	private ApplicationModelService applicationModelService;

	@Autowired
	private ActivitiesModelService activitiesModelService;

	/**
	 * Two beans of the same type are told apart by qualifier; getCommunitiesModelService picks
	 * between them depending on whether a cloudViewId was sent.
	 */
	@Autowired
	@Qualifier("communitiesModelService")
	private CommunitiesModelService communitiesModelService;

	@Autowired
	@Qualifier("cloudCommunitiesModelService")
	private CommunitiesModelService cloudCommunitiesModelService;

	@Autowired
	private LoadService loadService;

	@Autowired
	private BlogsModelService blogsModelService;

	@Autowired
	private BookmarksModelService bookmarksModelService;

	@Autowired
	private WikisModelService wikisModelService;

	@Autowired
	private FilesModelService filesModelService;

	@Autowired
	private ForumModelService forumsModelService;

	@Autowired
	private ProfilesModelService profilesModelService;

	@Autowired
	private BackgroundProcessService backgroundProcessService;

	@Autowired
	private BackgroundDAO backgroundDAO;

	@Autowired
	private CommandDispatcherService commandService;

	Convertor convertor = new Convertor();

	private Log log = LogFactory.getLog(getClass());

	/**
	 * Maps a feature key to one model-service call, always sorted by "name", and returns the
	 * results as one flat list. An unknown key is only logged, so the list comes back empty and
	 * createCSVFile writes "empty". The numeric paging arguments differ per service (0,0 or -1,-1
	 * or 0,-1) and must be kept per call when editing. An exception from a service propagates to
	 * the handler, which answers 500 without reaching ProgressState.finish.
	 */
	private ArrayList<AbstractTO> getListFromModelService(String feature,
			HttpServletRequest request,
			String cloudViewId
			) throws Exception {

		// The first message of a list export uses set; every later step here and in createCSVFile
		// uses add.
		ProgressState.setProgressMessage(getUser(request), "Loading data from DB...");

		List<FilterTO> filters = getFiltersFromRequest(request);

		ArrayList<AbstractTO> ret = new ArrayList<AbstractTO>();
		if (feature.equals("activities")) {
			ret.addAll(activitiesModelService
					.getActivities(filters, new ArrayList<String>(), 0, 0,
							"ASC", "name"));
		} else if (feature.equals("blogs")) {
			ret.addAll(blogsModelService.getBlogs(filters,
					new ArrayList<String>(), 0, 0, "ASC", "name"));
		} else if (feature.equals("dogear")) {
			ret.addAll(bookmarksModelService.getBookmarks(filters,
					new ArrayList<String>(), -1, -1, true, "name"));
		} else if (feature.equals("communities")) {
			// The local variable shadows the field; it is the cloud bean with its view id already
			// set when cloudViewId is non-null.
			CommunitiesModelService communitiesModelService = getCommunitiesModelService(cloudViewId);
			ret.addAll(communitiesModelService.getCommunities(filters,
					new ArrayList<String>(), 0, 0, "ASC", "name"));
		} else if (feature.equals("files")) {
			ret.addAll(filesModelService.getFiles(filters, 0, -1, "name", true));
		} else if (feature.equals("fileLibraries")) {
			ret.addAll(filesModelService.getLibraries(filters,
					new ArrayList<String>(), 0, 0, "ASC", "name", false));
		} else if (feature.equals("folders")) {
			ret.addAll(filesModelService.getFolders(filters,
					0, 0, true, "name"));
		} else if (feature.equals("forum")) {
			ret.addAll(forumsModelService.fetchForums(filters,
					new ArrayList<String>(), 0, 0, true, "name"));
		} else if (feature.equals("wikis")) {
			ret.addAll(wikisModelService.getWikis(filters, 0, 0, true, "name"));
		} else if (feature.equals("profiles")) {
			ret.addAll(profilesModelService.getUsers(filters,
					new ArrayList<String>(), 0, -1, "ASC", "name"));
		} else if (feature.equals("profilesAllProps")) {
			ret.addAll(profilesModelService.getUsersWithAllProperties(filters));
		} else {
			log.info("Unknown feature '" + feature + "'!");
		}

		ProgressState.addProgressMessage(getUser(request), "Successfully loaded data.");

		return ret;
	}

	/**
	 * Builds the filter list in one of two modes. If a non-empty "filters" parameter exists, it is
	 * read as JSON, and each element of its "filters" array becomes one FilterTO, so
	 * {"filters":[{...},{...}]} gives two filters. Otherwise every request parameter becomes one
	 * entry of a single FilterTO. This includes username, extension and cloudViewId, so
	 * ?username=a&extension=txt gives one filter holding both pairs.
	 */
	private List<FilterTO> getFiltersFromRequest(HttpServletRequest request)
			throws UnsupportedEncodingException {
		List<FilterTO> filters = new ArrayList<FilterTO>();
		String filtersJSON = request.getParameter("filters");
		if (filtersJSON != null && !filtersJSON.isEmpty()) {
			// Decodes the value once more with URLDecoder, so '+' becomes a space and %xx
			// sequences are resolved before parsing.
			String decoded = URLDecoder.decode(filtersJSON, ENCODING);
			JSONSerializer.JSONObject object = JSONSerializer.parseStringToJSON(decoded);
			JSONSerializer.JSON filt = object.getProperty("filters");
			// If "filters" is missing or not an array, the list stays empty and no filter is
			// applied. Each array element is cast to JSONObject.
			if (filt instanceof JSONSerializer.JSONArray) {
				for (int i = 0; i < ((JSONSerializer.JSONArray) filt).size(); i++) {
					FilterTO f = FilterTO.initializeFromJSON((JSONSerializer.JSONObject) ((JSONSerializer.JSONArray) filt)
							.getObject(i));
					filters.add(f);
				}
			}
		} else {
			FilterTO filter = new FilterTO();
			for (String parameterName : request.getParameterMap().keySet()) {
				// getParameter returns only the first value of a multi-valued parameter.
				String value = request.getParameter(parameterName);
				filter.put(parameterName, value);
			}
			// A request with no parameters yields an empty list rather than one empty filter.
			if (filter.getParameters().size() > 0) {
				filters.add(filter);
			}
		}
		return filters;
	}
	
	/**
	 * Key for ProgressState messages; null when the parameter is absent.
	 */
	private String getUser(HttpServletRequest request) {
		return request.getParameter("username");
	}
	
	@RequestMapping("exportBrokenProfiles")
	public void exportBrokenProfiles(
			HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			// Fetches all broken profiles sorted by "name", with the final argument passed as
			// null.
			List<MemberTO> brokenProfiles = backgroundProcessService.getBrokenProfiles(0, -1, "name", true, null);
			
			createCSVFile(request, response, new ArrayList<AbstractTO>(brokenProfiles), "brokenProfiles");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
		
	}
	
	/**
	 * Renders an HTML report rather than CSV. The wiki list from the dispatched command is read by
	 * position: index 1 is printed as the heading wiki, and indices 2 and up are listed as copied
	 * or imported wikis. The whole list, together with the stored background-process details, is
	 * then turned into the broken-page markup. A list with fewer than two entries throws at
	 * get(1), and the catch turns that into a 500.
	 */
	@RequestMapping("exportBrokenWikiPages")
	public void exportBrokenWikiPages(
			HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			// The command is run in its background-process-data mode through the shared
			// dispatcher, not through a model service.
			WikiManageCommand command = new WikiManageCommand();
			command.setMode(WikiManageCommand.MODE_GET_BACKGROUND_PROCESS_DATA);
			WikiManageCommandReturnValue ret = (WikiManageCommandReturnValue) commandService.execute(command);
			List<WikiTO> wikis = ret.getWikis();
			
			response.setStatus(200);
			response.setCharacterEncoding(ENCODING);
			PrintWriter write = response.getWriter();
			write.write("<!DOCTYPE html>");
			write.write("<html><head>");
			write.write("<meta charset='UTF-8'/>");
			write.write("<title>Broken Wiki Pages</title>");
			write.write("</head><body>");
			
			// Each WikiTO is written through its toString.
			write.write("<h1>Broken Pages of wiki "+wikis.get(1)+"</h1>");
			write.write("<p>Copied / Imported wikis: <ul>");
			
			for (int i = 2; i < wikis.size(); i++) {
				write.write("<li>"+wikis.get(i)+"</li>");
			}
			write.write("</ul></p>");
			write.write("List of all wiki pages that could not be copied correctly during the copy/merge/import process:");
			
			// Loads the stored details of the copy-wiki-pages process for the command's known
			// keys.
			HashMap<String, List<String>> processData = backgroundDAO.getDetails(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, null, WikiManageCommand.BACKGROUND_PROCESS_KEYS);

			String brokenPages = CopyWikiPagesBackgroundProcess.parseBackgroundProcessWikiResultsToHTML(wikis, loadService, processData);
			// An empty result is replaced by a fixed span with id BROKENPAGES so the page always
			// has content.
			write.write(brokenPages.isEmpty() ? "<span id=\"BROKENPAGES\"> No broken pages.</span>" : brokenPages);
			
			write.write("</body></html>");
			write.close();
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
		
	}

	/**
	 * Streams the members of one object, chosen by feature and uuid, as a tab-separated attachment
	 * named exactly as the filename parameter. Only communities, activities, blogs and files are
	 * matched. For files, a FileTO carrying only the uid and a placeholder name is enough for
	 * getMembersSharedWith. Columns are email, name, role and the member's toString.
	 */
	@RequestMapping("exportMembers")
	public void exportMembers(
			HttpServletRequest request,
			@RequestParam(required = true) String filename,
			@RequestParam(required = true) String uuid,
			@RequestParam(required = true) String feature,
			HttpServletResponse response) throws IOException {
		// Declared outside the try so the finally block can close it; it stays null if the failure
		// happens before getWriter.
		PrintWriter write = null;
		try {
			List<FilterTO> featureFilter = new ArrayList<FilterTO>();
			FilterTO filter = new FilterTO();
			filter.put("uid", uuid);
			featureFilter.add(filter);

			List<MemberTO> members = null;
			if ("communities".equals(feature)) {
				members = (communitiesModelService.getMembersForCommunity(uuid,
						null));
			} else if ("activities".equals(feature)) {
				members = (activitiesModelService.getMembersForActivity(uuid));
			} else if ("blogs".equals(feature)) {
				members = (blogsModelService.getBlogMembers(uuid));
			} else if ("files".equals(feature)) {
				FileTO detailsFile = new FileTO();
				detailsFile.setUid(uuid);
				detailsFile.setName("--placeholder for loading file members--");
				members = (filesModelService.getMembersSharedWith(detailsFile));
			}
			// Headers are set only after members are loaded, so a load failure reaches sendError
			// before any header is written.
			response.setContentType("application/csv");
			response.setCharacterEncoding(ENCODING);
			response.setHeader("Content-Disposition", "attachment; filename=\""
					+ filename + "\"");
			write = response.getWriter();
			// Each line ends with a tab before the newline, matching the row format of
			// createCSVFile.
			write.write("email\tname\trole\tmember\t\n");
			for (MemberTO m : members) {
				write.write(m.getEmail() + "\t" + m.getName() + "\t"
						+ m.getRole() + "\t" + m.toString() + "\t"
						+ "\n");
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		} finally {
			if (write != null) {				
				write.close();
			}
		}
	}
	
	/**
	 * cloudViewId is accepted by every list export, but getListFromModelService uses it only for
	 * the communities feature.
	 */
	@RequestMapping("exportActivitiesAsCSV")
	public void exportActivitiesAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> users = getListFromModelService("activities", request, cloudViewId);
			createCSVFile(request, response, users, "Activities");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	/**
	 * The service reads its criteria straight from the request, so this export skips
	 * getListFromModelService and its loading progress messages.
	 */
	@RequestMapping("exportLogsAsCSV")
	public void exportLogsAsCSV(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			log.trace(request.getParameterNames());
			createCSVFile(request, response, applicationModelService.getLogsForRequestParameters(request), "Logs");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	@RequestMapping("exportBlogsAsCSV")
	public void exportBlogsAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> users = getListFromModelService("blogs", request, cloudViewId);
			createCSVFile(request, response, users, "Blogs");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	@RequestMapping("exportBookmarksAsCSV")
	public void exportBookmarksAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> users = getListFromModelService("dogear", request, cloudViewId);
			createCSVFile(request, response, users, "Bookmarks");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	@RequestMapping("exportCommunitiesAsCSV")
	public void exportCommunitiesAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> users = getListFromModelService("communities", request, cloudViewId);
			createCSVFile(request, response, users, "Communities");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	
	/**
	 * Pairs a parent object with one member so each pair becomes one CSV row: the parent's columns
	 * followed by five member columns. createCSVFile takes the header from the first item only, so
	 * all items in one export must wrap the same parent type.
	 */
	private class MemberWithTO extends AbstractTO {
		private AbstractTO to;
		private MemberTO member;
		private static final long serialVersionUID = -3422807497903374839L;

		public MemberWithTO(AbstractTO to, MemberTO m) {
			this.to = to;
			this.member = m;
		}
		
		@Override
		public List<String> getHeaderForCSV() {
			// Appends to whatever list the wrapped object returns for its header.
			List<String> memberHeaders = to.getHeaderForCSV();
			memberHeaders.add("Member GUID");
			memberHeaders.add("Member Name");
			memberHeaders.add("Member Email");
			memberHeaders.add("Member State");
			memberHeaders.add("Member Role");
			return memberHeaders;
		}

		@Override
		public List<String> getObjectAsCSV() {
			List<String> members = to.getObjectAsCSV();
			members.add(member.getMemberId());
			members.add(member.getName());
			members.add(member.getEmail());
			// Later checks override earlier ones. A deleted external member gives "external
			// inactive", a group gives "group" whatever its other flags, community overrides
			// group, and a status of "folder" overrides everything.
			String type = "active";
			if (member.isDeleted()) {
				type = "inactive";
			}
			if (member.isExternal()) {
				type = "external "+type;
			}
			if (member.isGroup()) {
				type = "group";
			}
			if (member.isCommunity()) {
				type = "community";
			}
			if ("folder".equals(member.getStatus())) {
				type = "folder";
			}
			members.add(type);
			members.add(member.getRole());
			return members;
		}
		
	}
	
	/**
	 * Emits one row per community and member pair, so communities without members produce no rows.
	 * getCommunitiesModelService is called again for each community, which repeats the cloud view
	 * id setting.
	 */
	@RequestMapping("exportCommunitiesWithMembersAsCSV")
	public void exportCommunitiesWithMembersAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> communities = getListFromModelService("communities", request, cloudViewId);
			
			List<AbstractTO> communityMembers = new ArrayList<AbstractTO>();
			for (AbstractTO comm: communities) {
				List<MemberTO> members = getCommunitiesModelService(cloudViewId).getMembersForCommunity(comm.getUid(), null);
				for (MemberTO m : members) {
					communityMembers.add(new MemberWithTO(comm, m));
				}
			}
			
			createCSVFile(request, response, communityMembers, "Communities_Members");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	/**
	 * Same pairing as the community export, but for files. The cast to FileTO relies on the
	 * "files" feature returning FileTO items.
	 */
	@RequestMapping("exportFilesWithMembers")
	public void exportFilesWithMembersAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> files = getListFromModelService("files", request, cloudViewId);
			
			List<AbstractTO> fileMembers = new ArrayList<AbstractTO>();
			for (AbstractTO f: files) {
				List<MemberTO> members = filesModelService.getMembersSharedWith((FileTO) f);
				for (MemberTO m : members) {
					// Role codes are mapped to words: "2" gives editor, "4" gives owner, and any
					// other value, null included, gives reader. The member object itself is
					// changed before being wrapped.
					String role = "reader";
					if ("2".equals(m.getRole())) {
						role = "editor";
					} else if ("4".equals(m.getRole())) {
						role = "owner";
					}
					m.setRole(role);
					fileMembers.add(new MemberWithTO(f, m));
				}
			}
			
			createCSVFile(request, response, fileMembers, "File_Members");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}

	/**
	 * Returns the non-cloud bean when cloudViewId is null. Otherwise it returns the cloud bean
	 * after casting it to CloudService and setting the view id on it, so the id is set before any
	 * query runs. The cast throws if that bean is not a CloudService.
	 */
	private CommunitiesModelService getCommunitiesModelService(String cloudViewId) throws Exception {
		CommunitiesModelService communitiesModelService = this.communitiesModelService;
		if (cloudViewId != null) {
			communitiesModelService = this.cloudCommunitiesModelService;
			((CloudService)communitiesModelService).setCloudViewId(cloudViewId);
		}
		return communitiesModelService;
	}
	
	@RequestMapping("exportUsersAsCSV")
	public void exportUsersAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> users = getListFromModelService("profiles", request, cloudViewId);
			createCSVFile(request, response, users, "Users");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	@RequestMapping("exportUsersWithAllPropsAsCSV")
	public void exportUsersWithAllPropsAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			// The all-properties call takes only the filters, so no sort or paging arguments
			// apply.
			List<AbstractTO> users = getListFromModelService("profilesAllProps", request, cloudViewId);
			createCSVFile(request, response, users, "UsersAllProperties");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	@RequestMapping("exportFileLibrariesAsCSV")
	public void exportFileLibrariesAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> users = getListFromModelService("fileLibraries", request, cloudViewId);
			createCSVFile(request, response, users, "FileLibraries");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	@RequestMapping("exportFilesAsCSV")
	public void exportFilesAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> users = getListFromModelService("files", request, cloudViewId);
			createCSVFile(request, response, users, "Files");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	/**
	 * Bypasses getListFromModelService, so filters are read the same way but no loading progress
	 * message is set.
	 */
	@RequestMapping("exportFilesWithVersions")
	public void exportFilesWithVersions(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<FilterTO> filters = getFiltersFromRequest(request);
			List<FileVersionTO> versions = filesModelService.getFilesWithAllVersions(filters);
			createCSVFile(request, response, versions, "FilesWithVersion");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	@RequestMapping("exportFoldersAsCSV")
	public void exportFoldersAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> users = getListFromModelService("folders", request, cloudViewId);
			createCSVFile(request, response, users, "Folders");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	@RequestMapping("exportForumsAsCSV")
	public void exportForumsAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> users = getListFromModelService("forum", request, cloudViewId);
			createCSVFile(request, response, users, "Forums");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	/**
	 * Like the log export, the service reads the request itself.
	 */
	@RequestMapping("exportSearchTasksAsCSV")
	public void exportSearchTasksAsCSV(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			log.trace(request.getParameterNames());
			createCSVFile(request, response, applicationModelService.getSearchTasksForRequestParameters(request), "SearchTasks");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	@RequestMapping("exportWikisAsCSV")
	public void exportWikisAsCSV(HttpServletRequest request,
			@RequestParam(required = false, value = "cloudViewId") String cloudViewId,
			HttpServletResponse response) throws IOException {
		try {
			List<AbstractTO> users = getListFromModelService("wikis", request, cloudViewId);
			createCSVFile(request, response, users, "Wikis");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	/**
	 * Preferences are built from the request by the application service, with no filter parsing
	 * here.
	 */
	@RequestMapping("exportPreferencesAsCSV")
	public void exportPreferencesAsCSV(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			log.trace(request.getParameterNames());
			createCSVFile(request, response, applicationModelService.getPreferencesForExport(request), "Preferences");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response.sendError(500,"Unexpected exception: "+e.getMessage()+"<br>Please check the server logs for more information.");
		}
	}
	
	/**
	 * Builds an optional type and state filter and names the file by type. A numeric type of a
	 * known constant prefixes the name, for example "Communities_FileReport". An unknown number is
	 * logged but still filtered on. A non-numeric or out-of-byte-range type such as "x" or "300"
	 * throws in parseByte and is silently skipped, so neither the name nor the filter changes.
	 * Errors here are written as plain text with status 500 rather than through sendError, and are
	 * not logged.
	 */
	@RequestMapping("exportFileReportAsCSV")
	public void exportFileReportAsCSV(HttpServletRequest request,
			HttpServletResponse resp,
			@RequestParam(value = "type", required = false) String type,
			@RequestParam(value = "state", required = false) String state) throws IOException {
		log.trace("entering("+type+", "+state+")");

		FilterTO filter = new FilterTO();
		
		String name = "FileReport";
		if (type != null) {
			try {
				// The type is parsed as a byte so it can be switched against the FileReportTO type
				// constants.
				byte btype = Byte.parseByte(type);
				switch (btype) {
					case FileReportTO.TYPE_COMMUNITY:
						name = "Communities_"+name;
						break;
					case FileReportTO.TYPE_USER:
						name = "User_"+name;
						break;
					case FileReportTO.TYPE_BLOG:
						name = "Blog_"+name;
						break;
					default:
						log.info("Type "+btype+" is unknown.");
				}
				// Reached only when parsing succeeded, so a non-numeric type never enters the
				// filter.
				filter.put("type", type);
			} catch (Exception e) {/*ignore not a number*/}
		}
		if (state != null) {
			filter.put("state", state);
		}
		
		try {			
			// Loads all reports sorted by "guid" and copies them into a list typed as AbstractTO.
			List<AbstractTO> fileReports = new ArrayList<AbstractTO>(backgroundProcessService.getFileReports(filter, 0, -1, true, "guid"));
			createCSVFile(request, resp, fileReports, name);
		} catch (Exception e) {
			resp.getWriter().append(e.getMessage());
			resp.setStatus(500);
		}
	}

	/**
	 * Writes any transfer-object list as a downloadable tab-separated file. A null list means the
	 * load failed and yields a 500. The "extension" parameter defaults to "csv"; only "txt"
	 * switches the content type to text/plain, but any given extension is used in the filename,
	 * which has the pattern featureName_yyyy-MM-dd.ext, for example Users_<date>.txt. The header
	 * row comes from the first item, and each value is written as its string form followed by a
	 * tab, with a null shown as "null".
	 */
	private void createCSVFile(HttpServletRequest request,
			HttpServletResponse response,
			List<? extends AbstractTO> allActivitiesByQueryFromDB,
			String featureName)
			throws IOException {
		
		log.trace( "create CSV for "+featureName+" -- "+(allActivitiesByQueryFromDB == null ? "null" : allActivitiesByQueryFromDB.size())+" entries");
		
		try {
			ProgressState.addProgressMessage(getUser(request), "Writing data to export file...");
			
			if (allActivitiesByQueryFromDB == null) {
				response.sendError(500,
						"Cannot create CSV file. Could not load the "
								+ featureName
								+ " from Database. Please check the CAT server logs for more detailed information.");
				return;
			}
	
			String ext = request.getParameter("extension");
			if (ext == null || ext.isEmpty()) {
				ext = "csv";
			}
	
			if ("txt".equals(ext)) {
				response.setContentType("text/plain;charset=utf-8");
			} else {
				response.setContentType("application/csv;charset=utf-8");
			}
	
			// A new formatter per call keeps it unshared between concurrent requests, since
			// SimpleDateFormat is not thread-safe.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			String formattedDate = fmt.format(new Date());
	
			response.setCharacterEncoding(ENCODING);
			response.setHeader("Content-Disposition", "attachment; filename=\""
					+ featureName + "_" + formattedDate + "." + ext + "\"");
	
			PrintWriter writer = response.getWriter();
			for (int i = 0; i < allActivitiesByQueryFromDB.size(); i++) {
				AbstractTO abstractTO = allActivitiesByQueryFromDB.get(i);
				if (i == 0) {
					for (String header : abstractTO.getHeaderForCSV()) {
						writer.write(header + "\t");
					}
					writer.write("\n");
				}
				for (String object : abstractTO.getObjectAsCSV()) {
					writer.write(object + "\t");
				}
				writer.write("\n");
				// Flushing after each row sends rows to the client while later ones are still
				// being built.
				writer.flush();
			}
			// An empty list produces a body of just "empty", with no header row.
			if (allActivitiesByQueryFromDB.isEmpty()) {
				writer.write("empty");
			}
			writer.flush();
			writer.close();
			
			// Reached only on success, so a failed export leaves the user's progress unfinished.
			ProgressState.finish(getUser(request));
		} catch (Exception e) {
			log.error("EXCEPTION: "+e.getMessage(), e);
			response.sendError(500,"Unexpected exception while creating the CSV file: "+e.getMessage());
		}
	}

}
