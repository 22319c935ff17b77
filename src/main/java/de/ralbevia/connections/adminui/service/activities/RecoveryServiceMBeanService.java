package de.ralbevia.connections.adminui.service.activities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

/**
 * fixupContent declares Exception, so every caller must catch or rethrow it.
 */
public interface RecoveryServiceMBeanService extends AbstractJMXService {


	/**
	 * Fixes malformed HTML formatting in the given content.
	 * 
	 * @param content the content to fixup
	 * @return the fixed content
	 */
	String fixupContent(String content) throws Exception;
}
