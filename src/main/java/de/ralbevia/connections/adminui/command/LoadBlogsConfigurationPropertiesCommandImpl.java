/*
 * Handles the blogs configuration command in two modes: the action "load" fills the command's
 * application view with the blogs configuration properties and returns its groups. Any other
 * non-null action saves the changed properties, may rename the homepage weblog handle, and records
 * the change in the application log. For a rename, the handle stored in the blog properties is
 * compared with the requested one, and the MBean rename is called only when they differ. The
 * handle of the first blog found by the homepage editor-theme filter is then checked against the
 * request. Failures become HTML text in the result message instead of exceptions, and
 * createLogChangesTable and escapeHtml build the escaped table sent to the log.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.blogs.BlogsAdminMBeanService;
import de.ralbevia.connections.adminui.shared.command.blogs.LoadBlogsConfigurationPropertiesCommand;
import de.ralbevia.connections.adminui.shared.command.blogs.LoadBlogsConfigurationPropertiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance with its own injected services.
 */
@Service
@Scope("prototype")
public class LoadBlogsConfigurationPropertiesCommandImpl
        implements Procedure<LoadBlogsConfigurationPropertiesCommand, LoadBlogsConfigurationPropertiesCommandReturnValue> {

    @Autowired
    private ConfigurationService configurationService;

    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    @Autowired
    private BlogsAdminMBeanService blogsAdminMBeanService;

    @Autowired
    private BlogsModelService blogsModelService;

    private Log log = LogFactory.getLog(this.getClass());

    @Override
    public LoadBlogsConfigurationPropertiesCommandReturnValue execute(LoadBlogsConfigurationPropertiesCommand command)
            throws SharedException {
        LoadBlogsConfigurationPropertiesCommandReturnValue result = new LoadBlogsConfigurationPropertiesCommandReturnValue();
        try {
            // A missing action fails here and the outer catch turns it into the result message, so
            // the caller sees "Could not execute command: Please set an action!" rather than an
            // exception.
            if (command.getAction() == null)
                throw new Exception("Please set an action!");
            // The groups returned are whatever the command's application view holds after
            // getBlogsConfigurationProperties has been given that same view.
            if (command.getAction().equals("load")) {
                configurationService
                        .getBlogsConfigurationProperties(command.getApplicationViewTO());
                result.setGroups(command.getApplicationViewTO()
                        .getConfigurationGroupTOs());
            } else {
                // Any action other than "load", including an unknown string, takes this save path.
                result.setUpdatedSuccessfully(configurationService
                        .updateBlogsConfigurationProperties(command
                                .getChangedProperteis()));

                String weblogHandle =  command.getNewWeblogHandle();
                // The handle steps run only when a non-empty new handle is supplied; the
                // application logging further down runs either way.
                if( weblogHandle != null && !weblogHandle.isEmpty() ) {
                    String weblogHandleBlogProperties = blogsModelService.getBlogProperty("site.frontpage.weblog.handle");
                    // The filter selects blogs whose editorTheme parameter is homepage, so the
                    // lookup below targets the homepage blog.
                    List<de.ralbevia.connections.adminui.shared.to.FilterTO> filters = createHomeblogFilter();
                    try {
                        // Only the first blog returned is used; a null or empty list leaves the
                        // website handle as "", which never equals a non-empty requested handle,
                        // so the warning below is then always added.
                        List<BlogTO> listBlogsWeblogHandle = blogsModelService.getBlogs(filters, new ArrayList<>(), 0, 0, "", "");
                        String weblogHandleWebsite = "";
                        // only the first matching homepage blog is used
                        if (listBlogsWeblogHandle != null && listBlogsWeblogHandle.size() > 0) {
                            weblogHandleWebsite = listBlogsWeblogHandle.get(0).getHandle();
                        }
                        log.trace("Weblog handle: " + weblogHandle + ", weblogHandleBlogProperties: " + weblogHandleBlogProperties + ", weblogHandleWebsite: " + weblogHandleWebsite);

                        // behaves like RENAME
                        if( !weblogHandleBlogProperties.equals(weblogHandle) ) {
                            try {
                                // Rename operation will be done only if the configured handle differs from the new one.
                                String ret = blogsAdminMBeanService.renameWeblogHandle( weblogHandleBlogProperties, weblogHandle, BlogsAdminMBeanService.DEFAULT_ORGID );
                                log.trace("Rename weblog handle: " + ret);
                            } catch( Exception e ) {
                                log.error(e.getMessage(), e);
                                result.setResultMessage( result.getResultMessage() + "<br>Could not update the weblog handle via BlogsAdminMBean.renameWeblogHandle( ). There might be a problem if the configuration property has been updated. <a href='https://help.hcltechsw.com/connections/v65/admin/admin/t_admin_blogs_change_blog_handle.html'>HCL Documentation</a>");
                            }
                        }
                        // Website-handle must match
                        if( !weblogHandleWebsite.equals(weblogHandle) ) {
                            log.trace("Website-handle nicht der selbe!!!");
                            result.setResultMessage( result.getResultMessage() + "<p>The handle of the homepage blog is still '" + escapeHtml(weblogHandleWebsite) + "'. Please try executing the command again. </p>");
                        }

                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                        result.setResultMessage( result.getResultMessage() + "<br>" +  e.getMessage() );
                    }
                }

                // User Logging
                applicationLoggingService.logChanges(
                        command.getApplicationLogDescription(),
                        command.getApplicationLogUser(),
                        command.getApplicationLogDate(),
                        command.getComment(),
                        createLogChangesTable(command
                                .getApplicationChanges()));
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            result.setResultMessage("Could not execute command: "
                    + e.getMessage());
        }
        return result;
    }

    /**
     * Row 0 of changes becomes the header and each later row becomes a data row, with every cell
     * escaped. Example: [["Key","Old","New"],["a","1","2"]] gives one th row of three cells and
     * one td row. Null, an empty list or a header alone returns the fixed notice instead, and rows
     * are not padded to the header length.
     */
    private String createLogChangesTable(List<String[]> changes) {
        // first entry is the header, at least one data row is required
        if (changes != null && changes.size() > 1) {
            String[] header = changes.get(0);

            StringBuilder b = new StringBuilder();
            b.append("<table border='1'><tr>");
            for (String s : header) {
                b.append("<th>" + escapeHtml(s) + "</th>");
            }
            b.append("</tr>");
            // Starting with position 1
            for (int i = 1; i < changes.size(); i++) {
                b.append("<tr>");
                for (String s : changes.get(i)) {
                    b.append("<td>" + escapeHtml(s) + "</td>");
                }
                b.append("</tr>");
            }
            b.append("</table>");
            return b.toString();
        }
        return "There were no values in command.getApplicationChanges()";
    }

    /**
     * Replaces the five characters & < > " ' with entity references and copies all others
     * unchanged. A null goes through String.valueOf and becomes the four letters null. Example:
     * a<b&'c' becomes a&lt;b&amp;&#39;c&#39;.
     */
    private static String escapeHtml(String s) {
        String value = String.valueOf(s);
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Returns a one-element list whose only filter maps editorTheme to homepage; this is the
     * filter getBlogs uses to find the homepage blog.
     */
    private List<de.ralbevia.connections.adminui.shared.to.FilterTO> createHomeblogFilter() {

        List<FilterTO> ret = new ArrayList<>();
        FilterTO f = new FilterTO();
        HashMap<String,String> params = new HashMap<>();
        params.put("editorTheme", "homepage");
        f.setParameters(params);
        ret.add(f);
        return ret;
    }
}
