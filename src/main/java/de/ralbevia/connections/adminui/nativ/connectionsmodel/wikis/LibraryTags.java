package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

/**
 * The Entity LibraryTags maps to the table(sql) LIBRARY_TO_TAG.
 */
public class LibraryTags
{
	/**
	 * Same "l" as Library, so joining the two needs a different alias here, e.g. TABLE("lt") with
	 * LIBRARY_ID("lt").
	 */
	public static final String defaultChar = "l";

	public static final String TABLE = LibraryTags.TABLE( LibraryTags.defaultChar );
	public static String TABLE(final String tableChar)
	{
		return "WIKIS.LIBRARY_TO_TAG " + tableChar;
	}
	public static final String TAG_ID = LibraryTags.TAG_ID( LibraryTags.defaultChar );
	public static String TAG_ID(final String tableChar)
	{
		return tableChar + ".TAG_ID";
	}
	public static final String LIBRARY_ID = LibraryTags.LIBRARY_ID( LibraryTags.defaultChar );
	public static String LIBRARY_ID(final String tableChar)
	{
		return tableChar + ".LIBRARY_ID";
	}
}
