/*
 * Builds SQL text for WIKIS.GROUP_TO_LIBRARY_ROLE: TABLE appends an alias to the table name, each
 * column method prefixes that alias and a dot, and the constants use alias g.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

/**
 * The Entity GroupToLibraryRole maps to the table(sql) GROUP_TO_LIBRARY_ROLE.
 */
public class GroupToLibraryRole
{
	/**
	 * Group also defaults to g, so a query joining both tables needs a different alias for one of
	 * them, for example TABLE("r") together with ROLE("r") and GROUP_ID("r").
	 */
	public static final String defaultChar = "g";

	public static final String TABLE = GroupToLibraryRole.TABLE( GroupToLibraryRole.defaultChar );
	public static String TABLE(final String tableChar)
	{
		return "WIKIS.GROUP_TO_LIBRARY_ROLE " + tableChar;
	}
	public static final String ROLE = GroupToLibraryRole.ROLE( GroupToLibraryRole.defaultChar );
	public static String ROLE(final String tableChar)
	{
		return tableChar + ".ROLE";
	}
	public static final String GROUP_ID = GroupToLibraryRole.GROUP_ID( GroupToLibraryRole.defaultChar );
	public static String GROUP_ID(final String tableChar)
	{
		return tableChar + ".GROUP_ID";
	}
	public static final String LIBRARY_ID = GroupToLibraryRole.LIBRARY_ID( GroupToLibraryRole.defaultChar );
	public static String LIBRARY_ID(final String tableChar)
	{
		return tableChar + ".LIBRARY_ID";
	}
}
