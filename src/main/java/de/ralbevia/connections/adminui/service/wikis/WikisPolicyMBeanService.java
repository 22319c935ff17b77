/*
 * Declares policy management for a JMX service, where each policy is addressed by policyId and
 * described by a UUID and a long size.
 */
package de.ralbevia.connections.adminui.service.wikis;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.List;
import java.util.Map;

public interface WikisPolicyMBeanService extends AbstractJMXService {

	public String add(String policyUUID, long policySize);

	public void edit(String policyId, String policyUUID, long policySize);

	public void delete(String policyId);

	/**
	 * Unlike the library browse, this takes no sort order argument, only a sort key and paging.
	 */
	public List<Map<String, Object>> browse(String search_filter, String sortBy,
			int pageIndex, int itemsPerPage);

	public int getCount();

	public Map<String, Object> getById(String policyId);

}
