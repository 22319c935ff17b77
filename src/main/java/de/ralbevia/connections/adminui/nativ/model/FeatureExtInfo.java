/*
 * Supplies only the table reference ".FEATUREEXTINFO f", or the same name with another alias.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class FeatureExtInfo {

	public final static String defaultChar = "f";

	public static final String TABLE = TABLE(defaultChar);

	public static String TABLE(String tableChar) {
		return ".FEATUREEXTINFO " + tableChar;
	}

}
