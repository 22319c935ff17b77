/*
 * Joins the DataIntegrityMBeanService and AbstractJMXService contracts into one type and declares
 * no members of its own.
 */
package de.ralbevia.connections.adminui.service.wikis;

import de.ralbevia.connections.adminui.service.AbstractJMXService;
import de.ralbevia.connections.adminui.service.quickr.DataIntegrityMBeanService;

public interface WikisDataIntegrityMBeanService extends DataIntegrityMBeanService, AbstractJMXService {

}
