/*
 * Defines byte codes for community widget types and a list of their names, so that codes 0 to 20
 * turn into a name with one list lookup.
 */
package de.ralbevia.connections.cloud.shared;

import java.util.Arrays;
import java.util.List;

public class CloudConstants {

	/**
	 * Each non-negative code equals the position of its name in the list below, so reordering
	 * either side maps codes to the wrong names.
	 */
	public static final byte CONNECTIONS_WIDGET_ACTIVITIES = 0;
	public static final byte CONNECTIONS_WIDGET_BLOGS = 1;
	public static final byte CONNECTIONS_WIDGET_IDEATION = 2;
	public static final byte CONNECTIONS_WIDGET_BOOKMARKS = 3;
	/**
	 * This code resolves to "Calendar" at index 4.
	 */
	public static final byte CONNECTIONS_WIDGET_EVENTS = 4;
	public static final byte CONNECTIONS_WIDGET_FEEDS = 5;
	public static final byte CONNECTIONS_WIDGET_FILES = 6;
	public static final byte CONNECTIONS_WIDGET_FORUMS = 7;
	public static final byte CONNECTIONS_WIDGET_GALLERY = 8;
	public static final byte CONNECTIONS_WIDGET_LIBRARY = 9;
	public static final byte CONNECTIONS_WIDGET_MEDIA_GALLERY = 10;
	public static final byte CONNECTIONS_WIDGET_RECENT_UPDATES = 11;
	public static final byte CONNECTIONS_WIDGET_RELATED_COMMUNITIES = 12;
	public static final byte CONNECTIONS_WIDGET_STATUS_UPDATES = 13;
	public static final byte CONNECTIONS_WIDGET_SUBCOMMUNITIES = 14;
	public static final byte CONNECTIONS_WIDGET_WIKIS = 15;
	public static final byte CONNECTIONS_WIDGET_MEMBERSSUMMARY = 16;
	/**
	 * Index 17 is "description", the only name in lowercase.
	 */
	public static final byte CONNECTIONS_WIDGET_DESCRIPTION = 17;
	public static final byte CONNECTIONS_WIDGET_TAGS = 18;
	public static final byte CONNECTIONS_WIDGET_RICHCONTENT = 19;
	/**
	 * Index 20 is the last of the 21 names, so a new code 21 needs its name appended at the end.
	 */
	public static final byte CONNECTIONS_WIDGET_IMPORTANT_BOOKMARKS = 20;
	/**
	 * This code is negative, so it has no name in the list, and passing it to get throws
	 * IndexOutOfBoundsException.
	 */
	public static final byte CONNECTIONS_WIDGET_FOLDERS = -5;

	// Widget names, indexed by the non-negative widget constants above
	public static final List<String> CONNECTIONS_WIDGET_NAMES = Arrays.asList(
			"Activities", "Blog", "IdeationBlog", "Bookmarks", "Calendar", "Feeds",
			"Files", "Forum", "Gallery", "Library", "MediaGallery", "RecentUpdates",
			"RelatedCommunities", "StatusUpdates", "SubcommunityNav", "Wiki",
			"MembersSummary", "description", "Tags", "RichContent", "ImportantBookmarks");
}
