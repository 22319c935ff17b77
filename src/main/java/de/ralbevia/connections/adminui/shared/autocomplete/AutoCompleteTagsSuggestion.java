/*
 * Holds a tag suggestion that, when accepted, is added after the tags already typed instead of
 * replacing them. The list shows only the new tag.
 */
package de.ralbevia.connections.adminui.shared.autocomplete;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.SuggestOracle.Suggestion;

import java.io.Serializable;

public class AutoCompleteTagsSuggestion implements Suggestion, IsSerializable, Serializable {

	private static final long serialVersionUID = -39771433151707166L;
	private String suggestion;
	private String original;

	public AutoCompleteTagsSuggestion() {
		original="";
	}
	
	public AutoCompleteTagsSuggestion(String original) {
		this.original=original;
	}
	
	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}
	
	@Override
	public String getDisplayString() {
		return suggestion;
	}

	@Override
	public String getReplacementString() {
		// For example, original "java,gwt" with suggestion "rpc" gives "java,gwt,rpc". An empty
		// original gives just "rpc", with no leading comma.
		if (original.equals("")) return suggestion;
		return (original + "," + suggestion);
	}
	
}
