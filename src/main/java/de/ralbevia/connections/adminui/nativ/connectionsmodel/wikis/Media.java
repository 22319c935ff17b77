/*
 * Produces SQL fragments for the WIKIS.MEDIA table. TABLE(alias) returns the schema-qualified
 * table followed by the alias, ready for a FROM or JOIN clause, and each column method returns
 * alias.COLUMN, so both must receive the same alias for the column references to resolve. The
 * public constants hold those strings for the default alias m; they are built once at class
 * initialisation and, being final Strings, never change. No method validates the alias, so it must
 * already be a valid SQL identifier.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

/**
 * The Entity Media maps to the table(sql) MEDIA.
 */
public class Media
{
	/**
	 * Media, MediaAttachments, MediaComment and MediaTags all default to m, so a query using the
	 * constants of two of them would reuse one alias; the method forms take distinct aliases, e.g.
	 * Media.TABLE("m") and MediaTags.TABLE("mt") joined on Media.ID("m") =
	 * MediaTags.MEDIA_ID("mt").
	 */
	public static final String defaultChar = "m";

	/**
	 * Equals WIKIS.MEDIA m; TABLE("x") gives WIKIS.MEDIA x, with a single space separating the
	 * table from its alias.
	 */
	public static final String TABLE = Media.TABLE( Media.defaultChar );
	public static String TABLE(final String tableChar)
	{
		return "WIKIS.MEDIA " + tableChar;
	}
	/**
	 * Every column method below follows the same rule, e.g. SYS_LAST_UPDATE("x") returns
	 * x.SYS_LAST_UPDATE, and the matching constant is that call made with m.
	 */
	public static final String SYS_LAST_UPDATE = Media.SYS_LAST_UPDATE( Media.defaultChar );
	public static String SYS_LAST_UPDATE(final String tableChar)
	{
		return tableChar + ".SYS_LAST_UPDATE";
	}
	public static final String SHARE_PRIVATE_COLLECTION_CNT = Media.SHARE_PRIVATE_COLLECTION_CNT( Media.defaultChar );
	public static String SHARE_PRIVATE_COLLECTION_CNT(final String tableChar)
	{
		return tableChar + ".SHARE_PRIVATE_COLLECTION_CNT";
	}
	public static final String SUMMARY = Media.SUMMARY( Media.defaultChar );
	public static String SUMMARY(final String tableChar)
	{
		return tableChar + ".SUMMARY";
	}
	public static final String CURRENT_REVISION_NUMBER = Media.CURRENT_REVISION_NUMBER( Media.defaultChar );
	public static String CURRENT_REVISION_NUMBER(final String tableChar)
	{
		return tableChar + ".CURRENT_REVISION_NUMBER";
	}
	public static final String LOCKED_AT = Media.LOCKED_AT( Media.defaultChar );
	public static String LOCKED_AT(final String tableChar)
	{
		return tableChar + ".LOCKED_AT";
	}
	public static final String COMMENT_CNT = Media.COMMENT_CNT( Media.defaultChar );
	public static String COMMENT_CNT(final String tableChar)
	{
		return tableChar + ".COMMENT_CNT";
	}
	public static final String LOCK_TYPE = Media.LOCK_TYPE( Media.defaultChar );
	public static String LOCK_TYPE(final String tableChar)
	{
		return tableChar + ".LOCK_TYPE";
	}
	public static final String SHARED_VIRAL = Media.SHARED_VIRAL( Media.defaultChar );
	public static String SHARED_VIRAL(final String tableChar)
	{
		return tableChar + ".SHARED_VIRAL";
	}
	public static final String LAST_DOWNLOAD = Media.LAST_DOWNLOAD( Media.defaultChar );
	public static String LAST_DOWNLOAD(final String tableChar)
	{
		return tableChar + ".LAST_DOWNLOAD";
	}
	public static final String CREATE_DATE = Media.CREATE_DATE( Media.defaultChar );
	public static String CREATE_DATE(final String tableChar)
	{
		return tableChar + ".CREATE_DATE";
	}
	public static final String VISIBILITY = Media.VISIBILITY( Media.defaultChar );
	public static String VISIBILITY(final String tableChar)
	{
		return tableChar + ".VISIBILITY";
	}
	public static final String LAST_UPDATE = Media.LAST_UPDATE( Media.defaultChar );
	public static String LAST_UPDATE(final String tableChar)
	{
		return tableChar + ".LAST_UPDATE";
	}
	public static final String DOWNLOAD_CNT = Media.DOWNLOAD_CNT( Media.defaultChar );
	public static String DOWNLOAD_CNT(final String tableChar)
	{
		return tableChar + ".DOWNLOAD_CNT";
	}
	public static final String LABEL = Media.LABEL( Media.defaultChar );
	public static String LABEL(final String tableChar)
	{
		return tableChar + ".LABEL";
	}
	public static final String SHARE_USER_CNT = Media.SHARE_USER_CNT( Media.defaultChar );
	public static String SHARE_USER_CNT(final String tableChar)
	{
		return tableChar + ".SHARE_USER_CNT";
	}
	public static final String LANGUAGE = Media.LANGUAGE( Media.defaultChar );
	public static String LANGUAGE(final String tableChar)
	{
		return tableChar + ".LANGUAGE";
	}
	public static final String VISIBILITY_COMPUTED = Media.VISIBILITY_COMPUTED( Media.defaultChar );
	public static String VISIBILITY_COMPUTED(final String tableChar)
	{
		return tableChar + ".VISIBILITY_COMPUTED";
	}
	/**
	 * MEDIA_ID columns in MediaAttachments, MediaComment, MediaTags and Navigation can be compared
	 * with this one; Navigation defaults to n, so its constant combines directly with this one as
	 * m.ID = n.MEDIA_ID.
	 */
	public static final String ID = Media.ID( Media.defaultChar );
	public static String ID(final String tableChar)
	{
		return tableChar + ".ID";
	}
	public static final String FILE_EXTENSION = Media.FILE_EXTENSION( Media.defaultChar );
	public static String FILE_EXTENSION(final String tableChar)
	{
		return tableChar + ".FILE_EXTENSION";
	}
	/**
	 * LIBRARY_TYPE is a column of MEDIA itself, so it carries the media alias and yields
	 * m.LIBRARY_TYPE, not a reference to Library.TYPE.
	 */
	public static final String LIBRARY_TYPE = Media.LIBRARY_TYPE( Media.defaultChar );
	public static String LIBRARY_TYPE(final String tableChar)
	{
		return tableChar + ".LIBRARY_TYPE";
	}
	public static final String ADDITIONAL_FILE_CNT = Media.ADDITIONAL_FILE_CNT( Media.defaultChar );
	public static String ADDITIONAL_FILE_CNT(final String tableChar)
	{
		return tableChar + ".ADDITIONAL_FILE_CNT";
	}
	public static final String LAST_UPDATE_USER_ID = Media.LAST_UPDATE_USER_ID( Media.defaultChar );
	public static String LAST_UPDATE_USER_ID(final String tableChar)
	{
		return tableChar + ".LAST_UPDATE_USER_ID";
	}
	public static final String OWNER_USER_ID = Media.OWNER_USER_ID( Media.defaultChar );
	public static String OWNER_USER_ID(final String tableChar)
	{
		return tableChar + ".OWNER_USER_ID";
	}
	public static final String ORIGINAL_CREATE_DATE = Media.ORIGINAL_CREATE_DATE( Media.defaultChar );
	public static String ORIGINAL_CREATE_DATE(final String tableChar)
	{
		return tableChar + ".ORIGINAL_CREATE_DATE";
	}
	public static final String ORIGINAL_LAST_UPDATE = Media.ORIGINAL_LAST_UPDATE( Media.defaultChar );
	public static String ORIGINAL_LAST_UPDATE(final String tableChar)
	{
		return tableChar + ".ORIGINAL_LAST_UPDATE";
	}
	public static final String FILE_SIZE = Media.FILE_SIZE( Media.defaultChar );
	public static String FILE_SIZE(final String tableChar)
	{
		return tableChar + ".FILE_SIZE";
	}
	public static final String REVISION_CNT = Media.REVISION_CNT( Media.defaultChar );
	public static String REVISION_CNT(final String tableChar)
	{
		return tableChar + ".REVISION_CNT";
	}
	public static final String MIME_TYPE = Media.MIME_TYPE( Media.defaultChar );
	public static String MIME_TYPE(final String tableChar)
	{
		return tableChar + ".MIME_TYPE";
	}
	public static final String RECOMMEND_CNT = Media.RECOMMEND_CNT( Media.defaultChar );
	public static String RECOMMEND_CNT(final String tableChar)
	{
		return tableChar + ".RECOMMEND_CNT";
	}
	public static final String SHARE_COLLECTION_CNT = Media.SHARE_COLLECTION_CNT( Media.defaultChar );
	public static String SHARE_COLLECTION_CNT(final String tableChar)
	{
		return tableChar + ".SHARE_COLLECTION_CNT";
	}
	public static final String TRASHED_STATE = Media.TRASHED_STATE( Media.defaultChar );
	public static String TRASHED_STATE(final String tableChar)
	{
		return tableChar + ".TRASHED_STATE";
	}
	public static final String LOCKED_BY = Media.LOCKED_BY( Media.defaultChar );
	public static String LOCKED_BY(final String tableChar)
	{
		return tableChar + ".LOCKED_BY";
	}
	public static final String RESTRICTION_TYPE = Media.RESTRICTION_TYPE( Media.defaultChar );
	public static String RESTRICTION_TYPE(final String tableChar)
	{
		return tableChar + ".RESTRICTION_TYPE";
	}
	public static final String ORG_ID = Media.ORG_ID( Media.defaultChar );
	public static String ORG_ID(final String tableChar)
	{
		return tableChar + ".ORG_ID";
	}
	public static final String TITLE = Media.TITLE( Media.defaultChar );
	public static String TITLE(final String tableChar)
	{
		return tableChar + ".TITLE";
	}
	/**
	 * This column is distinct from VISIBILITY_COMPUTED; both carry the media alias, e.g.
	 * x.VSBLITY_COMPUTED_LAST_UPDATE for alias x.
	 */
	public static final String VSBLITY_COMPUTED_LAST_UPDATE = Media.VSBLITY_COMPUTED_LAST_UPDATE( Media.defaultChar );
	public static String VSBLITY_COMPUTED_LAST_UPDATE(final String tableChar)
	{
		return tableChar + ".VSBLITY_COMPUTED_LAST_UPDATE";
	}
	public static final String TYPE = Media.TYPE( Media.defaultChar );
	public static String TYPE(final String tableChar)
	{
		// Unlike Library.TYPE this name is not quoted, so it yields m.TYPE and the database
		// resolves it under its normal identifier rules.
		return tableChar + ".TYPE";
	}
	public static final String TOTAL_SIZE = Media.TOTAL_SIZE( Media.defaultChar );
	public static String TOTAL_SIZE(final String tableChar)
	{
		return tableChar + ".TOTAL_SIZE";
	}
	public static final String DOWNLOAD_CNT_UNKNOWN = Media.DOWNLOAD_CNT_UNKNOWN( Media.defaultChar );
	public static String DOWNLOAD_CNT_UNKNOWN(final String tableChar)
	{
		return tableChar + ".DOWNLOAD_CNT_UNKNOWN";
	}
	/**
	 * MediaAttachments also defines FILE_ID and shares the default alias m, so using both
	 * constants in one join would give two identical m.FILE_ID references; pass a distinct alias
	 * to one of the classes.
	 */
	public static final String FILE_ID = Media.FILE_ID( Media.defaultChar );
	public static String FILE_ID(final String tableChar)
	{
		return tableChar + ".FILE_ID";
	}
	/**
	 * LIBRARY_ID can be compared with Library.ID; since Library defaults to l and Media to m, the
	 * constants m.LIBRARY_ID and l.ID combine without renaming.
	 */
	public static final String LIBRARY_ID = Media.LIBRARY_ID( Media.defaultChar );
	public static String LIBRARY_ID(final String tableChar)
	{
		return tableChar + ".LIBRARY_ID";
	}
	public static final String SYS_CREATE_DATE = Media.SYS_CREATE_DATE( Media.defaultChar );
	public static String SYS_CREATE_DATE(final String tableChar)
	{
		return tableChar + ".SYS_CREATE_DATE";
	}
	/**
	 * Like SYS_CREATE_DATE above, the result is plain text; two calls with the same alias return
	 * equal strings, so the constant can stand in for SHARING_INTENT("m").
	 */
	public static final String SHARING_INTENT = Media.SHARING_INTENT( Media.defaultChar );
	public static String SHARING_INTENT(final String tableChar)
	{
		return tableChar + ".SHARING_INTENT";
	}
}
