package de.ralbevia.connections.adminui.service.communities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;
import java.util.Vector;

/**
 * All methods declare throws Exception. List arguments such as resourceTypesList are single
 * Strings, so several ids must be packed into one string in whatever format the implementation
 * parses. The retry methods return boolean, the clear methods return int, and the view methods
 * return a raw Vector.
 */
public interface QueuedEventServiceMBeanService extends AbstractJMXService {
	
	/**
	 * Retry queued event on resources with specific resourceId in queued state
	 */
	public boolean retryQueuedEventByResourceId(String resourceTypesList, String operationsList) throws Exception;
	
	/**
	 * Retry queued events on resourceTypes in queued state
	 */
	public boolean retryQueuedEventsByResourceType (String resourceTypesList) throws Exception;
	
	/**
	 * Retry queued event on managedApp with specific managedAppId in queued state	
	 */
	public boolean retryQueuedEventByManagedAppId (String managedAppIdsList) throws Exception;
	
	/**
	 * View queued event summary
	 */
	public Vector viewQueueEventSummary () throws Exception;
	
	/**
	 * View queued event details by resourceId
	 */
	public Vector viewQueuedEventByResourceId (String resourceType, String resourceId, HashMap queryParameters, Integer region) throws Exception;
	
	/**
	 * View queued events details by resourceType
	 */
	public Vector viewQueuedEventByResourceType (String resourceType, HashMap queryParameters, Integer region) throws Exception;
	
	/**
	 * View queue event details by application
	 */
	public Vector viewQueuedEventByManagedAppId (String resourceType, HashMap queryParameters, Integer region) throws Exception;
	
	/**
	 * Clear queued events for specified resource types
	 */
	public int clearQueuedEventsByResourceType(String resourceTypesList) throws Exception;
	
	/**
	 * Clear queued events for specified resource type and list with resource id
	 */
	public int clearQueuedEventsByResourceId(String resourceType, String resourcesIdsList) throws Exception;
	
	/**
	 * Clear queued events for specified list of managed applications ids
	 */
	public int clearQueuedEventsByManagedAppId (String managedAppsIdsList) throws Exception;
	
	/**
	 * Clear queued event for specific event id
	 */
	public int clearQueuedEventByEventId(String eventId) throws Exception;

}
