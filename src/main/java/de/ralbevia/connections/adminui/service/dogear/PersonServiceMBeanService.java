/*
 * Declares refreshes of member ids and login names, each offered as an all-members call with no
 * arguments, a single-member call and a batch call.
 */
package de.ralbevia.connections.adminui.service.dogear;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

/**
 * Provides an interface to the PersonService
 */
public interface PersonServiceMBeanService extends AbstractJMXService {

	public void updateAllMemberIds();
	
	public void updateAllMemberIdsByLoginName ();

	public void updateMemberId (java.lang.String email);
	
	public void updateMemberIdByLoginName (java.lang.String loginName);
	
	/**
	 * Batches arrive as one String rather than a collection, so the implementation defines how
	 * entries are separated.
	 */
	public void updateBatchMemberId (java.lang.String emails);
	
	public void updateBatchMemberIdByLoginName (java.lang.String loginNames);
	
	public void updateLoginName (java.lang.String userId);
	
	public void updateLoginNameByEmail (java.lang.String email);
	
	public void updateBatchLoginName (java.lang.String userId);
	
	public void updateBatchLoginNameByEmail (java.lang.String email);

	public void updateAllLoginNames ();
	
}
