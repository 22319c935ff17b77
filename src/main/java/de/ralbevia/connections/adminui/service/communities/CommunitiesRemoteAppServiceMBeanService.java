/*
 * Declares remote-application operations that each take a JSON string and a resource id and
 * declare throws Exception, so every caller must handle or propagate a checked exception.
 */
package de.ralbevia.connections.adminui.service.communities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface CommunitiesRemoteAppServiceMBeanService extends AbstractJMXService {
	
	/**
	 * Member, role and integration document all pass as plain strings.
	 */
	public void assignRemoteApp (String json, String resourceId, String memberDirectoryId, String role, String integrationDocument) throws Exception;
	
	public void generateSyncReports (String json, String resourceId) throws Exception;

	public void transferRemoteApp (String json, String resourceId, String memberDirectoryId) throws Exception;
	
	public void transferRemoteApps (String json, String resourceId, String newResourceId) throws Exception;
	
}
