/*
 * Builds SQL text for SNCOMM.REF, the widest table here: each method maps an alias to a column
 * reference such as "r.NAME", and each constant is that method applied to alias "r". Because
 * defaultChar is a compile-time constant, every constant below is built with "r" and never with
 * null.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class Ref {
    public static final String defaultChar = "r";
    // TABLE
    public static String TABLE(String ch) { return "SNCOMM.REF " + ch; }
    public static final String TABLE = TABLE(defaultChar);
    // COLUMNS
    public static String COMMUNITY_UUID(String ch) { return ch + ".COMMUNITY_UUID"; }
    public static final String COMMUNITY_UUID = COMMUNITY_UUID(defaultChar);
    public static String TAGS_LIST(String ch) { return ch + ".TAGS_LIST"; }
    public static final String TAGS_LIST = TAGS_LIST(defaultChar);
    public static String REF_TYPE(String ch) { return ch + ".REF_TYPE"; }
    public static final String REF_TYPE = REF_TYPE(defaultChar);
    public static String REF_UUID(String ch) { return ch + ".REF_UUID"; }
    public static final String REF_UUID = REF_UUID(defaultChar);
    public static String CREATED(String ch) { return ch + ".CREATED"; }
    public static final String CREATED = CREATED(defaultChar);
    public static String LASTACCESSED(String ch) { return ch + ".LASTACCESSED"; }
    public static final String LASTACCESSED = LASTACCESSED(defaultChar);
    public static String LASTMOD_BY(String ch) { return ch + ".LASTMOD_BY"; }
    public static final String LASTMOD_BY = LASTMOD_BY(defaultChar);
    public static String NAME(String ch) { return ch + ".NAME"; }
    public static final String NAME = NAME(defaultChar);
    public static String URI(String ch) { return ch + ".URI"; }
    public static final String URI = URI(defaultChar);
    public static String LASTMOD(String ch) { return ch + ".LASTMOD"; }
    public static final String LASTMOD = LASTMOD(defaultChar);
    public static String DESCRIPTION(String ch) { return ch + ".DESCRIPTION"; }
    public static final String DESCRIPTION = DESCRIPTION(defaultChar);
    public static String CREATED_BY(String ch) { return ch + ".CREATED_BY"; }
    public static final String CREATED_BY = CREATED_BY(defaultChar);
}
