package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.shared.to.ContentBackupSchedulerTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.generic.CATSchedulerTO;

import java.util.HashMap;
import java.util.List;

/**
 * Responsible for the communication with the database and scheduler job manager
 *
 */
public interface ScheduleDBService {
    /**
     * Returns all schedulers matching the given filters.
     *
     * @param isFullAccess            Specifies whether the current user has admin rights to all schedulers
     * @param filters                 Contains the filter
     * @param firstResult             The schedulers with the rank greater-equal the given number will be returned
     * @param maxResults              Specifies the maximum number of returned schedulers
     * @param ascending               Specifies whether the sorting should be ascending (then true) or descending
     * @param sortColumn              Specifies which column gets sorted
     * @param areDetailsOmitted       Specifies whether the details of the schedulers are omitted
     * @return a list of schedulers with the selected filters and the given sorting
     */
    public List<CATSchedulerTO> getSchedules(boolean isFullAccess, List<FilterTO> filters, int firstResult,
                                             int maxResults, boolean ascending, String sortColumn,
                                             boolean areDetailsOmitted);

    /**
     * Adds a new or edits an existing scheduler.
     *
     * @param newScheduler Specifies whether a new scheduler is added (then true) or an existing is edited
     * @param scheduler    Contains all the scheduler details to save
     * @throws NotFoundException if the scheduler can't be found (when editing)
     */
    public void addEditSchedule(boolean newScheduler, CATSchedulerTO scheduler) throws NotFoundException;

    /**
     * Activates and deactivates the scheduler.
     *
     * @param onOff        Specifies whether the scheduler will be set to active (then true) or inactive
     * @param scheduleGUID Contains the unique schedule guid which belongs to the scheduler to change
     */
    public void setScheduleLock(long scheduleGUID, boolean onOff) throws NotFoundException;

    /**
     * Returns the object details of an existing schedule.
     *
     * @param scheduleGUID      Contains the unique schedule guid of the appropriate schedule
     * @param detailsToGet      Contains the object details to get
     * @return a map with the object details (as key) and a list of each value
     */

    public HashMap<String, List<String>> getScheduleData(long scheduleGUID, List<String> detailsToGet)
            throws NotFoundException;

    /**
     * Saves object details to a specific scheduler.
     *
     * @param scheduleGUID Contains the unique schedule GUID of the schedule to edit
     * @param details      Contains the details to edit or add
     */
    public void saveScheduleData(long scheduleGUID, HashMap<String, List<String>> details) throws NotFoundException;

    /**
     * Deletes details from a specific scheduler.
     *
     * @param scheduleGUID Contains the unique schedule GUID of the schedule to edit
     * @param details      Contains the details to delete
     */
    public void deleteScheduleData(long scheduleGUID, List<String> details) throws NotFoundException;

    /**
     * Deletes a scheduler.
     *
     * @param scheduleGUID Contains the unique schedule GUID of the schedule to delete
     */
    public void deleteSchedule(long scheduleGUID) throws NotFoundException;

    /**
     * Returns all contentbackup schedulers matching the given filters.
     *
     * @param filters           Contains the filter
     * @param firstResult       The schedulers with the rank greater-equal the given number will be returned
     * @param maxResults        Specifies the maximum number of returned schedulers
     * @param ascending         Specifies whether the sorting should be ascending (then true) or descending
     * @param sortColumn        Specifies which column gets sorted
     * @param areDetailsOmitted Specifies whether the details of the schedulers are omitted
     * @return a list of content backup schedulers with the selected filters and the given sorting
     */
    public List<ContentBackupSchedulerTO> getContentBackupSchedules(List<FilterTO> filters,
                                                                    int firstResult, int maxResults, boolean ascending, String sortColumn,
                                                                    boolean areDetailsOmitted);

    /**
     * Returns the count of content backup schedulers matching the given filters.
     *
     * @param filters all filters
     * @return count
     */
    public int getContentBackupSchedulesCount(List<FilterTO> filters);

    /**
     * Returns all schedule ids.
     *
     * @return a List of every schedule id
     */
    public List<Long> getAllScheduleIDs();

    /**
     * Returns a scheduler
     *
     * @param scheduleGUID      The id of the schedule to return
     * @param areDetailsOmitted True hide the details of the scheduler
     * @return a CATSchedulerTO of the scheduler with the given id
     * @throws Exception if any error occurs
     */
    public CATSchedulerTO getSchedule(long scheduleGUID, boolean areDetailsOmitted) throws Exception;

    /**
     * Returns the schedulerlock of the schedule
     *
     * @param scheduleGUID Contains the unique schedule guid of the scheduler
     */
    public boolean getSchedulerLock(long scheduleGUID) throws NotFoundException;
}
