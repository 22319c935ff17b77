/*
 * Declares control of a scheduled task by name: reading its details as a HashMap and pausing or
 * resuming it. Unlike the Files scheduler, pause and resume return nothing.
 */
package de.ralbevia.connections.adminui.service.forum;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;

public interface ForumsScheduledTaskMBeanService extends AbstractJMXService {

    public HashMap<?, ?> getTaskDetails(String taskname);

    public void pauseSchedulingTask(String taskname);

    public void resumeSchedulingTask(String taskname);

}
