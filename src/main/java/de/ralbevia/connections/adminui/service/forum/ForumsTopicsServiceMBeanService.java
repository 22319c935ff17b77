/*
 * Declares forum topic operations: listing a forum's topics, either all of them or between
 * fromDate and toDate given as strings, and fetching one topic by id. It also covers deleting a
 * Vector of topic Hashtables. Most results are Vectors of string-to-string Hashtables.
 */
package de.ralbevia.connections.adminui.service.forum;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Hashtable;
import java.util.Vector;

public interface ForumsTopicsServiceMBeanService extends AbstractJMXService {

    public Vector<Hashtable<String, String>> fetchTopics(String forumId);

    public Vector<Hashtable<String, String>> deleteTopics(Vector<Hashtable<String, String>> topicIds, String orgId);

    public Vector<Hashtable<String, String>> fetchTopicsByDate(String forumId, String fromDate, String toDate, String orgId);

    public Vector fetchTopicById(String topicId, String orgId);

}
