/*
 * Declares reading and resetting task timestamps, both per node and for shared tasks. The getters
 * return maps with String keys and Timestamp values, the same shape the reset methods accept.
 */
package de.ralbevia.connections.adminui.service.dogear;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Provides an interface to the TaskService
 */
public interface TaskServiceMBeanService extends AbstractJMXService {
	
	public Map<String, Timestamp> getTasksByNode(java.lang.String node);
	
	/**
	 * Takes a map shaped like the one getTasksByNode returns, together with the node.
	 */
	public void resetTasks(String node, Map<String, Timestamp> tasks);
	
	public Map<String, Timestamp> returnSharedTasks();
	
	public void resetSharedTasks(Map<String, Timestamp> tasks);
}
