/*
 * Defines the client-side twin of AutoCompleteService that GWT RPC calls go through. GWT generates
 * a proxy for this interface. Each method repeats the synchronous method's parameters and adds an
 * AsyncCallback<Response> as the last argument. It returns void, and the server's Response arrives
 * later in the callback's onSuccess, or an error arrives in onFailure. Methods are matched by name
 * and parameter types, not by their order here. Any method added to, changed in or removed from
 * AutoCompleteService needs the same change in this interface.
 */
package de.ralbevia.connections.adminui.shared.autocomplete;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SuggestOracle.Request;
import com.google.gwt.user.client.ui.SuggestOracle.Response;

import java.util.ArrayList;

public interface AutoCompleteServiceAsync {

	public void getActivitiesSuggestion(Request req, AsyncCallback<Response> callback);

	public void getFilesSuggestion(Request req, AsyncCallback<Response> callback);

    public void getFoldersSuggestion(Request req, AsyncCallback<Response> callback);

	public void getFilesTagsSuggestion(Request req, AsyncCallback<Response> callback);

	public void getLibrariesSuggestion(Request req, byte onlyCollections, AsyncCallback<Response> callback);

	public void getWikisSuggestion(Request req, AsyncCallback<Response> callback);

	public void getPoliciesSuggestion(Request req, AsyncCallback<Response> callback);

	public void getBlogsSuggestion(Request req, AsyncCallback<Response> callback);

	public void getBlogTagsSuggestion(Request req, AsyncCallback<Response> callback);

	public void getBookmarksSuggestion(Request req, AsyncCallback<Response> callback);

	/**
	 * The four filter arguments come before the callback in the same order as in the synchronous
	 * method. Swapping two booleans would still compile but send the wrong filters.
	 */
	public void getMembersSuggestion(Request req, boolean activeOnly, boolean internalOnly, boolean excludeCurrentUser, String member2Exclude, AsyncCallback<Response> callback);

	public void getCommunitiesSuggestion(Request req, AsyncCallback<Response> callback);

	/**
	 * The extra userID argument selects the second server overload. GWT tells the overloads apart
	 * by their parameter lists.
	 */
	public void getCommunitiesSuggestion(Request req, String userID, AsyncCallback<Response> callback);

	public void getWikisPoliciesSuggestion(Request req, AsyncCallback<Response> callback);

	public void getUidSuggestion(Request req, boolean activeOnly, AsyncCallback<Response> callback);

	public void getLoginSuggestion(Request req, boolean activeOnly, AsyncCallback<Response> callback);

	public void getEmailSuggestion(Request req, boolean activeOnly, AsyncCallback<Response> callback);

	public void getActivityTagSuggestions(Request req, AsyncCallback<Response> callback);

	public void getCommunityTagSuggestions(Request req, AsyncCallback<Response> callback);

	public void getUserTagSuggestions(Request req, AsyncCallback<Response> callback);

	public void getForumsSuggestions(Request req, String memberFilter, String communityFilter, AsyncCallback<Response> callback);

	public void getFlagCategoryDescriptionSuggestions(Request req, AsyncCallback<Response> callback);

	public void getBookmarkUrlSuggestions(Request req, AsyncCallback<Response> callback);

	/**
	 * The list type is a concrete ArrayList, so that GWT serialization knows exactly which
	 * collection class to send.
	 */
	public void getMembersFilteredByActivityIDsSuggestion(Request req, ArrayList<String> activityIDList, AsyncCallback<Response> callback);

	public void getMembersOfCommunitySuggestion(Request req, String communityID, AsyncCallback<Response> asyncCallback);

	public void getSearchSuggestions(Request req, AsyncCallback<Response> callback);

	/**
	 * The callback receives the same Response type as every other method in this interface.
	 */
	public void getFileUserSuggestions(Request req, AsyncCallback<Response> callback);

}
