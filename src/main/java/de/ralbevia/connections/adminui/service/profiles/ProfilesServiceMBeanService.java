/*
 * Declares Profiles user administration over JMX: activating, inactivating, publishing and
 * updating users, swapping access and assigning roles, singly or in batches. Most operations come
 * in two forms, one keyed by a DN and one by user ID. Every operation except
 * reloadFullReportsToCache returns a String. The constants give an organization ID and role names
 * that callers can pass as orgId and role.
 */
package de.ralbevia.connections.adminui.service.profiles;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * <p><em>ProfilesServiceMBeanService</em> contains methods to manage Profiles users and their roles through JMX.</p>
 */
public interface ProfilesServiceMBeanService extends AbstractJMXService {

    public final static String DEFAULT_ORGID = "default";
    public final static String ROLE_EMPLOYEE = "employee";
    public final static String ROLE_EMPLOYEE_EXTENDED = "employee.extended";
    /**
     * Aliases ROLE_EMPLOYEE, so the default role is the String employee, and changing
     * ROLE_EMPLOYEE changes it too.
     */
    public final static String ROLE_DEFAULT = ROLE_EMPLOYEE;

    /**
     * Activation exists only in the user-ID form and takes its account settings as a
     * String-to-String map.
     */
    String activateUserByUserId(final String userId, HashMap<String, String> accountSettings, final String orgId);

    /**
     * Inactivation takes a remove mode and a retention policy as Strings, in both the DN and the
     * user-ID form.
     */
    String inactivateUser(String dn, String removeMode, String retentionPolicy);

    String inactivateUserByUserId(final String userId, String removeMode, String retentionPolicy);

    String publishUserData(String dn, String orgId);

    String publishUserDataByUserId(final String userId, String orgId);

    String updateUser(String dn, HashMap<String, String> properties, final String orgId);

    String updateUserByUserId(final String userId, HashMap<String, String> properties, final String orgId);

    String swapUserAccessByUserId(final String userId, String access, final String isAdmin);

    void reloadFullReportsToCache();

    String setUserRoles(final String dn, ArrayList roles, final String orgId);

    String setUserRolesByUserId(final String userId, ArrayList roles, final String orgId);

    String setUserRole(final String dn, final String role, final String orgId);

    String setUserRoleByUserId(final String userId, final String role, final String orgId);

    /**
     * The batch role methods take a HashSet, so duplicate users or IDs collapse to one entry
     * before the call.
     */
    String setBatchUserRole(String role, HashSet<String> users, String orgId);

    String setBatchUserRoleByUserId(String role, HashSet<String> userIds, String orgId);
}
