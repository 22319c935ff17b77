/*
 * Serves type-ahead suggestions for a GWT admin UI. A Spring controller mapping hands the raw HTTP
 * request to the GWT RPC servlet code, which calls the AutoCompleteService methods on this object.
 * Most methods read the typed query and usually prefix it with a wildcard through createQuery.
 * They then ask one injected model service for matching strings and wrap them with
 * parseSuggestions, parseMemberSuggestions or parseTagSuggestions, which keep at most 30 entries
 * and may append a "refine your search" marker. The member lookup merges profiles, LDAP groups and
 * communities up to Constants.TYPEAHEAD_MAX, and getSearchSuggestions sends one query to several
 * services, optionally narrowed by a "type:" prefix.
 */
package de.ralbevia.connections.adminui.ui.autocomplete;

import com.google.gwt.user.client.ui.SuggestOracle.Request;
import com.google.gwt.user.client.ui.SuggestOracle.Response;
import com.google.gwt.user.client.ui.SuggestOracle.Suggestion;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import de.ralbevia.base.gwt.command.shared.dataserviceapi.autocomplete.AutoCompleteSuggestion;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BookmarksModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.impl.Constants;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.LdapService;
import de.ralbevia.connections.adminui.service.ModerationModelService;
import de.ralbevia.connections.adminui.shared.autocomplete.AutoCompleteService;
import de.ralbevia.connections.adminui.shared.autocomplete.AutoCompleteTagsSuggestion;
import de.ralbevia.connections.adminui.shared.autocomplete.MemberSuggestion;
import de.ralbevia.connections.adminui.shared.autocomplete.SearchSuggestion;
import de.ralbevia.connections.adminui.shared.autocomplete.SearchSuggestion.SearchSuggestionType;
import de.ralbevia.connections.adminui.shared.to.BookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.servlet.ModelAndView;

/**
 * Being a Spring controller lets the fields below be autowired and routes requests to
 * handleRpcRequest, while extending RemoteServiceServlet supplies doPost, which decodes each GWT
 * call and invokes the matching AutoCompleteService method on this same instance.
 */
