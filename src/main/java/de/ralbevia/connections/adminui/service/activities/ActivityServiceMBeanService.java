package de.ralbevia.connections.adminui.service.activities;

import com.ibm.openactivities.exception.OpenActivitiesException;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The Interface ActivityServiceMBeanService.
 */
public interface ActivityServiceMBeanService extends AbstractJMXService {

    /**
     * Fetch all activities.
     *
     * @return the vector
     * @throws OpenActivitiesException
     *             the open activities exception
     */
    public Vector<Object> fetchActivities() throws OpenActivitiesException;

    /**
     * Fetch activities by community.
     *
     * @param communityId
     *            the community id
     * @return the vector
     * @throws OpenActivitiesException
     *             the open activities exception
     */
    public Vector<Object> fetchActivitiesByCommunityExId(String communityId) throws OpenActivitiesException;

    /**
     * Fetch all deleted activities.
     *
     * @return the vector
     * @throws OpenActivitiesException
     *             the open activities exception
     */
    public Vector<Object> fetchDeletedActivities() throws OpenActivitiesException;

    /**
     * Fetch all completed activities.
     *
     * @return the vector
     * @throws OpenActivitiesException
     *             the open activities exception
     */
    public Vector<Object> fetchCompletedActivities() throws OpenActivitiesException;

    /**
     * Fetch activities by date.
     *
     * @param sinceDate
     *            the since date
     * @param toDate
     *            the to date
     * @param dateType
     *            the date type
     * @param fields
     *            the fields
     * @return the vector
     * @throws OpenActivitiesException
     *             the open activities exception
     */
    public Vector<Object> fetchActivitiesByDate(String sinceDate, String toDate, String dateType, String fields) throws OpenActivitiesException;

    /**
     * Fetch activities for a member.
     *
     * @param activityQuery
     *            the activity query containing the user Id
     * @return the vector
     * @throws OpenActivitiesException
     *             the open activities exception
     */
    public Vector<Object> fetchActivitiesCreatedByMember(Hashtable<Object, Object> activityQuery) throws OpenActivitiesException;

    /**
     * Fetch activities by member.
     *
     * @param activityQuery
     *            the activity query
     * @return the vector
     * @throws OpenActivitiesException
     *             the open activities exception
     */
    public Vector<Object> fetchActivitiesByMember(Hashtable<Object, Object> activityQuery) throws OpenActivitiesException;

    /**
     * Fetch activities by owner.
     *
     * @param activityQuery
     *            the activity query
     * @return the vector
     * @throws OpenActivitiesException
     *             the open activities exception
     */
    public Vector<Object> fetchActivitiesByOwner(Hashtable<Object, Object> activityQuery) throws OpenActivitiesException;

    /**
     * Fetch activity by id.
     *
     * @param id
     *            the id
     * @return the hashtable
     * @throws OpenActivitiesException
     *             the open activities exception
     */
    public Hashtable<String, Object> fetchActivityById(String id) throws OpenActivitiesException;

    /**
     * Delete activities.
     *
     * @param activityIds
     *            the activity ids
     * @return the vector
     * @throws OpenActivitiesException
     *             the open activities exception
     */
    public Vector<Object> deleteActivities(Vector<Object> activityIds) throws OpenActivitiesException;

    /**
     * Exports the synced resource info of activities between a start and end date.
     *
     * @param startDate the start date of the date range.
     * @param endDate the end date of the date range.
     * @return a Vector containing information for each matching activity.
     * @throws OpenActivitiesException
     *             the open activities exception
     */
    public Vector<Object> exportSyncedResourceInfo(String startDate, String endDate) throws OpenActivitiesException;
}
