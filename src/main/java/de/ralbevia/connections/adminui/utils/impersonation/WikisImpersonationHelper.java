/*
 * Adapts wiki pages and page comments to the shared impersonation flow, routing content to the
 * comment text for comments and to the page content for pages. Only pages report an original wiki
 * name; other parts get an empty name. Date and owner come from the base class defaults.
 */
package de.ralbevia.connections.adminui.utils.impersonation;

import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.wikis.IWikiPartTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;

public class WikisImpersonationHelper extends AbstractImpersonationHelper<IWikiPartTO>{

    
    public WikisImpersonationHelper(MemberTO restRunasUser) {
        super(restRunasUser);
    }

    public WikisImpersonationHelper(AbstractImpersonationHelper<?> templateHelper) {
        super(templateHelper);
    }

    @Override
    protected String getOriginalItemName(IWikiPartTO item) {
        if(item instanceof WikiPageTO) {
            return ((WikiPageTO)item).getOriginalWikiName();
        }
        else {
            return "";
        }
    }

    @Override
    protected String getOriginalCreateDate(IWikiPartTO item) {
        return getDefaultCreateDate(item);
    }

    @Override
    protected String getOriginalOwner(IWikiPartTO item) {
        return getDefaultOriginalOwner(item);
    }

    @Override
    protected String getContent(IWikiPartTO item) {
        if(item instanceof WikiPageCommentTO) {
            return ((WikiPageCommentTO)item).getCommentText();
        }
        else if(item instanceof WikiPageTO) {
            return ((WikiPageTO)item).getContent();
        }
        
        // Any other wiki part contributes empty content, so the template's ($content) placeholder
        // is replaced by nothing.
        return "";
    }

    @Override
    protected boolean isHtmlContentItem(IWikiPartTO item) {
        if(item instanceof WikiPageCommentTO)
            return false;
        else
            return true;
    }

    /**
     * Both checks run independently, and a part of neither type is left unchanged, so the filled
     * template is discarded for it.
     */
    @Override
    protected void setContent(IWikiPartTO item, String content) {
        if(item instanceof WikiPageCommentTO) {
            ((WikiPageCommentTO)item).setCommentText(content);
        }
        if(item instanceof WikiPageTO) {
            ((WikiPageTO) item).setContent(content);
        }
    }


}
