/*
 * Declares one String-returning operation on an AbstractJMXService subtype.
 */
package de.ralbevia.connections.adminui.service.activities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import javax.management.RuntimeMBeanException;

/**
 * The Interface ActivitiesMigrationServiceMBeanService.
 */
public interface ActivitiesMigrationServiceMBeanService extends
		AbstractJMXService {

	/**
	 * RuntimeMBeanException is unchecked, so callers are not forced to catch it.
	 */
	public String populateLoginNames() throws RuntimeMBeanException;

}
