/*
 * Answers a paged bookmark query by first counting the bookmarks that match the filters, minus the
 * excluded IDs, and reporting that total. Only then does it load the requested page using the
 * command's start, page size and sort settings. Failures become an error message on the result
 * rather than an exception.
 */
package de.ralbevia.connections.adminui.command.bookmarks;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.BookmarksModelService;
import de.ralbevia.connections.adminui.shared.command.bookmarks.FetchBookmarksCommand;
import de.ralbevia.connections.adminui.shared.command.bookmarks.FetchBookmarksCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BookmarkTO;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FetchBookmarksCommandImpl implements
    Procedure<FetchBookmarksCommand, FetchBookmarksCommandReturnValue> {


  @Autowired
  BookmarksModelService bookmarksModelService;


  private Log log = LogFactory.getLog(this.getClass());

  @Override
  public FetchBookmarksCommandReturnValue execute(FetchBookmarksCommand command)
      throws SharedException {
    FetchBookmarksCommandReturnValue result = new FetchBookmarksCommandReturnValue();
    try {
      int count = bookmarksModelService
          .countBookmarks(command.getFilters(), command.getExcludeIDs());
      // The total is set even when no page is loaded, so the client can size its paging from it.
      result.setTotalRows(count);
      // With a count of zero the page query is skipped and no features are set on the result.
      if (count > 0) {
        List<BookmarkTO> bookmarks = bookmarksModelService.getBookmarks(command.getFilters(),
            command.getExcludeIDs(),
            command.getStart(),
            command.getPageSize(),
            command.isSortAscending(),
            command.getSortOrder());
        // A null list from the service is reported as an error message, not treated as an empty
        // page.
        if (bookmarks == null) {
          log.trace("Return of bookmarksModelService: null");
          result.setErrorMessage(
              "Could not fetch bookmarks. See server logs on TRACE-level for more information.");
        } else {
          result.setFeatures(bookmarks);
          log.trace("Return " + bookmarks.size() + " bookmarks");
        }
      }
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      result.setErrorMessage("Could not fetch bookmarks. See server logs on TRACE-level for more "
          + "information: " + e.getMessage());
    }
    return result;
  }

}
