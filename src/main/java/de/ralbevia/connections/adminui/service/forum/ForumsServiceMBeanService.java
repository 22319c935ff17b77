/*
 * Declares forum operations scoped by organization id: listing forums or categories, searching
 * forums by name, and deleting a Vector of forum Hashtables. It also covers exporting synced
 * resource info for a forum to a file path. checkExportStatistics alone takes no orgId.
 */
package de.ralbevia.connections.adminui.service.forum;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public interface ForumsServiceMBeanService extends AbstractJMXService {

	/**
	 * A fixed orgId value that every implementer and caller can reference.
	 */
	public static final String DEFAULT_ORGID = "default";

	public Vector<?> fetchForums(String orgId);

	public Vector<Hashtable> deleteForums(Vector<Hashtable> forums, String orgId);

    public Vector<?> fetchForumsByName(String forumName, String orgId);

    public Vector<?> exportSyncedResourceInfo(String forumId, String filePath, String orgId);

    public Map<?, ?> checkExportStatistics(String forumId);

    public Vector<?> fetchCategories(String orgId);
}
