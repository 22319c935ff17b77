package de.ralbevia.connections.adminui.shared.to;

/**
 * Explizite IDs für Unteransichten der SengAdministrationActivityView
 */
public interface AdministrationActivitiesViewIDs {

    /**
     * ID des Views SengAdministrationActivitiesView
     */
    public static final String VIEW_LIST = "View List";
    /**
     * ID des Views SengAdministrationMemberAccessView
     */
    public static final String MEMBER_ACCESS = "Member Access";
    /**
     * ID des Views SengAdministrationCompletionofInactiveActivitiesView
     */
    public static final String COMPLETION_OF_INACTIVE_ACTIVITIES = "Inactive Activities";

    /**
     * ID of the trash management subview. As with the other constants, the display text itself is
     * the ID, so rewording it changes the ID.
     */
    public static final String INACTIVE_ACTIVITIES_TRASH_MANAGEMENT = "Trash Management";

    /**
     * ID des Views SengAdministrationManageScheduleView
     */
    public static final String MANAGE_SCHEDULE = "Manage Scheduler";
    /**
     * ID des Views SengAdministrationExportImportActivitiesView
     */
    public static final String EXPORT_IMPORT_ACTIVITIES = "Export / Import";
    /**
     * ID des Views SengAdministrationStatisticsAndMetricsView
     */
    public static final String STATISTICS_AND_METRICS = "Statistics / Metrics";

    /**
     * ID of the content store management subview.
     */
    public static final String MANAGE_CONTENT_STORE = "Manage Content Store";


    /**
     * ID des Views DeleteActivitiesViews
     */

    public static final String DELETE_ACTIVITY = "Delete Activities";

    /**
     * ID of the active content filter subview.
     */
    public static final String ACTIVE_CONTENT_FILTER = "Active Content Filter";
}
