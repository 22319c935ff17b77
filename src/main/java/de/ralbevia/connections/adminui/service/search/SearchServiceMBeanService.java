/*
 * Declares the search administration operations on top of AbstractJMXService: updating a person's
 * name, e-mail or SaND opt flag, adding named scheduled tasks of backup, file content, indexing,
 * optimize and SaND indexing kinds and their run-once variants, enabling, disabling and deleting
 * tasks by name, starting background crawl, index and extraction jobs, and reloading configuration
 * or index on all nodes. Most methods report their outcome as a boolean, while the person updates
 * and refreshTasks return nothing.
 */
package de.ralbevia.connections.adminui.service.search;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface SearchServiceMBeanService extends AbstractJMXService
{
    /**
     * Keyed by the user uid, while the ById variant below takes a user id instead.
     */
    public void updatePersonNameInDatabase(String userUid, String firstName, String lastName);
    
	public void updatePersonNameInDatabaseById(String userId, String firstName, String lastName);
	
	public void updatePersonEmailInDatabase(String userUid, String oldEmail, String newEmail);

    public boolean addBackupIndexTask(String taskName, String schedule, String destURL);
    
    public boolean addFileContentTask(String taskName, String schedule, String searchURL, String config, Boolean waitForCompletion);
    
    public boolean addIndexingTask(String taskName, String schedule, String searchURL, String userName, Boolean waitForCompletion);
    
    public boolean addOptimizeTask(String taskName, String schedule, String searchURL);
    
    public boolean addSaNDIndexingTask(String taskName, String schedule, String layoutURL, String webURL);
    
    /**
     * The run-once variants take no task name or schedule, and the backup and optimize ones take
     * no arguments at all.
     */
    public boolean addRunOnceBackupIndexTask();
    
    public boolean addRunOnceFileContentTask(String searchURL, boolean waitForCompletion);
    
    public boolean addRunOnceIndexingTask(String searchURL, boolean waitForCompletion);
    
    public boolean addRunOnceOptimizeTask();
    
    public boolean addRunOnceSaNDIndexingTask(String layoutURL);
    
    public boolean deleteTaskByName(String taskName);
    
    public boolean enableIndexingTaskWithName(String taskName);
    
    public boolean disableIndexingTaskWithName(String taskName);
    
    public boolean enableFileContentTaskWithName(String taskName);
    
    public boolean disableFileContentTaskWithName(String taskName);
    
    public boolean deleteFeatureIndex(String url);
    
    public void updateSandOptByExId(String userId, boolean sandOpt);
    
    public void updateSandOptByMail(String userId, boolean sandOpt);
    
    public void refreshTasks();
    
    public boolean saveMetricsToFile (String filePath);
    
    public boolean startBackgroundCrawl(String sourcePath, String userName);
    
    public boolean startBackgroundFileContentExtraction(String indexPath, String schedule, String indexName,
			int maxDepth, Boolean autoRefresh);
    
    public boolean startBackgroundIndex(String sourcePath, String userName, String indexName, String roleUuid);

    /**
     * Extends the four-argument overload with schedule, autoRefresh and engine; autoRefresh is a
     * boxed Boolean, so it may be null.
     */
    public boolean startBackgroundIndex(String sourcePath, String userName, String indexName, String roleUuid, String schedule, Boolean autoRefresh, String engine);

    public boolean startBackgroundSandIndex(String srcPath, String destPath);
    
    public boolean deleteAllTasks();
    
    public boolean reloadSearchConfigurationAllNodes();
    
    public boolean reloadIndexAllNodes();
}
