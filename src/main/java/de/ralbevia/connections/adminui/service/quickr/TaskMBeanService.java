/*
 * Declares pause, resume and execute-by-mode operations on named tasks; each returns nothing and
 * declares RuntimeMBeanException.
 */
package de.ralbevia.connections.adminui.service.quickr;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import javax.management.RuntimeMBeanException;

public interface TaskMBeanService extends AbstractJMXService {
    void pause(String taskName) throws RuntimeMBeanException;

    void resume(String taskName) throws RuntimeMBeanException;

    void execute(String taskName, String execMode) throws RuntimeMBeanException;
}
