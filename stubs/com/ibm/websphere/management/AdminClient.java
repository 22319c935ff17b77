// Stand-in for the application server's admin client API: a JMX connection to the deployment manager.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Set;

import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * Only a subset of the real admin client interface is declared here; the real one also has
 * single-attribute getters and setters, isRegistered and notification-listener methods.
 */
public interface AdminClient {

    String getDomainName() throws ConnectorException;

    Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws ConnectorException;

    Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query) throws ConnectorException;

    Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectorException;

    AttributeList getAttributes(ObjectName name, String[] attributes)
            throws InstanceNotFoundException, ReflectionException, ConnectorException;

    AttributeList setAttributes(ObjectName name, AttributeList attributes)
            throws InstanceNotFoundException, ReflectionException, ConnectorException;

    MBeanInfo getMBeanInfo(ObjectName name)
            throws InstanceNotFoundException, IntrospectionException, ReflectionException, ConnectorException;
}
