/*
 * Adds no members; it only joins TaskMBeanService with AbstractJMXService under a Files-specific
 * type.
 */
package de.ralbevia.connections.adminui.service.files;

import de.ralbevia.connections.adminui.service.AbstractJMXService;
import de.ralbevia.connections.adminui.service.quickr.TaskMBeanService;

public interface FilesTaskMBeanService extends TaskMBeanService, AbstractJMXService {
    
}
