/*
 * Supplies the SQL text for the WIKIS."USER" table and its columns. Each name is a static method
 * taking a table alias, plus a constant built with the default alias "u". TABLE(alias) produces
 * the FROM or JOIN fragment and the column methods produce alias-qualified references, so the same
 * alias must be passed to both for a query to resolve.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

public class User {

    /**
     * The default "u" is shared with UserToGroup, UserToLibraryRole and UserToLogin, so joining
     * this table to any of them requires a different alias on one side. For example, ID("p") gives
     * "p.ID", while UserToGroup.USER_ID stays "u.USER_ID".
     */
    public static final String defaultChar = "u";

    public static final String TABLE = TABLE(defaultChar);
    /**
     * USER is a reserved word in SQL, so the table name is written as a double-quoted identifier.
     * Quoting also makes the name case-sensitive, so the uppercase spelling must match the stored
     * name. TABLE("p") gives WIKIS."USER" p.
     */
    public static String TABLE(String tableChar) {return "WIKIS.\"USER\"" + " " +  tableChar;}

    /**
     * Each constant below is evaluated once during class initialization. The method form builds
     * the same reference for any alias, so DIRECTORY_GROUP_LAST_UPDATE("p") gives
     * "p.DIRECTORY_GROUP_LAST_UPDATE".
     */
    public static final String DIRECTORY_GROUP_LAST_UPDATE = DIRECTORY_GROUP_LAST_UPDATE(defaultChar);
    public static String DIRECTORY_GROUP_LAST_UPDATE(String tableChar)  { return tableChar + ".DIRECTORY_GROUP_LAST_UPDATE" ;}

    public static final String DIRECTORY_LAST_UPDATE = DIRECTORY_LAST_UPDATE(defaultChar);
    public static String DIRECTORY_LAST_UPDATE(String tableChar)  { return tableChar + ".DIRECTORY_LAST_UPDATE" ;}

    public static final String LAST_VISIT = LAST_VISIT(defaultChar);
    public static String LAST_VISIT(String tableChar)  { return tableChar + ".LAST_VISIT" ;}

    public static final String PREFERRED_VIEW = PREFERRED_VIEW(defaultChar);
    public static String PREFERRED_VIEW(String tableChar)  { return tableChar + ".PREFERRED_VIEW" ;}

    public static final String TRANSLATION_LOCALE = TRANSLATION_LOCALE(defaultChar);
    public static String TRANSLATION_LOCALE(String tableChar)  { return tableChar + ".TRANSLATION_LOCALE" ;}

    public static final String NAME = NAME(defaultChar);
    public static String NAME(String tableChar)  { return tableChar + ".NAME" ;}

    public static final String DIRECTORY_ID = DIRECTORY_ID(defaultChar);
    public static String DIRECTORY_ID(String tableChar)  { return tableChar + ".DIRECTORY_ID" ;}

    public static final String LOWERCASE_EMAIL = LOWERCASE_EMAIL(defaultChar);
    public static String LOWERCASE_EMAIL(String tableChar)  { return tableChar + ".LOWERCASE_EMAIL" ;}

    public static final String STATE = STATE(defaultChar);
    public static String STATE(String tableChar)  { return tableChar + ".STATE" ;}

    public static final String CREATE_DATE = CREATE_DATE(defaultChar);
    public static String CREATE_DATE(String tableChar)  { return tableChar + ".CREATE_DATE" ;}

    public static final String PREFERRED_PAGE_SIZE = PREFERRED_PAGE_SIZE(defaultChar);
    public static String PREFERRED_PAGE_SIZE(String tableChar)  { return tableChar + ".PREFERRED_PAGE_SIZE" ;}

    public static final String FORMATTING_LOCALE = FORMATTING_LOCALE(defaultChar);
    public static String FORMATTING_LOCALE(String tableChar)  { return tableChar + ".FORMATTING_LOCALE" ;}

    public static final String ORG_ID = ORG_ID(defaultChar);
    public static String ORG_ID(String tableChar)  { return tableChar + ".ORG_ID" ;}

    public static final String LOWERCASE_NAME = LOWERCASE_NAME(defaultChar);
    public static String LOWERCASE_NAME(String tableChar)  { return tableChar + ".LOWERCASE_NAME" ;}

    public static final String TYPE = TYPE(defaultChar);
    public static String TYPE(String tableChar)  { return tableChar + ".TYPE" ;}

    public static final String ID = ID(defaultChar);
    public static String ID(String tableChar)  { return tableChar + ".ID" ;}

    public static final String COMMUNITY_GROUP_LAST_UPDATE = COMMUNITY_GROUP_LAST_UPDATE(defaultChar);
    public static String COMMUNITY_GROUP_LAST_UPDATE(String tableChar)  { return tableChar + ".COMMUNITY_GROUP_LAST_UPDATE" ;}

    public static final String EMAIL = EMAIL(defaultChar);
    public static String EMAIL(String tableChar)  { return tableChar + ".EMAIL" ;}

    public static final String ROLES = ROLES(defaultChar);
    public static String ROLES(String tableChar)  { return tableChar + ".ROLES" ;}

    /**
     * As with every column here, the alias is inserted verbatim, so a null alias yields
     * "null.PREFERRED_COLUMNS".
     */
    public static final String PREFERRED_COLUMNS = PREFERRED_COLUMNS(defaultChar);
    public static String PREFERRED_COLUMNS(String tableChar)  { return tableChar + ".PREFERRED_COLUMNS" ;}
}
