/*
 * Adds no members of its own; it joins DataIntegrityMBeanService with AbstractJMXService under one
 * Files-specific type.
 */
package de.ralbevia.connections.adminui.service.files;

import de.ralbevia.connections.adminui.service.AbstractJMXService;
import de.ralbevia.connections.adminui.service.quickr.DataIntegrityMBeanService;

public interface FilesDataIntegrityMBeanService extends DataIntegrityMBeanService, AbstractJMXService {

}
