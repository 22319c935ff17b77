package de.ralbevia.connections.adminui.service.activities;

import com.ibm.openactivities.exception.OpenActivitiesException;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The raw Vector and Hashtable parameters carry no element types, so the compiler cannot check
 * what callers put in them against what the implementation reads. setOwnerAccess is the only
 * method here that takes a single Hashtable instead of a Vector. Every method declares the checked
 * OpenActivitiesException, so callers must catch or rethrow it.
 */
public interface AccessControlServiceMBeanService extends AbstractJMXService {
/**
 * Fetch access.
 *
 * @param match
 *            the match
 * @return the vector
 * @throws OpenActivitiesException
 *             the open activities exception
 */
public Vector<Hashtable<String, Object>> fetchAccess(Hashtable<String, Object> match)
	throws OpenActivitiesException;

/**
 * Delete access.
 *
 * @param activityIds
 *            the activity ids
 * @param owners
 *            the owners
 * @return the vector
 * @throws OpenActivitiesException
 *             the open activities exception
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public Vector deleteAccess(Vector activityIds, Vector owners)
	throws OpenActivitiesException;

/**
 * Sets the members access.
 *
 * @param activityIds
 *            the activity ids
 * @param members
 *            the members
 * @return the vector
 * @throws OpenActivitiesException
 *             the open activities exception
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public Vector setMembersAccess(Vector activityIds, Vector members)
	throws OpenActivitiesException;

/**
 * Sets the owner access.
 *
 * @param activityIds
 *            the activity ids
 * @param owner
 *            the owner
 * @return the vector
 * @throws OpenActivitiesException
 *             the open activities exception
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public Vector setOwnerAccess(Vector activityIds, Hashtable owner)
	throws OpenActivitiesException;

/**
 * Sets the owners access.
 *
 * @param activityIds
 *            the activity ids
 * @param owners
 *            the owners
 * @return the vector
 * @throws OpenActivitiesException
 *             the open activities exception
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public Vector setOwnersAccess(Vector activityIds, Vector owners)
	throws OpenActivitiesException;

/**
 * Sets the readers access.
 *
 * @param activityIds
 *            the activity ids
 * @param readers
 *            the readers
 * @return the vector
 * @throws OpenActivitiesException
 *             the open activities exception
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public Vector setReadersAccess(Vector activityIds, Vector readers)
	throws OpenActivitiesException;

}
