/*
 * Declares library operations for a JMX service, as it extends AbstractJMXService: deleting, paged
 * browsing, counting, lookup, policy assignment and export. Every method except getCount declares
 * only the unchecked RuntimeMBeanException, so callers are not forced to catch it; getCount
 * declares the checked Exception.
 */
package de.ralbevia.connections.adminui.service.wikis;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.RuntimeMBeanException;

public interface WikisLibrariesMBeanService extends AbstractJMXService {

	public void delete(String libraryId)
			throws RuntimeMBeanException;

	public void deleteBatch(Set<String> libraryIds)
			throws RuntimeMBeanException;

	/**
	 * Results are paged by pageIndex and itemsPerPage, and each row is a String-keyed map.
	 */
	public List<Map<String, Object>> browse(String search_filter, String sortBy,
			String sortOrder, int pageIndex, int itemsPerPage)
			throws RuntimeMBeanException;

	public int getCount() throws Exception;

	public void assignPolicy(String libraryId, String policyId)
			throws RuntimeMBeanException;

	public Map<String, Object> getById(String libraryId)
			throws RuntimeMBeanException;

	public Map<String, Object> getByOwnerId(String ownerId)
			throws RuntimeMBeanException;

	public void exportSyncedResourceInfo(String baseDirectoryPath, String resourceType) throws RuntimeMBeanException;

}
