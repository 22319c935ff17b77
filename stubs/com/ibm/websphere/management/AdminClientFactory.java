// Stand-in for the application server's admin client API: connects to the stand-in cell registered with setCell.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Objects;
import java.util.Properties;

import javax.management.MBeanServer;

public class AdminClientFactory {

    private static volatile MBeanServer cell;
    private static volatile String cellUser;
    private static volatile String cellPassword;

    /**
     * Called by the stand-in cell when it starts: its MBeanServer (whose default domain is the
     * domain the clients see) and the administrator a client must name; a null user lets any
     * client in.
     */
    public static void setCell(MBeanServer server, String user, String password) {
        cell = server;
        cellUser = user;
        cellPassword = password;
    }

    public static AdminClient createAdminClient(Properties props) throws ConnectorException {
        MBeanServer server = cell;
        if (server == null) {
            throw new ConnectorException("No deployment manager reachable at " + props.getProperty("host") + ":" + props.getProperty("port"));
        }
        if (cellUser != null && !(cellUser.equals(props.getProperty("username"))
                && Objects.equals(cellPassword, props.getProperty("password")))) {
            throw new ConnectorException("Authentication failed for user " + props.getProperty("username"));
        }
        return new MBeanServerAdmin(server, null);
    }
}
