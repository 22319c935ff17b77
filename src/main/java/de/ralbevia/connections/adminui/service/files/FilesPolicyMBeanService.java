/*
 * Extends PolicyMBeanService with policy creation, editing, deletion, paged browsing, counting and
 * lookup by id, all through JMX.
 */
package de.ralbevia.connections.adminui.service.files;

import de.ralbevia.connections.adminui.service.AbstractJMXService;
import de.ralbevia.connections.adminui.service.quickr.PolicyMBeanService;

import java.util.List;
import java.util.Map;

public interface FilesPolicyMBeanService extends PolicyMBeanService, AbstractJMXService {

    /**
     * Takes a name and a long size and returns a String; edit takes the same two values plus the
     * policy id.
     */
    public String add(String policyName, long policySize);

    public void edit(String policyId, String policyName, long policySize);
    
    public void delete(String policyId);

    /**
     * jtPageSize and jtStartIndex come in the same order as in FilesLibraryMBeanService.browse.
     */
    public List<Map<String, Object>> browse(String orderBy, String sortOrder, int jtPageSize, int jtStartIndex);

    public int getCount();

    public Map<String, Object> getById(String policyId);

}
