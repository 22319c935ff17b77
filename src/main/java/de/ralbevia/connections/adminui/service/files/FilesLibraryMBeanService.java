/*
 * Declares library operations through JMX: deleting one library or a batch, paged browsing,
 * counting, lookup by id or owner id, assigning a policy and exporting synced resource info to a
 * file path. Every method except getCount declares RuntimeMBeanException, which is unchecked, so
 * callers are not forced to catch it; getCount declares plain Exception.
 */
package de.ralbevia.connections.adminui.service.files;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.RuntimeMBeanException;

public interface FilesLibraryMBeanService extends AbstractJMXService {
    public void delete(String libraryId) throws RuntimeMBeanException;

    public void deleteBatch(Set<String> libraryBatch) throws RuntimeMBeanException;

    public List<Map<String, Object>> browse(String facets, String filter, String sortOrder, int jtPageSize, int jtStartIndex) throws RuntimeMBeanException;

    public int getCount() throws Exception;

    public void assignPolicy(String policyId, String libraryId) throws RuntimeMBeanException;

    public Map<String, Object> getById(String libraryId) throws RuntimeMBeanException;

    public Map<String, Object> getByOwnerId(String ownerId) throws RuntimeMBeanException;

    public void exportSyncedResourceInfo(String target, String filePath) throws RuntimeMBeanException;

}
