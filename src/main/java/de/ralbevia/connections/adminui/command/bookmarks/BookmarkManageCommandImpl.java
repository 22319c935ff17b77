/*
 * Deletes bookmark data through the link MBean service, either single links by UUID or all links
 * for a URL, depending on the command's mode. execute stores the command in a field, and each
 * delete routine reads its bookmarks from there, collects per-item error text and writes one
 * application log entry naming only the items that were deleted.
 */
package de.ralbevia.connections.adminui.command.bookmarks;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.dogear.LinkServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.bookmarks.BookmarkManageCommand;
import de.ralbevia.connections.adminui.shared.command.bookmarks.BookmarkManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BookmarkTO;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BookmarkManageCommandImpl implements Procedure<BookmarkManageCommand, BookmarkManageCommandReturnValue> {

  @Autowired
  private ApplicationLoggingService applicationLoggingService;
  @Autowired
  private LinkServiceMBeanService linkMBean;

  /**
   * Holds the command being run so the delete routines can read it; it is overwritten on every
   * call, which is why execute is synchronized.
   */
  private BookmarkManageCommand command;
  private Log log = LogFactory.getLog(this.getClass());

  @Override
  public synchronized BookmarkManageCommandReturnValue execute(BookmarkManageCommand command)
      throws SharedException {

    BookmarkManageCommandReturnValue result = new BookmarkManageCommandReturnValue();
    log.trace("enter");
    // Must be set before the delete routines run, because they read the bookmarks and log fields
    // from this field, not from a parameter.
    this.command = command;
    switch (command.getMode()) {
      case BookmarkManageCommand.MODE_DELETE_LINK:
        result.setErrorMessage(deleteLink());
        break;
      case BookmarkManageCommand.MODE_DELETE_URL:
        result.setErrorMessage(deleteUrl());
        break;
      // Any other mode deletes nothing and returns a result with no error message set.
      default:
        break;
    }
    log.trace("leave");
    return result;
  }

  private String deleteUrl() {
    String ret = ""; // error messages saved in this string
    String successfulDeletion = "Deleted URLs ";

    // A failure on one bookmark does not stop the loop, so the remaining bookmarks are still
    // tried.
    for (BookmarkTO b : command.getData()) {
      String s = b.getHref();
      log.trace("href: " + s);
      try {
        linkMBean.deleteLinksByURL(s);
        // For hrefs a and b both deleted this builds "Deleted URLs a, b, ", which the trim below
        // turns into "Deleted URLs a, b".
        successfulDeletion = successfulDeletion + s + ", ";
      } catch (Exception e) {
        log.error(e.getMessage(), e);
        ret = ret + "Could not delete links by url " + s + ". Reason: " + e
            .getMessage() + "<br>";
      }
    }

    // The prefix has no comma, so a comma appears only once at least one deletion succeeded; if
    // every deletion failed, nothing goes to the application log.
    if (successfulDeletion.contains(",")) {
      // remove last ", "
      successfulDeletion = successfulDeletion.substring(0, successfulDeletion.length() - 2);
      applicationLoggingService
          .logChanges(command.getApplicationLogDescription(),
              command.getApplicationLogUser(),
              new Date(),
              command.getApplicationLogComment(),
              successfulDeletion);
    }

    log.trace("leaving");
    return ret;
  }

  private String deleteLink() {
    String ret = ""; // error messages saved in this string
    String successfulDeletion = "Deleted Links ";

    for (BookmarkTO b : command.getData()) {
      String s = b.getUuid();
      log.trace("uuid: " + s);
      try {
        linkMBean.deleteLinkByUID(s);
        // The success text lists bookmark names, while the error text below names failed entries
        // by their UUID.
        successfulDeletion = successfulDeletion + b.getName() + ", ";
      } catch (Exception e) {
        log.error(e.getMessage(), e);
        ret = ret + "Could not delete links by uuid " + s + ". Reason: " + e
            .getMessage() + "<br>";
      }
    }

    if (successfulDeletion.contains(",")) {
      // remove last ", "
      successfulDeletion = successfulDeletion.substring(0, successfulDeletion.length() - 2);
      applicationLoggingService
          .logChanges(command.getApplicationLogDescription(),
              command.getApplicationLogUser(),
              new Date(),
              command.getApplicationLogComment(),
              successfulDeletion);
    }

    log.trace("leaving");
    return ret;
  }
}
