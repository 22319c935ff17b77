/*
 * Defines the server-side GWT RPC contract for autocomplete lookups. Each method takes a
 * SuggestOracle Request, which carries the typed query and a result limit, and returns a Response
 * holding the matching suggestions. Extra parameters narrow the candidates, for example by member
 * state, by community or by activity IDs. Clients never call this interface directly: they call
 * AutoCompleteServiceAsync, which GWT pairs with it by method name and parameter types.
 */
package de.ralbevia.connections.adminui.shared.autocomplete;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.google.gwt.user.client.ui.SuggestOracle.Request;
import com.google.gwt.user.client.ui.SuggestOracle.Response;

import java.util.ArrayList;

/**
 * The path is resolved against the GWT module base URL, so the servlet sits one directory above
 * the module's own path.
 */
@RemoteServiceRelativePath("../rpc/baseAutoCompleteService")
public interface AutoCompleteService extends RemoteService {

	public Response getActivitiesSuggestion(Request req);

	public Response getBlogsSuggestion(Request req);

	public Response getBlogTagsSuggestion(Request req);

	public Response getBookmarksSuggestion(Request req);

	/**
	 * The three flags and member2Exclude are passed through as given. Their order must match the
	 * async counterpart exactly.
	 */
	public Response getMembersSuggestion(Request req, boolean activeOnly, boolean internalOnly, boolean excludeCurrentUser, String member2Exclude);

	public Response getMembersOfCommunitySuggestion(Request req, String communityID);

	public Response getCommunitiesSuggestion(Request req);

	/**
	 * This overload differs from the one above only by the userID argument, so both overloads need
	 * async counterparts.
	 */
	public Response getCommunitiesSuggestion(Request req, String userID);

	public Response getFoldersSuggestion(Request req);

	public Response getFilesSuggestion(Request req);

	public Response getFilesTagsSuggestion(Request req);

	public Response getForumsSuggestions(Request req, String memberFilter, String communityFilter);

	public Response getPoliciesSuggestion(Request req);
	/**
	 * onlyCollections is a byte rather than a boolean. The async signature must use byte too, or
	 * GWT cannot pair the two methods.
	 */
	public Response getLibrariesSuggestion(Request req, byte onlyCollections);

	public Response getWikisSuggestion(Request req);

	public Response getWikisPoliciesSuggestion(Request req);

	public Response getUidSuggestion(Request req, boolean activeOnly);

	public Response getLoginSuggestion(Request req, boolean activeOnly);

	public Response getEmailSuggestion(Request req, boolean activeOnly);

	public Response getActivityTagSuggestions(Request req);

	public Response getCommunityTagSuggestions(Request req);

	public Response getUserTagSuggestions(Request req);

	public Response getFlagCategoryDescriptionSuggestions(Request req);

	public Response getBookmarkUrlSuggestions(Request req);

	public Response getMembersFilteredByActivityIDsSuggestion(Request req, ArrayList<String> activityIDList);

	/**
	 * Get the suggestions for the search box.
	 */
	public Response getSearchSuggestions(Request req);

	public Response getFileUserSuggestions(Request req);

}
