/*
 * Declares link deletion by link id, by owner given as person, user id or login name, and by URL,
 * with overloads and batch forms that all take plain strings.
 */
package de.ralbevia.connections.adminui.service.dogear;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface LinkServiceMBeanService extends AbstractJMXService {
	
	public void deleteLinkByUID (java.lang.String linkId);
	
	/**
	 * The batch is one string, so its separator format is set by the implementation, not by this
	 * signature.
	 */
	public void deleteLinkByUIDBatch (java.lang.String linkIdBatch);
	
	/**
	 * This overload adds a specific link to the owner; the one-argument overload below takes only
	 * the owner.
	 */
	public void deleteLinkByPersonURL (java.lang.String owner, java.lang.String link);
	
	public void deleteLinkByPersonURL (java.lang.String owner);
	
	public void deleteLinkByUserIdURL (java.lang.String owner, java.lang.String link);
	
	public void deleteLinkByUserIdURL (java.lang.String owner);
	
	public void deleteLinkByLoginnameURL (java.lang.String owner, java.lang.String link);
	
	public void deleteLinkByLoginnameURL (java.lang.String owner);
	
	public void deleteLinksByURL (java.lang.String url);
	
	public void deleteLinksByURLBatch (java.lang.String urlBatch);

}
