package de.ralbevia.connections.adminui.service.communities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;

/**
 * Pause and resume take all task names as one String, while getTaskDetails takes a single name and
 * returns a raw HashMap.
 */
public interface ScheduledTaskServiceMBeanService extends AbstractJMXService {
	/**
	 * Display task details for selected tasks
	 */
	public HashMap getTaskDetails (String taskName) throws Exception;
	
	/**
	 * Pause tasks scheduler via JSON parameters
	 */
	public void pauseSchedulingTask (String taskNames) throws Exception;
	
	/**
	 * Resume tasks scheduler via JSON parameters
	 */
	public void resumeSchedulingTask (String taskNames) throws Exception;

}
