/*
 * Provides an autocomplete suggestion for GWT's SuggestOracle that can also be sent over RPC. One
 * string serves both as the text shown in the suggestion list and as the text put into the box
 * when the suggestion is chosen.
 */
package de.ralbevia.base.gwt.command.shared.dataserviceapi.autocomplete;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.SuggestOracle;

public class AutoCompleteSuggestion implements SuggestOracle.Suggestion, IsSerializable {

    /**
     * Null until setSuggestion is called, so both getters return null before then.
     */
    private String suggestion;

    @Override
    public String getDisplayString() {
        return this.suggestion;
    }

    @Override
    public String getReplacementString() {
        return this.suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }
}
