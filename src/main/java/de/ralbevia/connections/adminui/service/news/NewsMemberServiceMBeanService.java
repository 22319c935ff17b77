/*
 * Declares lookups that return a member's external ID by email (with a login attribute) or by
 * login, and inactivation by external ID or email, which returns an int.
 */
package de.ralbevia.connections.adminui.service.news;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface NewsMemberServiceMBeanService extends AbstractJMXService {
    String getMemberExtIdByEmail(String email, String loginAttribute);

    String getMemberExtIdByLogin(String login);

    int inactivateMemberByExtId(String extId);

    int inactivateMemberByEmail(String email);
}
