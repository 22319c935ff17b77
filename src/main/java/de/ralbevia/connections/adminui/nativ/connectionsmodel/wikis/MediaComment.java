/*
 * Builds SQL text for WIKIS.MEDIA_COMMENT: TABLE adds an alias, each column method prefixes it
 * with a dot, and the constants use alias m, the same default as Media.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

/**
 * The Entity MediaComment maps to the table(sql) MEDIA_COMMENT.
 */
public class MediaComment
{
	public static final String defaultChar = "m";

	public static final String TABLE = MediaComment.TABLE( MediaComment.defaultChar );
	public static String TABLE(final String tableChar)
	{
		return "WIKIS.MEDIA_COMMENT " + tableChar;
	}
	public static final String CREATE_DATE = MediaComment.CREATE_DATE( MediaComment.defaultChar );
	public static String CREATE_DATE(final String tableChar)
	{
		return tableChar + ".CREATE_DATE";
	}
	public static final String OWNER_USER_ID = MediaComment.OWNER_USER_ID( MediaComment.defaultChar );
	public static String OWNER_USER_ID(final String tableChar)
	{
		return tableChar + ".OWNER_USER_ID";
	}
	/**
	 * Only the column name is returned; any filtering on this column is left to the query that
	 * uses the string.
	 */
	public static final String IS_DELETED = MediaComment.IS_DELETED( MediaComment.defaultChar );
	public static String IS_DELETED(final String tableChar)
	{
		return tableChar + ".IS_DELETED";
	}
	public static final String COMMENT = MediaComment.COMMENT( MediaComment.defaultChar );
	public static String COMMENT(final String tableChar)
	{
		// Quoted, giving m."COMMENT" by default; a quoted name is matched case-sensitively, so the
		// upper-case spelling must stay as it is.
		return tableChar + ".\"COMMENT\"";
	}
	/**
	 * MEDIA_ID can be compared with Media.ID, but with both defaults the condition would read
	 * m.MEDIA_ID = m.ID; give this table its own alias, e.g. MEDIA_ID("c") together with
	 * TABLE("c").
	 */
	public static final String MEDIA_ID = MediaComment.MEDIA_ID( MediaComment.defaultChar );
	public static String MEDIA_ID(final String tableChar)
	{
		return tableChar + ".MEDIA_ID";
	}
	public static final String TITLE = MediaComment.TITLE( MediaComment.defaultChar );
	public static String TITLE(final String tableChar)
	{
		return tableChar + ".TITLE";
	}
	public static final String ID = MediaComment.ID( MediaComment.defaultChar );
	public static String ID(final String tableChar)
	{
		return tableChar + ".ID";
	}
	public static final String LIBRARY_ID = MediaComment.LIBRARY_ID( MediaComment.defaultChar );
	public static String LIBRARY_ID(final String tableChar)
	{
		return tableChar + ".LIBRARY_ID";
	}
}
