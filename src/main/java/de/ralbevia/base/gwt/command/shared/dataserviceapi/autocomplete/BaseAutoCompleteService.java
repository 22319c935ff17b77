/*
 * Defines a GWT RPC service at the relative path ../rpc/baseAutoCompleteService that answers a
 * SuggestOracle request, carrying query text and a result limit, with a response of suggestions.
 */
package de.ralbevia.base.gwt.command.shared.dataserviceapi.autocomplete;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.google.gwt.user.client.ui.SuggestOracle;

@RemoteServiceRelativePath("../rpc/baseAutoCompleteService")
public interface BaseAutoCompleteService extends RemoteService {

    public SuggestOracle.Response getSuggestion(SuggestOracle.Request request);
}
