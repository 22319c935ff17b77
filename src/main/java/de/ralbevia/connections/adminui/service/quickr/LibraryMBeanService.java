/*
 * Declares library administration over JMX: deleting one library or a batch, paged browsing,
 * counting, policy assignment, lookups by ID or owner, and exporting synced resource info to a
 * file. Records come back as String-to-Object maps.
 */
package de.ralbevia.connections.adminui.service.quickr;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.RuntimeMBeanException;

public interface LibraryMBeanService extends AbstractJMXService {
    void delete(final String persId) throws RuntimeMBeanException;

    void deleteBatch(Set<String> idsBatch) throws RuntimeMBeanException;

    List<Map<String, Object>> browse(String orderBy, String query, String attrs, int offset, int limit) throws RuntimeMBeanException;

    /**
     * Unlike the other methods here, getCount declares a checked Exception, so callers must catch
     * it or rethrow it.
     */
    int getCount(String filter) throws Exception;

    void assignPolicy(String libId, String policyId) throws RuntimeMBeanException;

    Map<String, Object> getById(String libId) throws RuntimeMBeanException;

    Map<String, Object> getByOwnerId(String ownerId) throws RuntimeMBeanException;

    void exportSyncedResourceInfo(final String ctntLabel, final String filePath) throws RuntimeMBeanException;
}
