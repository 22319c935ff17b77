package de.ralbevia.connections.adminui.service.news;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * <p>The interface definition for OEmbed Scheduled task notifiable beans.</p>
 *
 */
public interface OEmbedScheduledTaskMBeanService {

    /**
     * <p>Instruct Tasks to execute itself immediately.</p>
     *
     * @param taskParams parameters required by the task, if any.
     */
    public Integer runScheduledTask(Hashtable<?, ?> taskParams);

    /**
     * <p>Instruct J2eeTask to pause its own scheduling.</p>
     */
    public void pauseSchedulingTask(String taskName);

    /**
     * <p>Instruct J2eeTask to resume its own scheduling.</p>
     *
     */
    public void resumeSchedulingTask(String taskName);

    /**
     * <p>Instruct J2eeTask to execute immediately.</p>
     *
     * @param taskName the task to execute.
     * @param execMode the execution mode.
     */
    public void forceTaskExecution(String taskName, String execMode);

    /**
     * <p>Returns status information about the named J2eeTask.</p>
     *
     * @param taskLoginAttribute the login attribute of the entity to inspect.
     * @return HashMap containing detailed information about the J2eeTask.
     */
    public HashMap<String, String> getTaskDetails(String taskLoginAttribute);

}
