package de.ralbevia.connections.adminui.model;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A class to handle XPath Expressions which have certain XPath Expressions which should be commented or uncommented
 *
 */
@Entity
@Table(name = "XPATHCOMMENTABLECONFIGPROP")
public class XPathCommentableConfigurationProperty extends XPathConfigurationProperty
{
    private String xPathCommentExpression;
    /**
     * Defaults to false until set.
     */
    private boolean isCommented;

    public boolean isCommented()
    {
        return isCommented;
    }

    public void setCommented(boolean isCommented)
    {
        this.isCommented = isCommented;
    }

    public String getXPathCommentExpression()
    {
        return xPathCommentExpression;
    }

    /**
     * Some configuration paths have commentable/uncommentable XPaths which can be set with this method.
     */
    public void setXPathCommentExpression(String pathCommentExpression)
    {
        xPathCommentExpression = pathCommentExpression;
    }
}
