/*
 * Declares control of scheduled tasks by id: pausing, resuming, forcing a run on a named server,
 * and fetching details as a raw HashMap. The first three return an Integer whose meaning the
 * implementation decides.
 */
package de.ralbevia.connections.adminui.service.files;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;

public interface FilesSchedulerMBeanService extends AbstractJMXService {
    
    public Integer pauseSchedulingTask(String taskId);

    public Integer resumeSchedulingTask(String taskId);

    public Integer forceTaskExecution(String taskId, String server);

    public HashMap getTaskDetails(String taskId);

}
