/*
 * Requests bookmarks through the generic fetch command base class, adding no JSON properties of
 * its own. The empty hooks mean only the base class fields are written and read. Its reply type is
 * FetchBookmarksCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.bookmarks;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.BookmarkTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

@CommandBean("fetchBookmarksCommandImpl")
public class FetchBookmarksCommand extends AbstractFetchFeaturesCommand<BookmarkTO, FetchBookmarksCommandReturnValue> {

	private static final long serialVersionUID = 2942382416939767319L;

	/**
	 * Empty because this command has no fields beyond those of the base class, so there is nothing
	 * extra to read.
	 */
	@Override
	protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {
		
	}

	@Override
	protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret) throws SharedException {
		
	}

	@Override
	public FetchBookmarksCommandReturnValue getCommandReturnValueInstance() {
		return new FetchBookmarksCommandReturnValue();
	}

}
