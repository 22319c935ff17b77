/*
 * Adapts community items to the shared impersonation flow, using the description as the content
 * that the originally-posted-by template wraps and replaces. Date and owner always come from the
 * base class defaults: the formatted creation time, and the creator's own string or "-unknown-"
 * when there is no creator.
 */
package de.ralbevia.connections.adminui.utils.impersonation;

import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventCommentTO;
import de.ralbevia.connections.adminui.shared.to.communities.ICommunityTO;

public class CommunitiesImpersonationHelper extends AbstractImpersonationHelper<ICommunityTO> {


    public CommunitiesImpersonationHelper(AbstractImpersonationHelper<?> template) {
        super(template);
    }

    public CommunitiesImpersonationHelper(MemberTO restUser) {
        super(restUser);
    }

    
    @Override
    protected String getOriginalItemName(ICommunityTO item) {
        return item.getOriginalCommunityName();
    }

    @Override
    protected String getOriginalCreateDate(ICommunityTO item) {
        return getDefaultCreateDate(item);
    }

    @Override
    protected String getOriginalOwner(ICommunityTO item) {
        return getDefaultOriginalOwner(item);
    }

    @Override
    protected String getContent(ICommunityTO item) {
        return item.getDescription();
    }

    /**
     * Event comments take the plain-text template; every other community item takes the HTML one.
     */
    @Override
    protected boolean isHtmlContentItem(ICommunityTO item) {
        if(item instanceof CommunityEventCommentTO)
            return false;
        else
            return true;
    }

    @Override
    protected void setContent(ICommunityTO item, String content) {
        item.setDescription(content);
    }

}
