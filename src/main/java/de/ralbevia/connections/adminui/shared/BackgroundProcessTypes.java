/*
 * Byte codes 0 to 5, one per kind of background process; they must stay distinct so each code
 * names exactly one process type.
 */
package de.ralbevia.connections.adminui.shared;

public class BackgroundProcessTypes {

	public static final byte PROCESS_CHECK_BROKEN_PROFILES = 0;
	public static final byte PROCESS_GENERATE_FILES_REPORT = 1;
	public static final byte PROCESS_COPY_WIKI_PAGES = 2;
	public static final byte PROCESS_COPY_COMMUNITY = 3;
	public static final byte PROCESS_COPY_TO_CLOUD = 4;
	public static final byte PROCESS_ADD_WIDGET_TO_COMMUNITIES = 5;

}
