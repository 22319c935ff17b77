/*
 * Declares lookup by applId, unpaged browse, count, add, edit and delete for OAuth application
 * registrations. Lookups return String-to-String maps, and add returns a String.
 */
package de.ralbevia.connections.adminui.service.oauth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface OAuthApplicationRegistrationMBeanService {
    HashMap<String, String> getById(String applId);

    ArrayList<Map<String, String>> browse();

    int getCount();

    String add(String callbackURL, String longDescr, String shortDescr);

    void edit(String callbackURL, String longDescr, String shortDescr);

    void delete(String applId);
}
