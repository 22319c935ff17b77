/*
 * Declares forum access control: reading access for a Hashtable that describes the target, and
 * granting owner, member or reader access or removing access for a Vector of forum ids and a
 * Vector of user ids. Every method returns a raw Vector.
 */
package de.ralbevia.connections.adminui.service.forum;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Hashtable;
import java.util.Vector;

public interface ForumsAccessControlServiceMBeanService extends AbstractJMXService {

	public Vector fetchAccess(Hashtable whatId);

	public Vector setOwnersAccess(Vector forumIds, Vector userIds);

	public Vector setMembersAccess(Vector forumIds, Vector userIds);

	public Vector setReadersAccess(Vector forumIds, Vector userIds);

	public Vector deleteAccess(Vector forumIds, Vector userIds);
}
