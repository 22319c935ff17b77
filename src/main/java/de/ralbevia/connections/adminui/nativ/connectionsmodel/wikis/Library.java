/*
 * Supplies SQL fragments for the WIKIS.LIBRARY table. TABLE(alias) returns the table name followed
 * by the alias for a FROM or JOIN clause, and each column method returns alias.COLUMN, so select
 * lists and conditions must use the same alias that was passed to TABLE. Each constant other than
 * defaultChar is the method result for the default alias l, computed once when the class is
 * initialised. The alias is concatenated without any check, so it has to be a valid SQL
 * identifier, and a null alias becomes the text null.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

/**
 * The Entity Library maps to the table(sql) LIBRARY.
 */
public class Library
{
	/**
	 * LibraryTags also defaults to l, so when both tables appear in one query at least one of them
	 * must get another alias through the method forms, for example TABLE("lb") and
	 * LibraryTags.TABLE("lt").
	 */
	public static final String defaultChar = "l";

	/**
	 * With the default alias this is WIKIS.LIBRARY l; an empty alias leaves a trailing space and
	 * an unaliased table, while the column methods would then return strings starting with a dot
	 * such as .ID.
	 */
	public static final String TABLE = Library.TABLE( Library.defaultChar );
	public static String TABLE(final String tableChar)
	{
		return "WIKIS.LIBRARY " + tableChar;
	}
	public static final String SYS_LAST_UPDATE = Library.SYS_LAST_UPDATE( Library.defaultChar );
	public static String SYS_LAST_UPDATE(final String tableChar)
	{
		return tableChar + ".SYS_LAST_UPDATE";
	}
	public static final String PRE_MODERATION_ENABLED = Library.PRE_MODERATION_ENABLED( Library.defaultChar );
	public static String PRE_MODERATION_ENABLED(final String tableChar)
	{
		return tableChar + ".PRE_MODERATION_ENABLED";
	}
	public static final String SUMMARY = Library.SUMMARY( Library.defaultChar );
	public static String SUMMARY(final String tableChar)
	{
		return tableChar + ".SUMMARY";
	}
	public static final String TYPE = Library.TYPE( Library.defaultChar );
	public static String TYPE(final String tableChar)
	{
		// TYPE is written as a quoted name, so for alias l the result is l."TYPE"; a quoted name
		// is matched case-sensitively, so the upper-case spelling has to match the column exactly.
		return tableChar + ".\"TYPE\"";
	}
	public static final String POST_MODERATION_ENABLED = Library.POST_MODERATION_ENABLED( Library.defaultChar );
	public static String POST_MODERATION_ENABLED(final String tableChar)
	{
		return tableChar + ".POST_MODERATION_ENABLED";
	}
	/**
	 * POLICY_ID can be compared with Policy.ID, and because Policy defaults to p and this class to
	 * l, the constants give l.POLICY_ID = p.ID without renaming either alias.
	 */
	public static final String POLICY_ID = Library.POLICY_ID( Library.defaultChar );
	public static String POLICY_ID(final String tableChar)
	{
		return tableChar + ".POLICY_ID";
	}
	public static final String LOWERCASE_TITLE = Library.LOWERCASE_TITLE( Library.defaultChar );
	public static String LOWERCASE_TITLE(final String tableChar)
	{
		return tableChar + ".LOWERCASE_TITLE";
	}
	public static final String EXTERNAL_INSTANCE_ID = Library.EXTERNAL_INSTANCE_ID( Library.defaultChar );
	public static String EXTERNAL_INSTANCE_ID(final String tableChar)
	{
		return tableChar + ".EXTERNAL_INSTANCE_ID";
	}
	public static final String CREATE_DATE = Library.CREATE_DATE( Library.defaultChar );
	public static String CREATE_DATE(final String tableChar)
	{
		return tableChar + ".CREATE_DATE";
	}
	public static final String LAST_UPDATE = Library.LAST_UPDATE( Library.defaultChar );
	public static String LAST_UPDATE(final String tableChar)
	{
		return tableChar + ".LAST_UPDATE";
	}
	public static final String LABEL = Library.LABEL( Library.defaultChar );
	public static String LABEL(final String tableChar)
	{
		return tableChar + ".LABEL";
	}
	public static final String LANGUAGE = Library.LANGUAGE( Library.defaultChar );
	public static String LANGUAGE(final String tableChar)
	{
		return tableChar + ".LANGUAGE";
	}
	public static final String VISIBILITY_COMPUTED = Library.VISIBILITY_COMPUTED( Library.defaultChar );
	public static String VISIBILITY_COMPUTED(final String tableChar)
	{
		return tableChar + ".VISIBILITY_COMPUTED";
	}
	/**
	 * A join with any table that has a LIBRARY_ID column compares the two aliases, for example
	 * Library.ID("l") = Media.LIBRARY_ID("m"), which yields l.ID = m.LIBRARY_ID.
	 */
	public static final String ID = Library.ID( Library.defaultChar );
	public static String ID(final String tableChar)
	{
		return tableChar + ".ID";
	}
	public static final String SIZE = Library.SIZE( Library.defaultChar );
	public static String SIZE(final String tableChar)
	{
		// SIZE is quoted as well, giving l."SIZE" for the default alias, and the quoted form must
		// keep the exact case of the column name.
		return tableChar + ".\"SIZE\"";
	}
	public static final String REMOVED_SIZE = Library.REMOVED_SIZE( Library.defaultChar );
	public static String REMOVED_SIZE(final String tableChar)
	{
		return tableChar + ".REMOVED_SIZE";
	}
	public static final String THEME_NAME = Library.THEME_NAME( Library.defaultChar );
	public static String THEME_NAME(final String tableChar)
	{
		return tableChar + ".THEME_NAME";
	}
	public static final String LAST_UPDATE_USER_ID = Library.LAST_UPDATE_USER_ID( Library.defaultChar );
	public static String LAST_UPDATE_USER_ID(final String tableChar)
	{
		return tableChar + ".LAST_UPDATE_USER_ID";
	}
	public static final String OWNER_USER_ID = Library.OWNER_USER_ID( Library.defaultChar );
	public static String OWNER_USER_ID(final String tableChar)
	{
		return tableChar + ".OWNER_USER_ID";
	}
	public static final String EXTERNAL_CONTAINER_ID = Library.EXTERNAL_CONTAINER_ID( Library.defaultChar );
	public static String EXTERNAL_CONTAINER_ID(final String tableChar)
	{
		return tableChar + ".EXTERNAL_CONTAINER_ID";
	}
	public static final String STATE = Library.STATE( Library.defaultChar );
	public static String STATE(final String tableChar)
	{
		return tableChar + ".STATE";
	}
	public static final String ORG_ID = Library.ORG_ID( Library.defaultChar );
	public static String ORG_ID(final String tableChar)
	{
		return tableChar + ".ORG_ID";
	}
	public static final String TITLE = Library.TITLE( Library.defaultChar );
	public static String TITLE(final String tableChar)
	{
		return tableChar + ".TITLE";
	}
	public static final String VSBLITY_COMPUTED_LAST_UPDATE = Library.VSBLITY_COMPUTED_LAST_UPDATE( Library.defaultChar );
	public static String VSBLITY_COMPUTED_LAST_UPDATE(final String tableChar)
	{
		return tableChar + ".VSBLITY_COMPUTED_LAST_UPDATE";
	}
	public static final String SHARING_INTENT = Library.SHARING_INTENT( Library.defaultChar );
	public static String SHARING_INTENT(final String tableChar)
	{
		return tableChar + ".SHARING_INTENT";
	}
	public static final String SYS_CREATE_DATE = Library.SYS_CREATE_DATE( Library.defaultChar );
	public static String SYS_CREATE_DATE(final String tableChar)
	{
		// Like every column method here, this only concatenates strings, so repeated calls with
		// one alias return equal strings and the constant can be used in place of
		// SYS_CREATE_DATE("l").
		return tableChar + ".SYS_CREATE_DATE";
	}
}
