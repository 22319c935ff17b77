package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;

/**
 * Provides the basic functionality for all service classes
 * 
 */
public interface CloudService
{
    /**
     * Set the cloud viewId to use in this service.
     * 
     * Must be called after creation of the service instance and
     * before any other action.
     * 
     * @param viewId
     * @throws Exception 
     */
    void setCloudViewId(String viewId) throws Exception;

    /**
     * Set the instance to use in this service.
     * Must be called after setCloudViewId() and before any
     * other action.
     * 
     * @param cloudInstanceTO
     * @throws Exception 
     */
    void setCloudInstanceTO(CloudInstanceTO cloudInstanceTO) throws Exception;

    /**
     * Returns true if the service is initialized and ready to be used.
     *
     * @return whether the service has been initialized
     */
    public boolean hasBeenInitialized();
}
