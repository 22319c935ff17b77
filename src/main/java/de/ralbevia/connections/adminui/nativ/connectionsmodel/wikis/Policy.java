/*
 * Builds SQL text for WIKIS.POLICY: TABLE returns the table plus an alias, each column method
 * returns alias.COLUMN, and the constants use alias p.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

/**
 * The Entity Policy maps to the table(sql) POLICY.
 */
public class Policy
{
	public static final String defaultChar = "p";

	public static final String TABLE = Policy.TABLE( Policy.defaultChar );
	public static String TABLE(final String tableChar)
	{
		return "WIKIS.POLICY " + tableChar;
	}
	public static final String MAXIMUM_SIZE = Policy.MAXIMUM_SIZE( Policy.defaultChar );
	public static String MAXIMUM_SIZE(final String tableChar)
	{
		return tableChar + ".MAXIMUM_SIZE";
	}
	public static final String TITLE = Policy.TITLE( Policy.defaultChar );
	public static String TITLE(final String tableChar)
	{
		return tableChar + ".TITLE";
	}
	/**
	 * With the defaults, ID gives p.ID, which can be compared with Library.POLICY_ID as
	 * l.POLICY_ID without renaming either alias.
	 */
	public static final String ID = Policy.ID( Policy.defaultChar );
	public static String ID(final String tableChar)
	{
		return tableChar + ".ID";
	}
}
