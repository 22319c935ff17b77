/*
 * Holds shared string constants: placeholders for template texts, a marker string for finished
 * progress commands, command names for member-list import and export, and the column header names
 * for member data.
 */
package de.ralbevia.connections.adminui.shared.utils;

import java.util.Arrays;
import java.util.List;

public class Constants {
	/** placeholders for template texts **/
	public static final String PLACEHOLDER_ITEM_NAME = "($itemName)";
	public static final String PLACEHOLDER_DATE = "($date)";
	public static final String PLACEHOLDER_CREATOR = "($owner)";
	public static final String PLACEHOLDER_CONTENT = "($content)";

	/** constants **/
	public static final String NO_BROKEN_PAGES_HTML = "<span id=\"BROKENPAGES\"> No broken pages.</span>";
	public static final String PROGRESS_COMMAND_FINISHED = "!§$§!FINISHED!§$§!";

	/** commands **/
	public static final String URL_IMPORT_MEMBERLIST = "importMemberList";

	public static final String HEADER_MEMBER_NAME = "name";
	public static final String HEADER_MEMBER_ROLE = "role";
	public static final String HEADER_MEMBER_EMAIL = "email";
	public static final String HEADER_MEMBER = "member";
	
	/**
	 * Fixed column order for member data. Arrays.asList returns a fixed-size list, so add or
	 * remove calls throw UnsupportedOperationException.
	 */
	public static final List<String> COL_HEADERS = Arrays.asList(HEADER_MEMBER, HEADER_MEMBER_EMAIL, HEADER_MEMBER_NAME,
			HEADER_MEMBER_ROLE);
	
	public static final String URL_EXPORT_MEMBERS = "exportMembers";
	

}
