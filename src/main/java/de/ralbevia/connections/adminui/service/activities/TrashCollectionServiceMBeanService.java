package de.ralbevia.connections.adminui.service.activities;

import com.ibm.openactivities.exception.OpenActivitiesException;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Vector;

/**
 * The Interface TrashCollectionServiceMBeanService.
 */
public interface TrashCollectionServiceMBeanService extends
	AbstractJMXService {

/**
 * Fetch trash.
 *
 * @return the vector
 * @throws OpenActivitiesException
 *             the open activities exception
 */
@SuppressWarnings({ "rawtypes" })
public Vector fetchTrash() throws OpenActivitiesException;

/**
 * Undelete trash activities.
 *
 * @param activityIds
 *            the activity ids
 * @return the vector
 * @throws OpenActivitiesException
 *             the open activities exception
 */
@SuppressWarnings({ "rawtypes" })
public Vector undeleteTrash(Vector activityIds)
	throws OpenActivitiesException;

/**
 * Purge trash.
 *
 * @param activityIds
 *            the activity ids
 * @return the vector
 * @throws OpenActivitiesException
 *             the open activities exception
 */
@SuppressWarnings({ "rawtypes" })
public Vector purgeTrash(Vector activityIds)
	throws OpenActivitiesException;

}
