/*
 * Declares nothing beyond AbstractJMXService and only gives it a distinct type.
 */
package de.ralbevia.connections.adminui.service.files;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface FilesUtilMBeanService extends AbstractJMXService {
	
}
