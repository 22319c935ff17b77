/*
 * Async counterpart of the autocomplete service; getSuggestion returns at once and passes the
 * SuggestOracle response, or the failure, to the callback.
 */
package de.ralbevia.base.gwt.command.shared.dataserviceapi.autocomplete;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SuggestOracle;

public interface BaseAutoCompleteServiceAsync {
    void getSuggestion(com.google.gwt.user.client.ui.SuggestOracle.Request request, AsyncCallback<SuggestOracle.Response> callback);
}
