// Stand-in for the application server's scheduler API: the state of one scheduled task.
package com.ibm.websphere.scheduler;

import java.io.Serializable;
import java.util.Date;

public class TaskStatus implements Serializable {

    private final String taskId;
    private final String name;
    /**
     * Kept as given; this stub defines none of the status constants of the real scheduler API,
     * such as the scheduled and cancelled states.
     */
    private final int status;
    private final Date timeCreated;
    private final Date nextFireTime;

    public TaskStatus(String taskId, String name, int status, Date timeCreated, Date nextFireTime) {
        this.taskId = taskId;
        this.name = name;
        this.status = status;
        this.timeCreated = timeCreated;
        this.nextFireTime = nextFireTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public Date getTimeCreated() {
        return timeCreated;
    }

    public Date getNextFireTime() {
        return nextFireTime;
    }
}
