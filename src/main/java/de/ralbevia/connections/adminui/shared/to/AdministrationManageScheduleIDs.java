package de.ralbevia.connections.adminui.shared.to;

/**
 * Explizite IDs für Unteransichten der SengAdministrationManageScheduleView
 */
public interface AdministrationManageScheduleIDs {

    /**
     * ID des Views SengAdministrationManageScheduleJobCreationView
     */
    public static final String MANAGE_A_JOB = "Manage a Job";
    /**
     * ID des Views SengAdministrationManageThePreConfiguredScheduledJobsView
     */
    public static final String MANAGE_A_SCHEDULER = "Manage a Scheduler";
    /**
     * ID des Views SengAdministrationMemberRoleView
     */
    public static final String VIEW_LIST = "View List";
}