@Controller
public class AutoCompleteServiceImpl extends RemoteServiceServlet implements
		ServletContextAware, AutoCompleteService
{
	
	private static final long serialVersionUID = -4319538108072703942L;
	/**
	 * Filled by Spring through ServletContextAware and handed out by getServletContext; it stays
	 * null until setServletContext has run.
	 */
	private ServletContext servletContext;

	@Autowired
	private ActivitiesModelService activitiesModelService;
	@Autowired
	private BlogsModelService blogsModelService;
	@Autowired
	private BookmarksModelService bookmarksModelService;
	/**
	 * Two beans share the CommunitiesModelService type, so the qualifier picks the regular one;
	 * the cloud variant below is used only by getMembersSuggestion when a cloud view id is given.
	 */
	@Autowired
	@Qualifier("communitiesModelService")
	private CommunitiesModelService communitiesModelService;
	@Autowired
	@Qualifier("cloudCommunitiesModelService")
	private CommunitiesModelService cloudCMS;
	/**
	 * As with communities, the qualifier separates the regular profiles service from the cloud
	 * one, and most profile lookups in this class go through this regular instance.
	 */
	@Autowired
	@Qualifier("profilesModelService")
	private ProfilesModelService profilesModelService;
	@Autowired
	@Qualifier("cloudProfilesModelService")
	private ProfilesModelService cloudPMS;
	@Autowired
	private FilesModelService filesModelService;
	@Autowired
	private WikisModelService wikisModelService;
	@Autowired
	private ForumModelService forumModelService;
	@Autowired
	private LdapService ldapService;
	@Autowired
	private ModerationModelService moderationModelService;

	/**
	 * The logger is named after the runtime class, and the calls that go through it are trace
	 * output, except in getFilesTagsSuggestion and getSearchSuggestions, which log errors.
	 */
	private Log log = LogFactory.getLog(getClass());

	/**
	 * The GWT payload is read and answered entirely inside doPost, which writes the serialized
	 * result to the response; returning null tells Spring the response is already handled and no
	 * view must be rendered.
	 */
	@RequestMapping("baseAutoCompleteService")
	public ModelAndView handleRpcRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		log.trace("entering");
		log.trace("Content type: " + request.getContentType());
		doPost(request, response);
		log.trace("leaving");
		return null;
	}

	/**
	 * Returns the context injected by Spring instead of one obtained through servlet
	 * initialisation, so RPC handling that asks for the servlet context gets the Spring-supplied
	 * one.
	 */
	public ServletContext getServletContext()
	{
		return servletContext;
	}

	/**
	 * Pattern shared by most suggestion methods: the query gets the wildcard prefix, the model
	 * service returns plain strings, and any exception is printed and swallowed, so the client
	 * receives a Response with no suggestions set instead of an RPC failure.
	 */
	@Override
	public Response getActivitiesSuggestion(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = activitiesModelService
					.getActivitiesDB(createQuery(query));

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Only a leading asterisk is added and nothing is escaped or appended, so "adm" becomes
	 * "*adm"; how the asterisk is matched is left to each model service.
	 */
	private String createQuery(String query)
	{
		return "*" + query;
	}

	public Response getForumsSuggestions(Request request, String state,
			String type)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = forumModelService.getForumNames(createQuery(query), state, type);

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getBlogsSuggestion(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = blogsModelService.getBlogsDB(createQuery(query));

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getBlogTagsSuggestion(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			// Tag lookups here take the query as typed, without the wildcard prefix from
			// createQuery.
			List<String> matches = blogsModelService.getBlogTags(query);

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getFilesSuggestion(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = filesModelService.getFilesDB(createQuery(query));

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getFoldersSuggestion(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			// Folders are also looked up with the raw query rather than the wildcard form used for
			// files.
			List<String> matches = filesModelService.getFoldersDB(query);

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getLibrariesSuggestion(Request request, byte type)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			// Widening the byte to short keeps its sign, so a type of -1 reaches the service as
			// -1.
			List<String> matches = filesModelService.getLibrariesDB(createQuery(query), (short) type);

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getPoliciesSuggestion(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = filesModelService.getPoliciesDB(createQuery(query));

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getBookmarksSuggestion(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = bookmarksModelService.getBookmarksDB(createQuery(query));

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getCommunitiesSuggestion(Request request)
	{
		// A null type is forwarded, so this overload relies on the two-argument version accepting
		// null.
		return getCommunitiesSuggestion(request, null);
	}

	@Override
	public Response getCommunitiesSuggestion(Request request, String type)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = communitiesModelService.getCommunitiesDB(createQuery(query), type);

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getMembersSuggestion(Request request, boolean returnAlsoGroups, boolean returnAlsoCommunities, boolean returnAlsoExternalMembers, String cloudViewID)
	{
		Response response = new Response();

		try
		{
			log.trace("entering(groups? " + returnAlsoGroups + ", communities? " + returnAlsoCommunities + ", external? " + returnAlsoExternalMembers + ", cloud? " + cloudViewID + ")");
			// Local copies shadow the fields so that the cloud branch can swap services for this
			// call only, without reassigning the fields.
			ProfilesModelService profilesModelService = this.profilesModelService;
			CommunitiesModelService communitiesModelService = this.communitiesModelService;
			// The view id is set on the injected cloud service objects before they are queried,
			// which requires both beans to implement CloudService; a failed cast lands in the
			// catch below and yields an empty response.
			if (cloudViewID != null)
			{
				profilesModelService = cloudPMS;
				((CloudService) cloudPMS).setCloudViewId(cloudViewID);
				communitiesModelService = cloudCMS;
				((CloudService) cloudCMS).setCloudViewId(cloudViewID);
			}
			String query = request.getQuery();
			query = createQuery(query);
			ArrayList<String> members = new ArrayList<String>();

			// Profiles are searched with the lower-cased wildcard query, while the group and
			// community searches below reuse the same wildcard query in its original case.
			ArrayList<String> membersDB = profilesModelService.getMembersDB(query.toLowerCase(), returnAlsoExternalMembers);
			for (String value : membersDB)
			{
				// Duplicate profile strings are skipped, and the loop stops once the cap is
				// reached, so at most TYPEAHEAD_MAX profile entries survive.
				if (members.contains(value))
				{
					continue;
				}
				members.add(value);
				if (members.size() == Constants.TYPEAHEAD_MAX)
				{
					break;
				}
			}

			// LDAP groups are never consulted for cloud views, and only when profiles left room
			// below the cap.
			if ((cloudViewID == null) && returnAlsoGroups && (members.size() < Constants.TYPEAHEAD_MAX))
			{
				// get groups from LDAP
				List<LDAPGroupTO> groups = ldapService.getGroupsFromCnNameFragment(query);
				if (groups != null)
				{
					for (LDAPGroupTO group : groups)
					{
						MemberTO groupMember = new MemberTO();
						groupMember.setGroup(true);
						groupMember.setName(group.getCn());
						groupMember.setUid(group.getUid());
						groupMember.setMemberId(group.getUid());
						// Groups are not checked against existing entries, and each is stored as
						// the string form of a MemberTO flagged as a group, with its uid used both
						// as uid and member id.
						members.add(groupMember.toString());
						if (members.size() == Constants.TYPEAHEAD_MAX)
						{
							break;
						}
					}
				}
			}

			if (returnAlsoCommunities && (members.size() < Constants.TYPEAHEAD_MAX))
			{
				List<FilterTO> filterSets = new ArrayList<FilterTO>();
				FilterTO filter = new FilterTO();
				filter.put("name", query);
				filterSets.add(filter);
				// The page size asked for is exactly the room left below the cap, sorted by name
				// ascending, so the community list cannot push the total past TYPEAHEAD_MAX.
				List<CommunityTO> communities = communitiesModelService.getCommunities(filterSets, new ArrayList<String>(), 0, Constants.TYPEAHEAD_MAX - members.size(), "ASC", "name");
				if (communities != null)
				{
					for (CommunityTO comm : communities)
					{
						MemberTO m = new MemberTO();
						m.setName(comm.getName());
						m.setCommunity(true);
						m.setUid(comm.getUid());
						members.add(m.toString());
					}
				}
			}

			// Because members can reach exactly TYPEAHEAD_MAX here, parseMemberSuggestions appends
			// its "More results available" marker in that case.
			response.setSuggestions(parseMemberSuggestions(members));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public void setServletContext(ServletContext servletContext)
	{
		// Spring calls this once during bean setup because the class implements
		// ServletContextAware.
		this.servletContext = servletContext;
	}
	@Override
	public Response getWikisSuggestion(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = wikisModelService.getWikiesDB(createQuery(query));

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getWikisPoliciesSuggestion(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = wikisModelService.getWikiesPoliciesDB(createQuery(query));

			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getUidSuggestion(Request request, boolean noExternalUsers)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			// The noExternalUsers flag is passed straight through; uid, login and email lookups
			// below differ only in the profiles method they call.
			List<String> matches = profilesModelService.getUids(createQuery(query), noExternalUsers);
			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getLoginSuggestion(Request request, boolean noExternalUsers)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = profilesModelService.getLogins(createQuery(query), noExternalUsers);
			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getEmailSuggestion(Request request, boolean noExternalUsers)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = profilesModelService.getEmails(createQuery(query), noExternalUsers);
			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getCommunityTagSuggestions(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			// Community tags are matched against the raw query without a wildcard prefix.
			List<String> matches = communitiesModelService.getCommunityTags(query);
			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getUserTagSuggestions(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();

			log.trace("in getUserTagSuggestions(" + query + ")");
			// The tag search gets the raw query and a fixed true flag, and the trace lines bracket
			// the call.
			List<String> matches = profilesModelService.getTags(query, true);
			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		log.trace("leaving getUserTagSuggestions");
		return response;
	}

	@Override
	public Response getActivityTagSuggestions(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			List<String> matches = activitiesModelService.getActivityTags(query);
			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	public Response getFlagCategoryDescriptionSuggestions(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			// Flag category descriptions are searched with the raw query; exceptions are swallowed
			// like elsewhere.
			List<String> matches = moderationModelService.getFlagsByDescription(query);
			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	public Response getMembersFilteredByActivityIDsSuggestion(Request request, ArrayList<String> filter)
	{
		Response response = new Response();
		ArrayList<String> membersArray = new ArrayList<String>();

		for (String id : filter)
		{
			List<String> members = activitiesModelService.getMemberNamesForActivity(id);
			for (String value : members)
			{
				// The query is lower-cased again for every name, and contains on the result list
				// makes deduplication linear in its size.
				if (value.toLowerCase().contains(request.getQuery().toLowerCase()) && !membersArray.contains(value))
				{
					membersArray.add(value);
				}
			}
		}
		// sort the results
		Collections.sort(membersArray);
		// subList returns a view of the sorted list holding at most TYPEAHEAD_MAX names, which
		// parseMemberSuggestions only reads.
		List<String> resCapped = membersArray.subList(0, Math.min(membersArray.size(), Constants.TYPEAHEAD_MAX));

		response.setSuggestions(parseMemberSuggestions(resCapped));

		return response;
	}

	/**
	 * Each string becomes a MemberSuggestion, which the client side can treat differently from
	 * plain suggestions; the trailing marker, however, is a plain AutoCompleteSuggestion.
	 */
	private Collection<? extends Suggestion> parseMemberSuggestions(List<String> data)
	{
		Collection<Suggestion> resultSet = new ArrayList<Suggestion>();

		// At most 30 input strings are converted regardless of TYPEAHEAD_MAX; for a 45-entry list
		// the first 30 become suggestions.
		int limit = Math.min(30, data.size());
		for (int i = 0; i < limit; ++i)
		{
			MemberSuggestion suggest = new MemberSuggestion();
			suggest.setSuggestion(data.get(i));
			resultSet.add(suggest);
		}
		// The marker is added only when the list size equals TYPEAHEAD_MAX exactly, so callers
		// that cap their list at that value trigger it when the cap was reached.
		if (data.size() == Constants.TYPEAHEAD_MAX)
		{
			AutoCompleteSuggestion autoCompleteSuggestion = new AutoCompleteSuggestion();
			autoCompleteSuggestion.setSuggestion("More results available. Please refine your search.");
			resultSet.add(autoCompleteSuggestion);
		}
		return resultSet;
	}

	private Collection<Suggestion> parseSuggestions(List<String> data)
	{
		Collection<Suggestion> resultSet = new ArrayList<Suggestion>();

		// An empty list yields an empty collection; a list of 45 yields 30 suggestions.
		int limit = Math.min(30, data.size());
		for (int i = 0; i < limit; ++i)
		{
			AutoCompleteSuggestion autoCompleteSuggestion = new AutoCompleteSuggestion();
			autoCompleteSuggestion.setSuggestion(data.get(i));
			resultSet.add(autoCompleteSuggestion);
		}
		// A list longer or shorter than TYPEAHEAD_MAX gets no marker here, while
		// parseTagSuggestions uses >= for the same test.
		if (data.size() == Constants.TYPEAHEAD_MAX)
		{
			AutoCompleteSuggestion autoCompleteSuggestion = new AutoCompleteSuggestion();
			autoCompleteSuggestion.setSuggestion("More results available. Please refine your search.");
			resultSet.add(autoCompleteSuggestion);
		}
		return resultSet;
	}

	/**
	 * Every suggestion, marker included, carries the already-entered tag prefix so the client can
	 * rebuild the full comma-separated value around the chosen tag.
	 */
	private Collection<Suggestion> parseTagSuggestions(String original, List<String> tags)
	{
		Collection<Suggestion> resultSet = new ArrayList<Suggestion>();

		int limit = Math.min(30, tags.size());
		for (int i = 0; i < limit; ++i)
		{
			AutoCompleteTagsSuggestion autoCompleteSuggestion = new AutoCompleteTagsSuggestion(original);
			autoCompleteSuggestion.setSuggestion(tags.get(i));
			resultSet.add(autoCompleteSuggestion);
		}
		if (tags.size() >= Constants.TYPEAHEAD_MAX)
		{
			AutoCompleteTagsSuggestion autoCompleteSuggestion = new AutoCompleteTagsSuggestion(original);
			autoCompleteSuggestion.setSuggestion("More results available. Please refine your search.");
			resultSet.add(autoCompleteSuggestion);
		}
		return resultSet;
	}

	public Response getFilesTagsSuggestion(Request request)
	{
		// Only the last comma-separated part is completed, and the earlier parts are kept
		// verbatim. For example, "a, b,c" splits into "a", " b", "c": "c" is completed and "a, b"
		// is kept. The trailing comma added by the loop is removed only when the kept part is
		// longer than one character. Failures are logged as errors.
		Response response = new Response();
		try
		{
			String allTags = request.getQuery();
			String original = "";
			String[] split = allTags.split(",");
			// A query made only of commas splits into an empty array, so this index throws and the
			// catch logs it, leaving the response without suggestions; an empty query gives one
			// empty tag.
			String tagToComplete = split[split.length - 1].trim();
			for (int i = 0; i < split.length - 1; ++i)
			{
				original += split[i] + ",";
			}
			if(original.length() > 1)
				original = original.substring(0, original.length() - 1);
			// The incoming request object is overwritten with just the tag being completed, and
			// the service is queried with it unprefixed.
			request.setQuery(tagToComplete);
			List<String> members = filesModelService.getFileTagsDB(request.getQuery());
			// Capping first means parseTagSuggestions sees at most TYPEAHEAD_MAX tags, so its >=
			// check fires only when the cap was reached.
			members = members.subList(0, Math.min(members.size(), Constants.TYPEAHEAD_MAX));
			response.setSuggestions(parseTagSuggestions(original, members));
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		return response;
	}

	public Response getBookmarkUrlSuggestions(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			// Bookmark URLs use the wildcard form of the query, unlike the tag lookups.
			List<String> matches = bookmarksModelService.getBookmarkUrls(createQuery(query));
			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getSearchSuggestions(Request request)
	{
		log.trace("entering(" + request.getQuery() + ")");
		// split drops trailing empty parts, so "blogs:" yields one part and is searched as
		// written, colon included, while "blogs:foo bar" yields two parts.
		String[] split = request.getQuery().split(":");
		SearchSuggestionType type = null;
		String searchString = request.getQuery();

		if (split.length > 1)
		{
			// For "blogs:foo bar" the type comes from "blogs" and the search text becomes "foo
			// bar"; text after a second colon stays in the search string because only the first
			// colon is cut.
			type = SearchSuggestionType.get(split[0]);
			searchString = searchString.substring(searchString.indexOf(':') + 1).trim();
		}
		List<FilterTO> filters = new ArrayList<FilterTO>();
		FilterTO filter = new FilterTO();
		filter.put("name", createQuery(searchString));
		filters.add(filter);

		List<String> ret = new ArrayList<String>();
		// If SearchSuggestionType.get yields null for the prefix, this and every other block runs,
		// as for an unprefixed query.
		if (type == null || type == SearchSuggestionType.USER)
		{
			try
			{
				List<MemberTO> members = profilesModelService.getUsers(filters, null, 0, 5, "ASC", "name");
				for (MemberTO m : members)
				{
					ret.add(new SearchSuggestion(m.toString(), SearchSuggestionType.USER).toString());
				}
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		if (type == null || type == SearchSuggestionType.COMMUNITIES)
		{
			try
			{
				List<CommunityTO> comm = communitiesModelService.getCommunities(filters, null, 0, 5, "ASC", "name");
				for (CommunityTO c : comm)
				{
					ret.add(new SearchSuggestion(c.getName(), SearchSuggestionType.COMMUNITIES).toString());
				}
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		if (type == null || type == SearchSuggestionType.ACTIVITIES)
		{
			try
			{
				List<ActivityTO> act = activitiesModelService.getActivities(filters, null, 0, 2, "ASC", "name");
				for (ActivityTO a : act)
				{
					ret.add(new SearchSuggestion(a.getName(), SearchSuggestionType.ACTIVITIES).toString());
				}
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		if (type == null || type == SearchSuggestionType.BLOGS)
		{
			try
			{
				List<BlogTO> blogs = blogsModelService.getBlogs(filters, null, 0, 2, "ASC", "name");
				for (BlogTO b : blogs)
				{
					ret.add(new SearchSuggestion(b.getName(), SearchSuggestionType.BLOGS).toString());
				}
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		if (type == null || type == SearchSuggestionType.BOOKMARKS)
		{
			try
			{
				// Bookmarks, files, forums and wikis take a boolean and differently ordered
				// arguments in place of the "ASC" string, but all request two name-sorted rows.
				List<BookmarkTO> bms = bookmarksModelService.getBookmarks(filters, null, 0, 2, true, "name");
				for (BookmarkTO b : bms)
				{
					ret.add(new SearchSuggestion(b.getName(), SearchSuggestionType.BOOKMARKS).toString());
				}
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		if (type == null || type == SearchSuggestionType.FILES)
		{
			try
			{
				List<FileTO> files = filesModelService.getFiles(filters, 0, 2, "name", true);
				for (FileTO f : files)
				{
					ret.add(new SearchSuggestion(f.getName(), SearchSuggestionType.FILES).toString());
				}
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		if (type == null || type == SearchSuggestionType.FORUMS)
		{
			try
			{
				List<ForumTO> forums = forumModelService.fetchForums(filters, null, 0, 2, true, "name");
				for (ForumTO f : forums)
				{
					ret.add(new SearchSuggestion(f.getName(), SearchSuggestionType.FORUMS).toString());
				}
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		if (type == null || type == SearchSuggestionType.WIKIS)
		{
			try
			{
				List<WikiTO> wikis = wikisModelService.getWikis(filters, 0, 2, true, "name");
				for (WikiTO w : wikis)
				{
					ret.add(new SearchSuggestion(w.getName(), SearchSuggestionType.WIKIS).toString());
				}
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		// Entries keep the order of the blocks above, users first and wikis last; each is the
		// string form of a SearchSuggestion that pairs the name with its category.
		return new Response(parseSuggestions(ret));
	}

	@Override
	public Response getFileUserSuggestions(Request request)
	{
		Response response = new Response();
		try
		{
			String query = request.getQuery();
			// The wildcard query is matched against members that own file libraries, not against
			// all profiles.
			List<String> matches = filesModelService.getMembersWithFileLibraries(createQuery(query));
			response.setSuggestions(parseSuggestions(matches));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response getMembersOfCommunitySuggestion(Request request, String communityUuid)
	{
		Response response = new Response();

		try
		{
			log.trace("entering(communityUuid " + communityUuid + ")");
			// The local copy always holds the regular communities service, so the field is used
			// unchanged.
			CommunitiesModelService communitiesModelService = this.communitiesModelService;
			String query = request.getQuery();
			query = createQuery(query);
			ArrayList<String> members = new ArrayList<String>();

			List<MemberTO> membersDB = communitiesModelService.getMembersForCommunity(communityUuid, query.toLowerCase());
			// Each member is stored as its MemberTO string form, the same format
			// parseMemberSuggestions receives from getMembersSuggestion.
			for (MemberTO member : membersDB)
			{
				String value = member.toString();
				members.add(value);
				if (members.size() == Constants.TYPEAHEAD_MAX)
				{
					break;
				}
			}

			response.setSuggestions(parseMemberSuggestions(members));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

}
