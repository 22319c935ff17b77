/*
 * Extends XPathConfigurationProperty with an XPath expression for a comment and a flag for whether
 * the property is commented. Neither field has a @Column, so both map to default column names in
 * this entity's table, XPATHCOMMENTABLECONFIGPROP.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="XPATHCOMMENTABLECONFIGPROP")

public class XPathCommentableConfigurationProperty extends XPathConfigurationProperty{
	
	
	private String xPathCommentExpression;
	/**
	 * A primitive, so it is stored as false unless setCommented is called.
	 */
	private boolean isCommented;
	
	public boolean isCommented() {
		return isCommented;
	}

	public void setCommented(boolean isCommented) {
		this.isCommented = isCommented;
	}

	public String getXPathCommentExpression() {
		return xPathCommentExpression;
	}

	public void setXPathCommentExpression(String pathCommentExpression) {
		xPathCommentExpression = pathCommentExpression;
	}


}
