/*
 * Declares the operations of a search task service on top of AbstractJMXService: adding scheduled
 * indexing and optimize tasks or run-once ones, deleting, enabling and disabling tasks by name,
 * and listing tasks.
 */
package de.ralbevia.connections.adminui.service.search;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface SearchTaskServiceMBeanService extends AbstractJMXService
{
    public boolean addIndexingTask(String taskName, String schedule, String indexPath, String className, Boolean autoRefresh);
    
    public boolean addOptimizeTask(String taskName, String schedule, String indexPath);
    
    public boolean addRunOnceIndexingTask(String url, boolean instantly);
    
    public boolean addRunOnceOptimizeTask();
    
    public boolean deleteTaskByName(String taskName);
    
    /**
     * Listings return String arrays, while the by-name getters return a single String.
     */
    public String[] listTasks();
    
    public String[] listIndexingTasks();
    
    public String[] listOptimizeTasks();
    
    public String getIndexingTaskByName(String name);
    
    public String getOptimizeTaskByName(String name);
    
    public boolean enableIndexingTaskWithName(String taskName);
    
    public boolean disableIndexingTaskWithName(String taskName);
}
