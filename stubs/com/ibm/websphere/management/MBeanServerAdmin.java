// Stand-in for the application server's admin API: AdminClient and AdminService over an in-JVM MBeanServer.
package com.ibm.websphere.management;

import java.util.Set;

import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * Each call goes straight to an in-JVM MBeanServer, so the ConnectorException that AdminClient
 * declares is never thrown here, unlike the real client, whose connector throws it when the
 * connection fails.
 */
class MBeanServerAdmin implements AdminClient, AdminService {

    private final MBeanServer server;
    private final String processName;

    MBeanServerAdmin(MBeanServer server, String processName) {
        this.server = server;
        this.processName = processName;
    }

    public String getProcessName() {
        return processName;
    }

    public String getDomainName() {
        return server.getDefaultDomain();
    }

    public Set<ObjectName> queryNames(ObjectName name, QueryExp query) {
        return server.queryNames(name, query);
    }

    public Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query) {
        return server.queryMBeans(name, query);
    }

    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException {
        return server.invoke(name, operation, params, signature);
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes)
            throws InstanceNotFoundException, ReflectionException {
        return server.getAttributes(name, attributes);
    }

    public AttributeList setAttributes(ObjectName name, AttributeList attributes)
            throws InstanceNotFoundException, ReflectionException {
        return server.setAttributes(name, attributes);
    }

    public MBeanInfo getMBeanInfo(ObjectName name)
            throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        return server.getMBeanInfo(name);
    }
}
