/*
 * Declares one operation that checks files under a parent principal and declares
 * RuntimeMBeanException for failures.
 */
package de.ralbevia.connections.adminui.service.quickr;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import javax.management.RuntimeMBeanException;

public interface DataIntegrityMBeanService extends AbstractJMXService {
    void checkFiles(String parentPrincipal) throws RuntimeMBeanException;
}
