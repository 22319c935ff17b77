/*
 * Finds or replaces a broken URL in blog content. The command must carry a non-empty broken URL.
 * In preview mode, BlogsModelService lists the blogs affected. Otherwise BlogsAdminMBeanService
 * performs the replacement, and the change is written to the application log. Each failure ends up
 * as an error message on the return value rather than an exception.
 */
package de.ralbevia.connections.adminui.command.blogs;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.blogs.BlogsAdminMBeanService;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogsFixBrokenUrlsCommand;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogsFixBrokenUrlsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BlogsFixBrokenUrlsCommandImpl implements Procedure<BlogsFixBrokenUrlsCommand, BlogsFixBrokenUrlsCommandReturnValue> {

    private Log log = LogFactory.getLog(this.getClass());

    @Autowired
    private BlogsModelService blogsModelService;

    @Autowired
    private BlogsAdminMBeanService blogsAdminMBeanService;

    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    @Override
    public BlogsFixBrokenUrlsCommandReturnValue execute(BlogsFixBrokenUrlsCommand c) throws SharedException {
        log.trace("entering");
        BlogsFixBrokenUrlsCommandReturnValue ret = new BlogsFixBrokenUrlsCommandReturnValue();
        try {
            // A null or empty URL throws here and is caught below. The caller then reads "Could
            // not perform the command. Reason: Please set a broken URL to check!".
            if (c.getBrokenUrl() == null || c.getBrokenUrl().isEmpty()) {
                throw new Exception("Please set a broken URL to check!");
            } else {
                if (c.isPreview()) {
                    previewSelection(c.getBrokenUrl(), ret);
                } else {
                    // Only the broken URL is checked. The replacement URL is handed on as it is,
                    // null or empty included.
                    sendFixBrokenUrlsCommand(c.getBrokenUrl(), c.getReplacementUrl(), c, ret);
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            ret.setErrorMessage("Could not perform the command. Reason: " + e.getMessage());
        }
        return ret;
    }

    private void sendFixBrokenUrlsCommand(String brokenUrl, String replacementUrl,
                                         BlogsFixBrokenUrlsCommand command, BlogsFixBrokenUrlsCommandReturnValue result) {
        log.trace("entering(" + brokenUrl + ", " + replacementUrl + ")");
        try {
            // The org id is fixed to BlogsAdminMBeanService.DEFAULT_ORGID for every call.
            String mBeanReturn = blogsAdminMBeanService.fixBrokenUrls(brokenUrl,
                    replacementUrl, null, BlogsAdminMBeanService.DEFAULT_ORGID);
            // The MBean's return string is stored unparsed and also embedded in the log text. A
            // return of "5", for example, yields "... in 5 instances.".
            result.setNumberModified(mBeanReturn);
            log.trace("MBean return: " + mBeanReturn);
            // The application log entry is only written after the MBean call has returned, so a
            // failed replacement leaves no entry.
            applicationLoggingService.logChanges(command.getApplicationLogDescrption(),
                    command.getApplicationLogUser(), new Date(), command.getApplicationLogComment(),
                    "Replaced URL \"" + brokenUrl + "\" with URL \"" + replacementUrl + "\" in " + mBeanReturn + " instances.");
        } catch (Exception e) {
            // Failures are caught here and logged only at trace level, so execute's own catch
            // never sees them.
            log.trace(e.getMessage(), e);
            result.setErrorMessage("Could not perform the MBean command. Reason: " + e.getMessage());
        }
        log.trace("leaving");
    }

    private void previewSelection(String brokenUrl, BlogsFixBrokenUrlsCommandReturnValue result) {
        try {
            List<BlogTO> preview = blogsModelService.getPreviewForFixBrokenUrls(brokenUrl);
            // A null preview is reported as a read failure, separate from an exception. An empty
            // list is accepted and set as the preview.
            if (preview == null) {
                result.setErrorMessage("There was an exception trying to read the content for preview. "
                        + "Please check the serverlogs on trace-level for more information.");
            } else {
                result.setPreview(preview);
            }
        } catch (Exception e) {
            log.trace(e.getMessage(), e);
            result.setErrorMessage("Could not preview the content to be replaced. Reason: " + e.getMessage());
        }
    }
}
