/*
 * Adapts blogs and blog entries to the shared impersonation flow. It gives the base class the
 * values it substitutes into its originally-posted-by template and a way to write the filled
 * template back into the item's text. Entries supply their own stored original date and owner.
 * Other blogs fall back to the base class defaults built from the creation time and creator.
 */
package de.ralbevia.connections.adminui.utils.impersonation;

import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;

public class BlogsImpersonationHelper extends AbstractImpersonationHelper<BlogTO> {

    
    public BlogsImpersonationHelper(MemberTO restRunasUser) {
        super(restRunasUser);
    }
    
    public BlogsImpersonationHelper(AbstractImpersonationHelper<?> templateHelper) {
        super(templateHelper);
    }

    @Override
    protected String getOriginalItemName(BlogTO blog) {
        return blog.getOriginalBlogName();
    }

    @Override
    protected String getOriginalCreateDate(BlogTO blog) {
        if(blog instanceof BlogEntryTO) {
            BlogEntryTO entry = (BlogEntryTO)blog;
            return entry.getOriginalDate();
        }
        
        return getDefaultCreateDate(blog);
    }

    @Override
    protected String getOriginalOwner(BlogTO blog) {
        if(blog instanceof BlogEntryTO) {
            BlogEntryTO entry = (BlogEntryTO)blog;
            return entry.getOriginalOwner();
        }
        
        return getDefaultOriginalOwner(blog);
    }

    @Override
    protected String getContent(BlogTO blog) {
        return blog.getText();
    }

    /**
     * Only entries use the HTML template; any other blog gets the plain-text one.
     */
    @Override
    protected boolean isHtmlContentItem(BlogTO blog) {
        if(blog instanceof BlogEntryTO)
            return true;
        else
            return false;
    }

    @Override
    protected void setContent(BlogTO blog, String content) {
        blog.setText(content);
    }


}
