/*
 * Gives the table reference and alias-qualified columns of FILE_REPORT. These cover a user's
 * identity (distinguished name, guid, uuid, given name, surname, email, user type), the feature,
 * file type, files and total size, plus the row id. Every column method has the same form, alias +
 * "." + column, and each public constant is that method called with the default alias f. To join
 * this table with another one that also uses f, call TABLE and the column methods with one other
 * alias throughout.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class FileReport {

	public final static String defaultChar = "f";

	public static final String TABLE = TABLE(defaultChar);

	/**
	 * TABLE("r") returns ".FILE_REPORT r", and the matching column is then TOTAL_SIZE("r"), which
	 * is "r.TOTAL_SIZE".
	 */
	public static String TABLE(String tableChar) {
		return ".FILE_REPORT " + tableChar;
	}

	public static final String FEATURE = FEATURE(defaultChar);

	public static String FEATURE(String tableChar) {
		return tableChar + ".FEATURE";
	}

	public static final String DISTINGUISHED_NAME = DISTINGUISHED_NAME(defaultChar);

	public static String DISTINGUISHED_NAME(String tableChar) {
		return tableChar + ".DISTINGUISHED_NAME";
	}

	public static final String FILES = FILES(defaultChar);

	public static String FILES(String tableChar) {
		return tableChar + ".FILES";
	}

	public static final String GUID = GUID(defaultChar);

	public static String GUID(String tableChar) {
		return tableChar + ".GUID";
	}

	/**
	 * This constant shadows java.util.UUID by simple name inside this class, so code here that
	 * needs that type must use its full name.
	 */
	public static final String UUID = UUID(defaultChar);

	public static String UUID(String tableChar) {
		return tableChar + ".UUID";
	}

	public static final String SURNAME = SURNAME(defaultChar);

	public static String SURNAME(String tableChar) {
		return tableChar + ".SURNAME";
	}

	public static final String ID = ID(defaultChar);

	public static String ID(String tableChar) {
		return tableChar + ".ID";
	}

	public static final String TOTAL_SIZE = TOTAL_SIZE(defaultChar);

	public static String TOTAL_SIZE(String tableChar) {
		return tableChar + ".TOTAL_SIZE";
	}

	public static final String EMAIL = EMAIL(defaultChar);

	public static String EMAIL(String tableChar) {
		return tableChar + ".EMAIL";
	}

	public static final String FILE_TYPE = FILE_TYPE(defaultChar);

	public static String FILE_TYPE(String tableChar) {
		return tableChar + ".FILE_TYPE";
	}

	public static final String GIVEN_NAME = GIVEN_NAME(defaultChar);

	public static String GIVEN_NAME(String tableChar) {
		return tableChar + ".GIVEN_NAME";
	}

	public static final String USER_TYPE = USER_TYPE(defaultChar);

	public static String USER_TYPE(String tableChar) {
		return tableChar + ".USER_TYPE";
	}

}
