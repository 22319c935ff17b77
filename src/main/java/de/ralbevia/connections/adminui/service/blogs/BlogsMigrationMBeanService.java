/*
 * Declares user-id synchronization operations on an AbstractJMXService, scoped to all users, one
 * user, or a batch chosen by patternString. Batch and all-user forms return a List of Strings,
 * single-user forms and the two lookups return one String.
 */
package de.ralbevia.connections.adminui.service.blogs;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.List;

/**
* This mbean provides operations for the migration of users.
*/
public interface BlogsMigrationMBeanService extends AbstractJMXService{

    /**
     * Unlike most sync methods here, this declares no checked exception.
     */
    public List<String> syncAllUserExtIds();
    
	public String syncUserExtId(String extId) throws Exception;
	
	/**
	 * patternString selects which users a batch call covers.
	 */
	public List<String> syncBatchUserExtIds(String patternString) throws Exception;
	
	public List<String> syncAllUserEmails();
	
	/**
	 * This and getExtIdByEmail are lookups, not syncs, and declare no exception.
	 */
	public String getExtIdByLoginId(String loginId);
	
	public String getExtIdByEmail(String email);
	
	public List<String> syncAllUserExtIdsByLoginName() throws Exception;
	
	public String syncUserExtIdByLoginName(String id) throws Exception;
	
	public List<String> syncBatchUserExtIdsByLoginName(String patternString) throws Exception ;
	
	public List<String> syncAllExtIdsAndLoginIdsByEmail();
	
	public List<String> populateLoginNames() throws Exception;
	
	public String syncLoginNameByEmail(String email) throws Exception;
		
	public List<String> syncBatchLoginNamesByEmail(String patternString) throws Exception;
	
	public String syncLoginNameByExtId(String extId) throws Exception;
			
	public List<String> syncBatchLoginNamesByExtId(String patternString) throws Exception;


}
