package de.ralbevia.connections.adminui.service.activities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * The Interface ActivitiesScheduledTaskMBeanService.
 */
public interface ActivitiesScheduledTaskMBeanService extends
		AbstractJMXService {

	/**
	 * Gets the task details.
	 * 
	 * @param key
	 *            the key
	 * @return the task details
	 */
	@SuppressWarnings("rawtypes")
	HashMap getTaskDetails(String key);

	/**
	 * Pause task.
	 * 
	 * @param key
	 *            the key
	 */
	void pauseSchedulingTask(String key);

	/**
	 * Resume task.
	 * 
	 * @param key
	 *            the key
	 */
	void resumeSchedulingTask(String key);

	/**
	 * Run the specified task.
	 * 
	 * @param params
	 *            parameters for running the task
	 * @return the result (if any)
	 */
	@SuppressWarnings({ "rawtypes" })
	public Integer runScheduledTask(Hashtable params);

}
