/*
 * Declares trash handling for forums and for topics, with ForumException on every method. Each
 * side can fetch what is in the trash, then restore or purge a given Vector of entries; every call
 * returns a raw Vector.
 */
package de.ralbevia.connections.adminui.service.forum;

import com.ibm.lconn.forum.exception.ForumException;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Vector;

public interface TrashCollectionServiceMBeanService extends AbstractJMXService {

	public Vector fetchForumsTrash() throws ForumException;

	/**
	 * Takes a raw Vector, the same type fetchForumsTrash returns, so fetched entries can be passed
	 * back to restore them.
	 */
	public Vector undeleteForumsTrash(Vector forums) throws ForumException;

	public Vector purgeForumsTrash(Vector forums) throws ForumException;

	public Vector fetchTopicsTrash() throws ForumException;
	
	public Vector undeleteTopicsTrash(Vector topics) throws ForumException;

	public Vector purgeTopicsTrash(Vector topics) throws ForumException;
}
