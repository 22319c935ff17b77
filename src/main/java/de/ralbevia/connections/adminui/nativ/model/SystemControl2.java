/*
 * Gives the table reference "SYSTEM_CONTROL2 s" and the alias-qualified uid, key and value
 * columns. The column text keeps its mixed case, so sysKey("k") is "k.sysKey".
 */
package de.ralbevia.connections.adminui.nativ.model;

public class SystemControl2 {

	public final static String defaultChar = "s";

	public static final String TABLE = TABLE(defaultChar);

	/**
	 * TABLE("k") returns "SYSTEM_CONTROL2 k", the table name without a leading dot, then a space
	 * and the alias.
	 */
	public static String TABLE(String tableChar) {
		return "SYSTEM_CONTROL2 " + tableChar;
	}

	public static final String systemControlUID = systemControlUID(defaultChar);

	public static String systemControlUID(String tableChar) {
		return tableChar + ".systemControlUID";
	}

	public static final String SYSVALUE = SYSVALUE(defaultChar);

	public static String SYSVALUE(String tableChar) {
		return tableChar + ".SYSVALUE";
	}

	public static final String sysKey = sysKey(defaultChar);

	public static String sysKey(String tableChar) {
		return tableChar + ".sysKey";
	}

}
