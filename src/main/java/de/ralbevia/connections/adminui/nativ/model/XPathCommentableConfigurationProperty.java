/*
 * Supplies only the table reference ".XPATHCOMMENTABLECONFIGPROP x", or the same name with another
 * alias.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class XPathCommentableConfigurationProperty {

	public final static String defaultChar = "x";

	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".XPATHCOMMENTABLECONFIGPROP " + tableChar;
	}

}
