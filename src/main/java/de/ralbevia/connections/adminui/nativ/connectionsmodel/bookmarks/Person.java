/*
 * Supplies SQL text for the DOGEAR.PERSON table. TABLE(alias) returns the table name and alias
 * separated by a space. Every other method returns the alias, a dot and one column name. Each
 * constant stores the same result for the default alias p, evaluated once in declaration order
 * when the class initialises.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.bookmarks;

public class Person {
	/**
	 * Personlogin also defaults to p. A query that joins both tables through the constants would
	 * repeat that alias, so one side must be built with the alias-taking methods, for example
	 * Personlogin.TABLE("pl") with Personlogin.PERSON_ID("pl").
	 */
	public final static String defaultChar = "p";
	public static String TABLE(String tableChar) {
		// TABLE("p") gives "DOGEAR.PERSON p". The alias is appended exactly as given, with no
		// checks.
		return "DOGEAR.PERSON "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	public static String MEMBER_ID(String tableChar) {
		return tableChar+".MEMBER_ID";
	}
	public final static String MEMBER_ID = MEMBER_ID(defaultChar);

	public static String STATE(String tableChar) {
		return tableChar+".STATE";
	}
	public final static String STATE = STATE(defaultChar);

	public static String LASTLOGIN(String tableChar) {
		return tableChar+".LASTLOGIN";
	}
	public final static String LASTLOGIN = LASTLOGIN(defaultChar);

	public static String ISEXTERNAL(String tableChar) {
		return tableChar+".ISEXTERNAL";
	}
	public final static String ISEXTERNAL = ISEXTERNAL(defaultChar);

	public static String LASTREFRESH(String tableChar) {
		return tableChar+".LASTREFRESH";
	}
	public final static String LASTREFRESH = LASTREFRESH(defaultChar);

	public static String PERSON_ID(String tableChar) {
		return tableChar+".PERSON_ID";
	}
	public final static String PERSON_ID = PERSON_ID(defaultChar);

	public static String ORG_ID(String tableChar) {
		return tableChar+".ORG_ID";
	}
	public final static String ORG_ID = ORG_ID(defaultChar);

	public static String FIRSTLOGIN(String tableChar) {
		return tableChar+".FIRSTLOGIN";
	}
	public final static String FIRSTLOGIN = FIRSTLOGIN(defaultChar);

	public static String LOCALE(String tableChar) {
		return tableChar+".LOCALE";
	}
	public final static String LOCALE = LOCALE(defaultChar);

	public static String EMAIL(String tableChar) {
		return tableChar+".EMAIL";
	}
	public final static String EMAIL = EMAIL(defaultChar);

	public static String DISPLAYNAME(String tableChar) {
		return tableChar+".DISPLAYNAME";
	}
	public final static String DISPLAYNAME = DISPLAYNAME(defaultChar);

	public static String HASLINKS(String tableChar) {
		return tableChar+".HASLINKS";
	}
	public final static String HASLINKS = HASLINKS(defaultChar);

}
