/*
 * Supplies SQL text for the SNCOMM.COMMUNITY table. TABLE(alias) gives the qualified table name
 * followed by the alias. Each column method gives the alias, a dot and the column name. A constant
 * beside every method stores that method's result for the default alias c. Callers use the
 * constants when the table appears once in a query, and the methods when it needs another alias.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class Community {
	/**
	 * The literal initialiser makes this a compile-time constant, so it is ready before the
	 * method-built constants below are computed. Java also copies its value into any other class
	 * that reads it, and such classes keep the old value until they are recompiled.
	 */
	public final static String defaultChar = "c";
	/**
	 * TABLE("c") gives "SNCOMM.COMMUNITY c", with one space between name and alias. A null alias
	 * is concatenated as the text null, giving "SNCOMM.COMMUNITY null".
	 */
	public static String TABLE(String tableChar) {
		return "SNCOMM.COMMUNITY "+tableChar;
	}
	public final static String TABLE = TABLE(defaultChar);

	/**
	 * Every column method follows this shape: the argument is joined verbatim to a dot and the
	 * column name, so TAGS_LIST("c2") gives "c2.TAGS_LIST". The argument must match an alias
	 * declared through TABLE in the same query.
	 */
	public static String TAGS_LIST(String tableChar) {
		return tableChar+".TAGS_LIST";
	}
	/**
	 * The constants are built by method calls, not literals. They are therefore fixed when the
	 * class initialises rather than inlined as compile-time constants, and editing defaultChar
	 * changes all of them together.
	 */
	public final static String TAGS_LIST = TAGS_LIST(defaultChar);

	public static String CREATED(String tableChar) {
		return tableChar+".CREATED";
	}
	public final static String CREATED = CREATED(defaultChar);

	public static String MEMBER_COUNT(String tableChar) {
		return tableChar+".MEMBER_COUNT";
	}
	public final static String MEMBER_COUNT = MEMBER_COUNT(defaultChar);

	public static String NAME(String tableChar) {
		return tableChar+".NAME";
	}
	public final static String NAME = NAME(defaultChar);

	public static String LASTMOD(String tableChar) {
		return tableChar+".LASTMOD";
	}
	public final static String LASTMOD = LASTMOD(defaultChar);

	public static String PLAIN_DESCR(String tableChar) {
		return tableChar+".PLAIN_DESCR";
	}
	public final static String PLAIN_DESCR = PLAIN_DESCR(defaultChar);

	public static String GROUP_COUNT(String tableChar) {
		return tableChar+".GROUP_COUNT";
	}
	public final static String GROUP_COUNT = GROUP_COUNT(defaultChar);

	public static String DESCRIPTIONEX(String tableChar) {
		return tableChar+".DESCRIPTIONEX";
	}
	public final static String DESCRIPTIONEX = DESCRIPTIONEX(defaultChar);

	public static String REF_UPDATED(String tableChar) {
		return tableChar+".REF_UPDATED";
	}
	public final static String REF_UPDATED = REF_UPDATED(defaultChar);

	public static String OWNER(String tableChar) {
		return tableChar+".OWNER";
	}
	public final static String OWNER = OWNER(defaultChar);

	public static String IMAGE_UPDATED(String tableChar) {
		return tableChar+".IMAGE_UPDATED";
	}
	public final static String IMAGE_UPDATED = IMAGE_UPDATED(defaultChar);

	public static String DESCRIPTION(String tableChar) {
		return tableChar+".DESCRIPTION";
	}
	public final static String DESCRIPTION = DESCRIPTION(defaultChar);

	public static String DELETE_STATE(String tableChar) {
		return tableChar+".DELETE_STATE";
	}
	public final static String DELETE_STATE = DELETE_STATE(defaultChar);

	public static String LIST_WHEN_PRIVATE(String tableChar) {
		return tableChar+".LIST_WHEN_PRIVATE";
	}
	public final static String LIST_WHEN_PRIVATE = LIST_WHEN_PRIVATE(defaultChar);

	public static String PRE_MODERATION(String tableChar) {
		return tableChar+".PRE_MODERATION";
	}
	public final static String PRE_MODERATION = PRE_MODERATION(defaultChar);

	public static String POST_MODERATION(String tableChar) {
		return tableChar+".POST_MODERATION";
	}
	public final static String POST_MODERATION = POST_MODERATION(defaultChar);

	public static String HANDLE(String tableChar) {
		return tableChar+".HANDLE";
	}
	public final static String HANDLE = HANDLE(defaultChar);

	public static String LOWER_NAME(String tableChar) {
		return tableChar+".LOWER_NAME";
	}
	public final static String LOWER_NAME = LOWER_NAME(defaultChar);

	public static String LASTMOD_BY(String tableChar) {
		return tableChar+".LASTMOD_BY";
	}
	public final static String LASTMOD_BY = LASTMOD_BY(defaultChar);

	public static String START_PAGE(String tableChar) {
		return tableChar+".START_PAGE";
	}
	public final static String START_PAGE = START_PAGE(defaultChar);

	public static String CREATED_BY(String tableChar) {
		return tableChar+".CREATED_BY";
	}
	public final static String CREATED_BY = CREATED_BY(defaultChar);

	public static String INTERNAL_ONLY(String tableChar) {
		return tableChar+".INTERNAL_ONLY";
	}
	public final static String INTERNAL_ONLY = INTERNAL_ONLY(defaultChar);

	public static String COMMUNITY_TYPE(String tableChar) {
		return tableChar+".COMMUNITY_TYPE";
	}
	public final static String COMMUNITY_TYPE = COMMUNITY_TYPE(defaultChar);

	public static String PARENT_UUID(String tableChar) {
		return tableChar+".PARENT_UUID";
	}
	public final static String PARENT_UUID = PARENT_UUID(defaultChar);

	public static String COMMUNITY_UUID(String tableChar) {
		return tableChar+".COMMUNITY_UUID";
	}
	public final static String COMMUNITY_UUID = COMMUNITY_UUID(defaultChar);

	public static String COMMUNITY_THEME(String tableChar) {
		return tableChar+".COMMUNITY_THEME";
	}
	public final static String COMMUNITY_THEME = COMMUNITY_THEME(defaultChar);

	public static String MEMBER_UPDATED(String tableChar) {
		return tableChar+".MEMBER_UPDATED";
	}
	public final static String MEMBER_UPDATED = MEMBER_UPDATED(defaultChar);

	/**
	 * Link and Person also have ORG_ID columns. Their default aliases (l and p) differ from c, so
	 * the three default constants can appear in one query without clashing.
	 */
	public static String ORG_ID(String tableChar) {
		return tableChar+".ORG_ID";
	}
	public final static String ORG_ID = ORG_ID(defaultChar);

	public static String PEOPLE_COUNT(String tableChar) {
		return tableChar+".PEOPLE_COUNT";
	}
	public final static String PEOPLE_COUNT = PEOPLE_COUNT(defaultChar);

}
