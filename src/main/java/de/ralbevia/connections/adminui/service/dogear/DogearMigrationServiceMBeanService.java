/*
 * Declares one migration call, with no arguments, that populates login names.
 */
package de.ralbevia.connections.adminui.service.dogear;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface DogearMigrationServiceMBeanService extends AbstractJMXService {
	
	public void populateLoginNames ();

}
