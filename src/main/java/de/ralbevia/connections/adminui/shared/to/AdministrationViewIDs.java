package de.ralbevia.connections.adminui.shared.to;

/**
 * Explizite Identifizierungen für das AdministrationView
 * <p>
 * um doppelte Strings zu vermeiden
 */
public interface AdministrationViewIDs {

    // View-IDs

    /**
     * ID des Views SengAdministrationMemberRoleView
     */
    public static final String VIEW_ACTIVITY_MEMBER = "View Members";
    /**
     * ID des Views SengAdministrationToolsView
     */
    public static final String REMOVE_MEMBER = "Remove member";
    /**
     * ID des Views SengAdministrationToolsAndFilterView
     */
    public static final String ADD_MEMBER = "Add member";

    /**
     * ID des Views SengAdministrationDuplicateRoleAssignments
     */
    public static final String DUPLICATE_ROLE_ASSIGNMENTS = "Duplicate Role Assignments";

}
