/*
 * Declares Profiles administration over JMX: disabling, enabling or reloading the full and mini
 * reports-to caches, writing statistics to a file, updating a user's description or experience,
 * deleting photos and purging event logs. The operations that change user content or logs declare
 * ProfilesAdminMBeanException, while the cache and statistics operations declare no checked
 * exception.
 */
package de.ralbevia.connections.adminui.service.profiles;

import com.ibm.peoplepages.internal.service.admin.mbean.exception.ProfilesAdminMBeanException;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface ProfilesAdminMBeanService extends AbstractJMXService {
    void disableFullReportsToCache();

    /**
     * Takes a time limit in days, a user limit and a String of attributes to keep;
     * enableMiniReportsToCache takes the same three values.
     */
    void enableFullReportsToCache(int timeLimitDays, int userLimit, String keepAttributes);

    void reloadFullReportsToCache();

    void disableMiniReportsToCache();

    void enableMiniReportsToCache(int timeLimitDays, int userLimit, String keepAttributes);

    void reoloadMiniReportsToCache();

    void writeStatisticsToFile(String logDirectoryAndFile);

    /**
     * Each update and delete comes in a pair, one taking a plain user spec or ID and one ending in
     * ByUserId, so callers pick the variant that matches the identifier they hold.
     */
    void updateDescription(String userspec, String description) throws ProfilesAdminMBeanException;

    void updateDescriptionByUserId(String userspec, String description) throws ProfilesAdminMBeanException;

    void updateExperience(String userspec, String description) throws ProfilesAdminMBeanException;

    void updateExperienceByUserId(String userspec, String description) throws ProfilesAdminMBeanException;

    void deletePhoto(String userid) throws ProfilesAdminMBeanException;

    void deletePhotoByUserId(String userid) throws ProfilesAdminMBeanException;

    void purgeEventLogs() throws ProfilesAdminMBeanException;

    /**
     * purgeEventLogs is overloaded three ways: no arguments, an earliest date plus a log file
     * location, or those two plus a filter property. Dates are passed as Strings.
     */
    void purgeEventLogs(String earliestDate, String logFileLocation) throws ProfilesAdminMBeanException;

    void purgeEventLogs(String earliestDate, String filterProperty, String logFileLocation) throws ProfilesAdminMBeanException;
}
