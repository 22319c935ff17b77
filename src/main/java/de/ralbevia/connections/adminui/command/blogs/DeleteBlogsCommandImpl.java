/*
 * Deletes each blog listed in the command through BlogsAdminMBeanService, one at a time. Each
 * deletion has its own try block, so a failing blog does not stop the rest. Names of deleted blogs
 * are gathered for a single application log entry, and names of failed blogs are gathered into the
 * error message.
 */
package de.ralbevia.connections.adminui.command.blogs;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.blogs.BlogsAdminMBeanService;
import de.ralbevia.connections.adminui.shared.command.blogs.DeleteBlogsCommand;
import de.ralbevia.connections.adminui.shared.command.blogs.DeleteBlogsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DeleteBlogsCommandImpl implements Procedure<DeleteBlogsCommand, DeleteBlogsCommandReturnValue> {

    @Autowired
    private BlogsAdminMBeanService blogsAdminMBeanService;

    private Log log = LogFactory.getLog(getClass());

    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    @Override
    public DeleteBlogsCommandReturnValue execute(DeleteBlogsCommand c) throws SharedException {
        DeleteBlogsCommandReturnValue result = new DeleteBlogsCommandReturnValue();
        // Grows with each success. For blogs A then B it becomes " A" and then " A, B".
        String deletedBlogs = "";
        for (BlogTO b : c.getBlogs()) {
            try {
                blogsAdminMBeanService.deleteWeblog(b.getUid(), b.getOrgId());
                if (!deletedBlogs.isEmpty()) {
                    deletedBlogs += ",";
                }
                deletedBlogs += " " + b.getName();
            } catch (Exception e) {
                // An empty message selects the prefix. Failures on X then Y give "Could not delete
                // Blog X" and then "Could not delete Blog X, Y".
                result.setErrorMessage(result.getErrorMessage() + (result.getErrorMessage().isEmpty()? "Could not delete Blog " : ", ") + b.getName());
                log.error(e.getMessage(), e);
            }
        }
        // The application log is written once, and only if at least one delete succeeded. If every
        // delete fails, only the error message reports it.
        if (!deletedBlogs.isEmpty()) {
            applicationLoggingService.logChanges(c.getApplicationLogDescription(),
                    c.getUserName(), new Date(), c.getComment(),
                    "The following Blogs were deleted: " + deletedBlogs);
        }
        return result;
    }
}
