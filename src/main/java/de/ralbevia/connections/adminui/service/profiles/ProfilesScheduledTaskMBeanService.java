package de.ralbevia.connections.adminui.service.profiles;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * <p>Defines public methods to control and inspect Profiles scheduled tasks through JMX.</p>
 *
 */
public interface ProfilesScheduledTaskMBeanService {
    /**
     * Hashtable forbids null keys and values, so no task parameter may be null.
     */
    Integer runScheduledTask(Hashtable taskParameters);

    /**
     * Each control method picks its task by taskLoginAttribute.
     */
    void pauseSchedulingTask(String taskLoginAttribute);

    void resumeSchedulingTask(String taskLoginAttribute);

    void forceTaskExecution(String taskLoginAttribute, String execMode);

    HashMap getTaskDetails(String taskLoginAttribute);
}
