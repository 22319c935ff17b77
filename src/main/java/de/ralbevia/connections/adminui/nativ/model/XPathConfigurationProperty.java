/*
 * Builds SQL text for the XPATHCONFIGURATIONPROPERTY table: a table reference with an alias, and
 * column names qualified by that alias. Each static method takes the alias, and its matching
 * constant holds the result for the default alias "x". Pass the same alias to TABLE and to the
 * column methods so the references agree.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class XPathConfigurationProperty {
	public static final String defaultChar = "x";

	public static final String TABLE = TABLE(defaultChar);
	/**
	 * The leading dot expects a schema prefix in front, so "S" + TABLE("y") gives
	 * "S.XPATHCONFIGURATIONPROPERTY y".
	 */
	public static String TABLE(String tableChar) {
		return ".XPATHCONFIGURATIONPROPERTY " + tableChar ;
	}
	
	public static final String RELATIVE_NODE_XPATH = RELATIVE_NODE_XPATH(defaultChar);
	public static String RELATIVE_NODE_XPATH(String tableChar) {
		return tableChar + ".RELATIVE_NODE_XPATH" ;
	}
	
	public static final String BEFORE_RELATIVE_NODE = BEFORE_RELATIVE_NODE(defaultChar);
	public static String BEFORE_RELATIVE_NODE(String tableChar) {
		return tableChar + ".BEFORE_RELATIVE_NODE" ;
	}
	
	public static final String XPATH_EXPRESSION = XPATH_EXPRESSION(defaultChar);
	public static String XPATH_EXPRESSION(String tableChar) {
		return tableChar + ".XPATH_EXPRESSION" ;
	}
	
	public static final String XPATH_VALUE = XPATH_VALUE(defaultChar);
	public static String XPATH_VALUE(String tableChar) {
		return tableChar + ".XPATH_VALUE" ;
	}
		
}
