package de.ralbevia.connections.adminui.service.metrics;

import java.util.HashMap;

/**
 * This interface defines public methods to manage Metrics Scheduled tasks through JMX.
 *
 */
public interface MetricsSchedulerMBeanService {
    /**
     * The result is a boxed Integer, so unboxing it straight into an int throws if it is null.
     */
    Integer pauseSchedulingTask(String taskName);

    Integer resumeSchedulingTask(String taskName);

    Integer forceTaskExecution(String taskName, String executionMode);

    /**
     * Returns a raw HashMap, so callers cast keys and values themselves.
     */
    HashMap getTaskDetails(String loginAttribute);
}
