/*
 * Declares two refresh calls, for content types and for their URL mappings, that take no arguments
 * and return nothing.
 */
package de.ralbevia.connections.adminui.service.dogear;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface ContentTypeServiceMBeanService extends AbstractJMXService {
	
	public void updateContentTypes();
	
	public void updateContentTypeURLMappings ();

}
