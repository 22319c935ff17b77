/*
 * Declares IP address recalculation and intranet address reprocessing, each offered for all
 * addresses, for one address, or for a batch string.
 */
package de.ralbevia.connections.adminui.service.dogear;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface UrlServiceMBeanService extends AbstractJMXService {
	
	public void recalculateIPAddresses ();
	
	public void recalculateIPAddress (java.lang.String addr);
	
	public void recalculateIPAddressesBatch (java.lang.String addrBatch);
	
	public void reprocessIntranetAddresses ();
	
	public void reprocessIntranetAddress (java.lang.String addr);
	
	public void reprocessIntranetAddressBatch (java.lang.String addrBatch);

}
