/*
 * Builds SQL text for the WIKIS."GROUP" table: TABLE yields the table name plus an alias, each
 * column method yields alias.COLUMN, and the constants fix the alias to g.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

/**
 * The Entity Group maps to the table(sql) GROUP.
 */
public class Group
{
	public static final String defaultChar = "g";

	public static final String TABLE = Group.TABLE( Group.defaultChar );
	public static String TABLE(final String tableChar)
	{
		// GROUP is quoted because it is an SQL keyword, and a quoted name is matched
		// case-sensitively, so it must stay upper case; TABLE("x") gives WIKIS."GROUP" x.
		return "WIKIS.\"GROUP\" " + tableChar;
	}
	public static final String TYPE = Group.TYPE( Group.defaultChar );
	public static String TYPE(final String tableChar)
	{
		return tableChar + ".TYPE";
	}
	public static final String NAME = Group.NAME( Group.defaultChar );
	public static String NAME(final String tableChar)
	{
		return tableChar + ".NAME";
	}
	public static final String ID = Group.ID( Group.defaultChar );
	public static String ID(final String tableChar)
	{
		return tableChar + ".ID";
	}
	public static final String DIRECTORY_ID = Group.DIRECTORY_ID( Group.defaultChar );
	public static String DIRECTORY_ID(final String tableChar)
	{
		return tableChar + ".DIRECTORY_ID";
	}
}
