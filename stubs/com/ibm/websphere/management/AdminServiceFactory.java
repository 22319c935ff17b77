// Stand-in for the application server's admin API: the local process's admin service, as registered by the stand-in cell.
package com.ibm.websphere.management;

import javax.management.MBeanServer;

public class AdminServiceFactory {

    private static volatile AdminService adminService;

    /** Called by the stand-in cell: the MBeanServer and process name this program runs in. */
    public static void setLocalProcess(MBeanServer server, String processName) {
        adminService = new MBeanServerAdmin(server, processName);
    }

    /** Null outside a server process, as when no cell registered one. */
    public static AdminService getAdminService() {
        return adminService;
    }
}
