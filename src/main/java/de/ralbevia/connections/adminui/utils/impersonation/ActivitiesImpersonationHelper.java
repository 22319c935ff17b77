/*
 * Adapts activity items to the shared impersonation flow. When an item's creator cannot be
 * impersonated, the base class fills its originally-posted-by template from these accessors and
 * writes the result back through setContent. Only nodes carry an original name, date and owner.
 * Any other activity item yields empty strings for those placeholders. Content is always treated
 * as HTML, so the HTML template applies.
 */
package de.ralbevia.connections.adminui.utils.impersonation;

import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.activities.AbstractActivityTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;

public class ActivitiesImpersonationHelper extends AbstractImpersonationHelper<AbstractActivityTO> {


    public ActivitiesImpersonationHelper(MemberTO restRunasUser) {
        super(restRunasUser);
    }

    public ActivitiesImpersonationHelper(AbstractImpersonationHelper<?> templateHelper) {
        super(templateHelper);
    }

    
    @Override
    protected String getOriginalItemName(AbstractActivityTO item) {
        if(item instanceof ActivityNodeTO) {
            ActivityNodeTO node = (ActivityNodeTO)item;
            return node.getOriginalActivityName();
        }
        else {
            return "";
        }
    }

    @Override
    protected String getOriginalCreateDate(AbstractActivityTO item) {
        if(item instanceof ActivityNodeTO) {
            ActivityNodeTO node = (ActivityNodeTO)item;
            return node.getOriginalCreateDate();
        }
        else {
            return "";
        }
    }

    @Override
    protected String getOriginalOwner(AbstractActivityTO item) {
        if(item instanceof ActivityNodeTO) {
            ActivityNodeTO node = (ActivityNodeTO)item;
            return node.getOriginalOwner();
        }
        else {
            return "";
        }
    }

    @Override
    protected String getContent(AbstractActivityTO item) {
        return item.getContent();
    }

    @Override
    protected boolean isHtmlContentItem(AbstractActivityTO item) {
        return true;
    }

    @Override
    protected void setContent(AbstractActivityTO item, String content) {
        // Any ActivityTO instance keeps its content unchanged, so for it the filled template is
        // computed and then dropped; only other activity items receive it.
        if(item instanceof ActivityTO) return;

        item.setContent(content);
    }


}
