/*
 * Builds SQL text for the WIKIS.MEDIA_TO_TAG link table, with TABLE adding an alias and each
 * column prefixed by it; its default m equals Media's, so a join needs e.g. TABLE("t") with
 * MEDIA_ID("t").
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

/**
 * The Entity MediaTags maps to the table(sql) MEDIA_TO_TAG.
 */
public class MediaTags
{
	public static final String defaultChar = "m";

	public static final String TABLE = MediaTags.TABLE( MediaTags.defaultChar );
	public static String TABLE(final String tableChar)
	{
		return "WIKIS.MEDIA_TO_TAG " + tableChar;
	}
	public static final String TAG_ID = MediaTags.TAG_ID( MediaTags.defaultChar );
	public static String TAG_ID(final String tableChar)
	{
		return tableChar + ".TAG_ID";
	}
	public static final String MEDIA_ID = MediaTags.MEDIA_ID( MediaTags.defaultChar );
	public static String MEDIA_ID(final String tableChar)
	{
		return tableChar + ".MEDIA_ID";
	}
}
