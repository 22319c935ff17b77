/*
 * Declares operations to fetch user IDs as a list and to reload the attributes of the users in a
 * given ID list.
 */
package de.ralbevia.connections.adminui.service.metrics;

import java.util.ArrayList;

public interface MetricsUsersMBeanService {

    void reloadUsersAttributes(ArrayList<String> userIds);
    ArrayList<String> getAllUsersId();

}
