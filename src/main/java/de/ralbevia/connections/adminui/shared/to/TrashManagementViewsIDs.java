package de.ralbevia.connections.adminui.shared.to;

/**
 * Constants for the trash management view IDs.
 */
public interface TrashManagementViewsIDs {

	/**
	 * These readable labels are also the IDs, so changing the text changes the ID.
	 */
	public final static String VIEW_LIST = "View List";
	public final static String PURGE_ACTIVITIES = "Purge Activities";
	public final static String TRASH_SCHEDULE = "Trash Schedule";

}
