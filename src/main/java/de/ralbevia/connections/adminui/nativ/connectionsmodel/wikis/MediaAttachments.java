/*
 * Builds SQL text for WIKIS.MEDIA_ADDITIONAL_FILE: TABLE gives the table plus an alias, each
 * column method gives alias.COLUMN, and the constants are fixed to alias m.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

/**
 * The Entity MediaAttachments maps to the table(sql) MEDIA_ADDITIONAL_FILE.
 */
public class MediaAttachments
{
	/**
	 * Media also uses m, and both classes define ID, FILE_ID, FILE_SIZE, LABEL and SUMMARY, so
	 * mixing the constants of the two would make those references ambiguous; use the method forms
	 * with separate aliases.
	 */
	public static final String defaultChar = "m";

	public static final String TABLE = MediaAttachments.TABLE( MediaAttachments.defaultChar );
	public static String TABLE(final String tableChar)
	{
		return "WIKIS.MEDIA_ADDITIONAL_FILE " + tableChar;
	}
	public static final String LAST_UPDATE_USER_ID = MediaAttachments.LAST_UPDATE_USER_ID( MediaAttachments.defaultChar );
	public static String LAST_UPDATE_USER_ID(final String tableChar)
	{
		return tableChar + ".LAST_UPDATE_USER_ID";
	}
	public static final String FILE_SIZE = MediaAttachments.FILE_SIZE( MediaAttachments.defaultChar );
	public static String FILE_SIZE(final String tableChar)
	{
		return tableChar + ".FILE_SIZE";
	}
	public static final String LABEL = MediaAttachments.LABEL( MediaAttachments.defaultChar );
	public static String LABEL(final String tableChar)
	{
		return tableChar + ".LABEL";
	}
	public static final String SUMMARY = MediaAttachments.SUMMARY( MediaAttachments.defaultChar );
	public static String SUMMARY(final String tableChar)
	{
		return tableChar + ".SUMMARY";
	}
	/**
	 * MEDIA_ID can be compared with Media.ID, e.g. MEDIA_ID("a") = Media.ID("m") once the table is
	 * added to the join as TABLE("a").
	 */
	public static final String MEDIA_ID = MediaAttachments.MEDIA_ID( MediaAttachments.defaultChar );
	public static String MEDIA_ID(final String tableChar)
	{
		return tableChar + ".MEDIA_ID";
	}
	public static final String ID = MediaAttachments.ID( MediaAttachments.defaultChar );
	public static String ID(final String tableChar)
	{
		return tableChar + ".ID";
	}
	public static final String FILE_ID = MediaAttachments.FILE_ID( MediaAttachments.defaultChar );
	public static String FILE_ID(final String tableChar)
	{
		return tableChar + ".FILE_ID";
	}
	/**
	 * By default this yields m.LIBRARY_ID, which can be compared with Library.ID; Library defaults
	 * to l, so those two constants combine without an alias change.
	 */
	public static final String LIBRARY_ID = MediaAttachments.LIBRARY_ID( MediaAttachments.defaultChar );
	public static String LIBRARY_ID(final String tableChar)
	{
		return tableChar + ".LIBRARY_ID";
	}
}
