/*
 * Holds a search-box suggestion tagged with one content type. It converts to and from the string
 * form "TYPE:text" through getReplacementString, toInternalString and fromInternalString, so the
 * chosen value can be passed on as plain text and rebuilt later. For the USER type, the text is a
 * member encoded for MemberTO, and the display text is decoded from it.
 */
package de.ralbevia.connections.adminui.shared.autocomplete;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.SuggestOracle.Suggestion;

import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.io.Serializable;

public class SearchSuggestion implements Suggestion, Serializable, IsSerializable {

	private static final long serialVersionUID = 7873831322531125893L;

	/**
	 * The enum constants are also serialized as part of the suggestion, both for GWT RPC and for
	 * standard Java serialization.
	 */
	public static enum SearchSuggestionType implements IsSerializable, Serializable {
		USER,ACTIVITIES, BLOGS, BOOKMARKS, COMMUNITIES, FILES, FORUMS, WIKIS;
		
		/**
		 * Returns null for any unknown string instead of throwing, as Enum.valueOf would. Callers
		 * must therefore handle a null type.
		 */
		public static SearchSuggestionType get(String toStringRepresentation) {
			if (USER.toString().equals(toStringRepresentation)) {
				return USER;
			} else if (ACTIVITIES.toString().equals(toStringRepresentation)) {
				return ACTIVITIES;
			} else if (BLOGS.toString().equals(toStringRepresentation)) {
				return BLOGS;
			} else if(BOOKMARKS.toString().equals(toStringRepresentation)) {
				return BOOKMARKS;
			} else if (COMMUNITIES.toString().equals(toStringRepresentation)) {
				return COMMUNITIES;
			} else if (FILES.toString().equals(toStringRepresentation)) {
				return FILES;
			} else if(FORUMS.toString().equals(toStringRepresentation)) {
				return FORUMS;
			} else if(WIKIS.toString().equals(toStringRepresentation)) {
				return WIKIS;
			}
			return null;
		}
	}

	private String suggestionString;
	private SearchSuggestionType type;

	public SearchSuggestion(final String suggestion, final SearchSuggestionType type) {
		this.suggestionString = suggestion;
		this.type = type;
	}

	/**
	 * Converts the suggestion to its internal string form.
	 * In particular, the format is (type):(suggestString).
	 */
	public String toInternalString() {
		return getReplacementString();
	}

	@Override
	public String toString() {
		return this.toInternalString();
	}

	/**
	 * The text is split at the first colon only, so "FILES:a:b" gives type FILES and text "a:b".
	 * Text without any colon yields null. An unknown prefix yields a suggestion whose type is
	 * null.
	 */
	public static SearchSuggestion fromInternalString(String internalString) {
		int index = internalString.indexOf(':');
		if (index == -1) {
			return null;
		}
		String type = internalString.substring(0, index);
		String suggestion = internalString.substring(index+1);
		SearchSuggestionType t = SearchSuggestionType.get(type);
		return new SearchSuggestion(suggestion, t);
	}


	public String getSuggestString() {
		return suggestionString;
	}

	@Override
	public String getDisplayString() {
		if (type==SearchSuggestionType.USER) {
			MemberTO m=MemberTO.getMemberTOFromString(suggestionString);
			// Shows "Name (email)" and appends HTML markup when the member is flagged as deleted.
			// This depends on the stored text being in the format MemberTO can parse.
			return m.getName()+" ("+m.getEmail()+")" + (m.isDeleted()?" <em>inactive</em>":"");
		} else {
			return suggestionString;
		}
	}

	@Override
	public String getReplacementString() {
		// When type is null, string concatenation writes "null:text". Parsing that again gives
		// type null from get.
		return type+":"+suggestionString;
	}

	public SearchSuggestionType getType() {
		return type;
	}


}
