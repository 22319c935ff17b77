/*
 * The two fetch methods return store ids; the two transfer methods take ids as source and target
 * and report failure only by throwing.
 */
package de.ralbevia.connections.adminui.service.activities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Vector;

public interface ObjectStoreUtilMBeanService extends AbstractJMXService {
	/**
	 * Raw Vector, so callers must cast each element themselves.
	 */
	@SuppressWarnings("rawtypes")
	public  Vector fetchStoreIds();
	public  String fetchDefaultStoreId();
	public void transferObjectStore(String sourceId, String targetId, String containerOrCollection) throws Exception;	
	@SuppressWarnings("rawtypes")
	public void transferActivities(Vector activityIds, String sourceId, String targetId) throws Exception;

}
