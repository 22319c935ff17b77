package de.ralbevia.connections.adminui.model;

import de.ralbevia.connections.adminui.openjpa.model.ConfigurationFile;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * With JOINED, subclasses keep their extra fields in separate tables joined to this one by key.
 */
@Entity
@Table(name = "XPATHCONFIGURATIONPROPERTY")
@Inheritance(strategy = InheritanceType.JOINED)
public class XPathConfigurationProperty extends ConfigurationProperty
{
    /**
     * Loaded eagerly with each property. Persisting, merging or refreshing a property does the same
     * to its configuration file; removing it does not, as other properties may also reference the file.
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
    private ConfigurationFile configFile;

    @Column(name = "XPATH_EXPRESSION")
    private String xPathExpression;

    @Column(name = "XPATH_VALUE")
    private String xPathValue;

    // for new nodes we may have to know to which node they relate
    @Column(name = "RELATIVE_NODE_XPATH", nullable = true)
    private String relativeNodeXPath;

    /**
     * Primitive, so it is false unless set. It is read together with relativeNodeXPath.
     */
    @Column(name = "BEFORE_RELATIVE_NODE")
    private boolean isBeforeRelativeNode;

    /**
     * The {@link ConfigurationFile} which is relevant for this instance.
     */
    public ConfigurationFile getConfigFile()
    {
        return configFile;
    }

    /**
     * See {@link #getConfigFile()}
     */
    public void setConfigFile(ConfigurationFile configFile)
    {
        this.configFile = configFile;
    }

    /**
     * This method returns an XPath expression which can be used on a dom document like  {@link org.w3c.dom.Document}
     */
    public String getXPathExpression()
    {
        return xPathExpression;
    }

    /**
     * No check is made, so any string, including null, is stored.
     */
    public void setXPathExpression(String pathExpression)
    {
        xPathExpression = pathExpression;
    }

    public String getXPathValue()
    {
        return xPathValue;
    }

    public void setXPathValue(String pathValue)
    {
        xPathValue = pathValue;
    }

    /**
     * For creation of new configuration entries and text nodes it is necessary to know which node we should use
     * as reference.
     */
    public void setRelativeNodeXPath(String path)
    {
        relativeNodeXPath = path;
    }

    public String getRelativeNodeXPath()
    {
        return relativeNodeXPath;
    }

   /**
    * For creation of new configuration entries and text nodes it is necessary to know
    * where the node was placed. This enhances the information on the {@link #setRelativeNodeXPath(String)} method.
    */
    public boolean isBeforeRelativeNode()
    {
        return isBeforeRelativeNode;
    }

    public void setBeforeRelativeNode(boolean before)
    {
        isBeforeRelativeNode = before;
    }

}
