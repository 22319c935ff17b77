package de.ralbevia.connections.adminui.service.communities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;
import java.util.Vector;

public interface ManagedAppServiceMBeanService extends AbstractJMXService {
	
	/**
	 * Fetch list of all managed applications
	 */
	public Vector fetchList();
	

	/**
	 * The annotation covers only this declaration. Callers passing or reading the raw Vector still
	 * get their own unchecked warnings.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	public Vector fetchLinks(Vector managedAppIds, String searchType);
	
	/**
	 * Declared without the annotation, so its raw Vector types may raise compiler warnings here.
	 */
	public Vector fetchProperties(Vector managedAppIds);
	
	/**
	 * Create new managed application link
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	public void createLink(Vector properties, String fileUrl);

	/**
	 * Delete managed application link
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	public void deleteLink(Vector managedAppIds);

	
	/**
	 * Update managed application link
	 */
	@SuppressWarnings("unchecked")
	public void updateLink(HashMap<String, Object> properties, String managedAppId, String fileUrl);
	
	/**
	 * Update managed application property
	 */
	public void updateLinkProperty(HashMap<String, Object> properties, String managedAppId, String fileUrl);
	
}
