/*
 * Builds SQL text for WIKIS.NAVIGATION: TABLE returns the table plus an alias, each column method
 * returns alias.COLUMN, and the constants are fixed to alias n.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

/**
 * The Entity Navigation maps to the table(sql) NAVIGATION.
 */
public class Navigation
{
	/**
	 * n differs from the defaults of Media (m) and Library (l), so these constants can be joined
	 * with theirs directly, e.g. n.MEDIA_ID = m.ID or n.LIBRARY_ID = l.ID.
	 */
	public static final String defaultChar = "n";

	public static final String TABLE = Navigation.TABLE( Navigation.defaultChar );
	public static String TABLE(final String tableChar)
	{
		return "WIKIS.NAVIGATION " + tableChar;
	}
	public static final String DISPLAY_ORDER = Navigation.DISPLAY_ORDER( Navigation.defaultChar );
	public static String DISPLAY_ORDER(final String tableChar)
	{
		return tableChar + ".DISPLAY_ORDER";
	}
	public static final String LAST_UPDATE_USER_ID = Navigation.LAST_UPDATE_USER_ID( Navigation.defaultChar );
	public static String LAST_UPDATE_USER_ID(final String tableChar)
	{
		return tableChar + ".LAST_UPDATE_USER_ID";
	}
	/**
	 * MEDIA_PARENT_ID and MEDIA_ID are both columns of this table; comparing them across two rows
	 * of it needs two aliases, e.g. MEDIA_ID("p") compared with MEDIA_PARENT_ID("n").
	 */
	public static final String MEDIA_PARENT_ID = Navigation.MEDIA_PARENT_ID( Navigation.defaultChar );
	public static String MEDIA_PARENT_ID(final String tableChar)
	{
		return tableChar + ".MEDIA_PARENT_ID";
	}
	public static final String MEDIA_ID = Navigation.MEDIA_ID( Navigation.defaultChar );
	public static String MEDIA_ID(final String tableChar)
	{
		return tableChar + ".MEDIA_ID";
	}
	public static final String CHILD_CNT = Navigation.CHILD_CNT( Navigation.defaultChar );
	public static String CHILD_CNT(final String tableChar)
	{
		return tableChar + ".CHILD_CNT";
	}
	public static final String ID = Navigation.ID( Navigation.defaultChar );
	public static String ID(final String tableChar)
	{
		return tableChar + ".ID";
	}
	public static final String LIBRARY_ID = Navigation.LIBRARY_ID( Navigation.defaultChar );
	public static String LIBRARY_ID(final String tableChar)
	{
		return tableChar + ".LIBRARY_ID";
	}
}
