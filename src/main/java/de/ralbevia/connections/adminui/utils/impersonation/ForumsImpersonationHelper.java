/*
 * Adapts forums to the shared impersonation flow. The forum's own stored original name, create
 * date and owner fill the originally-posted-by template, and the filled template replaces the
 * description, which also supplies the ($content) placeholder.
 */
package de.ralbevia.connections.adminui.utils.impersonation;

import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;

public class ForumsImpersonationHelper extends AbstractImpersonationHelper<ForumTO> {


    public ForumsImpersonationHelper(MemberTO restRunasUser) {
        super(restRunasUser);
    }
    
    public ForumsImpersonationHelper(AbstractImpersonationHelper<?> templateHelper) {
        super(templateHelper);
    }

    @Override
    protected String getOriginalItemName(ForumTO item) {
        return item.getOriginalForumName();
    }

    @Override
    protected String getOriginalCreateDate(ForumTO item) {
        return item.getOriginalCreateDate();
    }

    @Override
    protected String getOriginalOwner(ForumTO item) {
        return item.getOriginalOwner();
    }

    @Override
    protected String getContent(ForumTO item) {
        return item.getDescription();
    }

    /**
     * Forum descriptions are always treated as HTML, so the text template is never used here.
     */
    @Override
    protected boolean isHtmlContentItem(ForumTO item) {
        return true;
    }

    @Override
    protected void setContent(ForumTO blog, String content) {
        blog.setDescription(content);
    }


}
