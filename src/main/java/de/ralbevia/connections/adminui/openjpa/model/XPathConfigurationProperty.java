/*
 * Persists a configuration property tied to a location in a ConfigurationFile. It stores the XPath
 * expression and its value, an optional relative-node XPath and a before flag, and it loads the
 * file eagerly along with the property. The class declares JOINED inheritance, and its subclass
 * XPathCommentableConfigurationProperty maps to its own table.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="XPATHCONFIGURATIONPROPERTY")
@Inheritance(strategy=InheritanceType.JOINED)
public class XPathConfigurationProperty extends ConfigurationProperty{

	/**
	 * Cascade excludes REMOVE. Removing this property leaves its ConfigurationFile in place, since
	 * other properties may still refer to it.
	 */
	@ManyToOne(fetch=FetchType.EAGER, cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	private ConfigurationFile configFile;
	
	/**
	 * No length is given, so the column takes the default length of 255.
	 */
	@Column(name="XPATH_EXPRESSION")
	private String xPathExpression;
	
	@Column(name="XPATH_VALUE")
	private String xPathValue;
	
	/**
	 * Null is allowed here and is stored as SQL NULL.
	 */
	@Column(name="RELATIVE_NODE_XPATH", nullable=true)
	private String relativeNodeXPath;
	
	/**
	 * A primitive, so it is stored as false unless set, even when relativeNodeXPath is null.
	 */
	@Column(name="BEFORE_RELATIVE_NODE")
	private boolean isBeforeRelativeNode;
	
	public ConfigurationFile getConfigFile() {
		return configFile;
	}
	public void setConfigFile(ConfigurationFile configFile) {
		this.configFile = configFile;
	}
	public String getXPathExpression() {
		return xPathExpression;
	}
	public void setXPathExpression(String pathExpression) {
		xPathExpression = pathExpression;
	}
	public String getXPathValue() {
		return xPathValue;
	}
	public void setXPathValue(String pathValue) {
		xPathValue = pathValue; 
	}
	public void setRelativeNodeXPath(String path) {
		this.relativeNodeXPath = path;
	}
	public String getRelativeNodeXPath() {
		return relativeNodeXPath;
	}
	public boolean isBeforeRelativeNode() {
		return isBeforeRelativeNode;
	}
	public void setBeforeRelativeNode(boolean before) {
		this.isBeforeRelativeNode = before;
	}
	
}
