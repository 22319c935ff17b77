/*
 * Declares operations that update member IDs for every user, one user or a batch, keyed by user ID
 * or login name, plus populating login names. Each returns a String, and the batch forms take
 * their IDs in a single String rather than a collection.
 */
package de.ralbevia.connections.adminui.service.news;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface NewsPersonServiceMBeanService extends AbstractJMXService {
    String updateAllMemberIds();

    String updateMemberId(String userId);

    String updateBatchMemberId(String userIds);

    String updateMemberIdByLoginName(String loginName);

    String updateBatchMemberIdByLoginName(String loginNames);

    String populateLoginNames();
}
