/*
 * Holds a member suggestion whose string may carry a segment in braces. That segment is hidden
 * from the displayed text but kept in the replacement text.
 */
package de.ralbevia.connections.adminui.shared.autocomplete;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.SuggestOracle.Suggestion;

public class MemberSuggestion implements Suggestion, IsSerializable {

	private String suggestion;

	@Override
	public String getDisplayString() {
		if(!suggestion.contains("{")) {
			return suggestion;
		} else {
			// This removes only the first "{...}" pair. For example, "Ann {42} Lee" is shown as
			// "Ann  Lee", with two spaces, while the replacement stays "Ann {42} Lee".
			return suggestion.substring(0, suggestion.indexOf('{')) + suggestion.substring(suggestion.indexOf('}')+1);
		}
	}

	@Override
	public String getReplacementString() {
		return suggestion;
	}
	
	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

}
