/*
 * Declares control of scheduling tasks for a JMX service, each task named by a string: pausing,
 * resuming, forcing a run and reading details.
 */
package de.ralbevia.connections.adminui.service.wikis;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;

public interface WikisSchedulerMBeanService extends AbstractJMXService {

	public Integer pauseSchedulingTask(String schedulingTask);

	public Integer resumeSchedulingTask(String schedulingTask);

	/**
	 * This has no public modifier, but as an interface method it is public all the same.
	 */
	Integer forceTaskExecution(String schedulingTask,
			String optionalSchedulingTaskParameter);

	HashMap getTaskDetails(String schedulingTask);

}
