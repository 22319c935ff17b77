package de.ralbevia.connections.adminui.service.dogear;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

/**
 * Backup and restore each take one file as a String, while start and stop take none.
 */
public interface IndexingServiceMBeanService extends AbstractJMXService {
	
	/**
	 * Start indexing service
	 */
	public void start ();
	
	/**
	 * Stop indexing service
	 */
	public void stop ();
	
	/**
	 * Backup Dogear Index
	 */
	public void backup(String file);
	
	/**
	 * Restore indexing service
	 */
	public void restore(String file);

}
