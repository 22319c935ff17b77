// Stand-in for the application server's application management API: the task mapping security roles to users.
package com.ibm.ws.management.application.client;

import java.io.Serializable;

public class MapRolesToUsers implements Serializable {

    private final String[][] taskData;

    /** Row 0 holds the column names. */
    public MapRolesToUsers(String[][] taskData) {
        this.taskData = taskData;
    }

    public String[][] getTaskData() {
        return taskData;
    }
}
