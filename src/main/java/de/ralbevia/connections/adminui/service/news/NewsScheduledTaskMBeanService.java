/*
 * Declares pause, resume, detail lookup and run operations for scheduled tasks. Pause and resume
 * return nothing, details come back as a raw HashMap, and running takes raw Hashtable parameters
 * and returns an Integer.
 */
package de.ralbevia.connections.adminui.service.news;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;
import java.util.Hashtable;

public interface NewsScheduledTaskMBeanService extends AbstractJMXService {
    void pauseSchedulingTask(String taskName);

    void resumeSchedulingTask(String taskName);

    HashMap getTaskDetails(String loginAttribute);

    Integer runScheduledTask(Hashtable taskParams);
}
