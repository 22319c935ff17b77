/*
 * Builds SQL references for HOMEPAGE.NR_STORIES with a caller-chosen alias or the default n. For
 * example, TABLE("s") gives "HOMEPAGE.NR_STORIES s" and STORY_ID("s") gives "s.STORY_ID". No other
 * class in this document defaults to n.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class NrStories {

    public static String TABLE(String tc) {
        return "HOMEPAGE" + "." + "NR_STORIES " + tc;
    }

    public final static String defaultChar = "n";
    public final static String TABLE = TABLE(defaultChar);

    public static String EVENT_TIME(String tc) {
        return tc + "." + "EVENT_TIME";
    }

    public final static String EVENT_TIME = EVENT_TIME(defaultChar);

    public static String RELATED_COMMUNITY_ID(String tc) {
        return tc + "." + "RELATED_COMMUNITY_ID";
    }

    public final static String RELATED_COMMUNITY_ID = RELATED_COMMUNITY_ID(defaultChar);

    public static String STORY_ID(String tc) {
        return tc + "." + "STORY_ID";
    }

    public final static String STORY_ID = STORY_ID(defaultChar);
}
