package de.ralbevia.connections.adminui.service.activities;

import com.ibm.openactivities.exception.OpenActivitiesException;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Every method takes the archive path as its first argument. Most methods declare plain Exception,
 * so callers must catch the broadest checked type. The three fetch methods that take a query
 * Hashtable declare only OpenActivitiesException. The raw Vector and Hashtable arguments are not
 * type-checked by the compiler. importActivitiesSetOwner, createActivitiesSetOwner and
 * deleteActivities omit the public modifier, but interface methods are public anyway, so every
 * method here is equally callable.
 */
public interface ArchiveServiceMBeanService extends AbstractJMXService {
/**
 * Exports activities to an archive.
 *
 * @param path archive filename
 * @param activityIds list, containing the activity ids
 * @return the result vector
 * @throws Exception in case of any error
 */
@SuppressWarnings("rawtypes")
public Vector exportActivities(String path, Vector activityIds)
		throws Exception;

/**
 * Imports activities from an archive.
 *
 * @param path archive filename
 * @param activityIds the activity ids
 * @return the result vector
 * @throws Exception in case of any error
 */
@SuppressWarnings("rawtypes")
public Vector importActivities(String path, Vector activityIds)
		throws Exception;

/**
 * Creates activities from an archive.
 *
 * @param path archive filename
 * @param activityIds the activity ids
 * @return the result vector
 * @throws Exception in case of any error
 */
@SuppressWarnings("rawtypes")
public Vector createActivities(String path, Vector activityIds)
	throws Exception;

/**
 * Imports activities from an archive and sets their owner.
 *
 * @param path archive filename
 * @param activityIds the activity ids
 * @param entries the entries to be imported
 * @return the result vector
 * @throws Exception in case of any error
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
Vector importActivitiesSetOwner(String path, Vector activityIds,
		Hashtable entries) throws Exception;

/**
 * Creates activities from an archive and sets their owner.
 *
 * @param path archive filename
 * @param activityIds the activity ids
 * @param entries the entries to be created
 * @return the result vector
 * @throws Exception in case of any error
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
Vector createActivitiesSetOwner(String path, Vector activityIds,
		Hashtable entries) throws Exception;

/**
 * Lists the activities found in the archive.
 *
 * @param path archive filename
 * @return the activities found in the archive
 * @throws Exception in case of any error
 */
@SuppressWarnings("rawtypes")
public Vector fetchActivities(String path) throws Exception;

/**
 * Lists the activities in the archive by member.
 *
 * @param path archive filename
 * @param activityQuery the activity query
 * @return the matching activities
 * @throws OpenActivitiesException the open activities exception
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public Vector fetchActivitiesByMember(String path,
	Hashtable activityQuery) throws OpenActivitiesException;

/**
 * Lists the activities in the archive created by a member.
 *
 * @param path archive filename
 * @param activityQuery the activity query
 * @return the matching activities
 * @throws OpenActivitiesException the open activities exception
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public Vector fetchActivitiesCreatedByMember(String path,
	Hashtable activityQuery) throws OpenActivitiesException;

/**
 * Lists the activities in the archive by owner.
 *
 * @param path archive filename
 * @param activityQuery the activity query
 * @return the matching activities
 * @throws OpenActivitiesException the open activities exception
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public Vector fetchActivitiesByOwner(String path,
	Hashtable activityQuery) throws OpenActivitiesException;

/**
 * Deletes activities from the archive.
 *
 * @param path archive filename
 * @param activityIds the activity ids
 * @return the result vector
 * @throws Exception in case of any error
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
Vector deleteActivities(String path, Vector activityIds) throws Exception;
}
