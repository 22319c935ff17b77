/*
 * Declares policy management: add takes a name and a ttl and returns a String, edit changes both
 * by id, browse pages results by offset and limit, and getCount gives the total.
 */
package de.ralbevia.connections.adminui.service.quickr;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.List;
import java.util.Map;

import javax.management.RuntimeMBeanException;

public interface PolicyMBeanService extends AbstractJMXService {
    String add(String name, long ttl) throws RuntimeMBeanException;

    void edit(String id, String name, long ttl) throws RuntimeMBeanException;

    void delete(String id) throws RuntimeMBeanException;

    List<Map<String, Object>> browse(String orderBy, String filter, int offset, int limit) throws RuntimeMBeanException;

    int getCount() throws RuntimeMBeanException;

    Map<String, Object> getById(String persId) throws RuntimeMBeanException;
}
