/*
 * Reply to the bookmark fetch, specializing the generic fetch reply for BookmarkTO. The base class
 * calls the conversion hook for each item it reads, and both extra-property hooks are empty.
 */
package de.ralbevia.connections.adminui.shared.command.bookmarks;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BookmarkTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

public class FetchBookmarksCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<BookmarkTO> {

	private static final long serialVersionUID = 7947733732740573385L;


	/**
	 * Converts one JSON item of the fetched list into a BookmarkTO; the base class supplies each
	 * element.
	 */
	@Override
	protected BookmarkTO initializeGenericClassFromJSON(JSONSerializer.JSON object) {
		return BookmarkTO.initializeFromJSON(object);
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {
		
	}

	@Override
	protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret) throws SharedException {
		
	}

}
